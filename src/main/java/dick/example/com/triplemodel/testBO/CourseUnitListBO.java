package dick.example.com.triplemodel.testBO;

import java.util.List;

import org.json.JSONArray;

/*课程下的教学单元(sections)

    数据结构
    sections 下的 id,name,visible,summary,summaryformat,modules
*/
public class CourseUnitListBO {
    /**
     * Column-style lists for a course's sections; entries at the same index describe one section.
     */
    private List<Integer> id;
    private List<String> name;
    private List<Integer> visible;
    private List<String> summary;
    private List<Integer> summaryformat;
    /**
     * Each section's modules kept as the raw JSONArray.
     */
    private List<JSONArray> modules;

    public CourseUnitListBO() {
    }

    public CourseUnitListBO(List<Integer> id, List<String> name, List<Integer> visible, List<String> summary, List<Integer> summaryformat, List<JSONArray> modules) {
        this.id = id;
        this.name = name;
        this.visible = visible;
        this.summary = summary;
        this.summaryformat = summaryformat;
        this.modules = modules;
    }

    public List<Integer> getId() {
        return id;
    }

    public List<String> getName() {
        return name;
    }

    public List<Integer> getVisible() {
        return visible;
    }

    public List<String> getSummary() {
        return summary;
    }

    public List<Integer> getSummaryformat() {
        return summaryformat;
    }

    public List<JSONArray> getModules() {
        return modules;
    }
}
