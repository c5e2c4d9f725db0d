/*
 * Holds the modules of one teaching section as twelve separate lists, one per module attribute,
 * with a full constructor, an empty constructor and a getter and setter for each list. Lists are
 * kept by reference, not copied, and no method checks that they share a length. Reading module i
 * means taking index i from each list the caller filled in the same order.
 */
package dick.example.com.triplemodel.testBO;

import java.util.List;

import org.json.JSONArray;

/*相关教学单元下的module及其内容

    数据结构
    sections 下的 modules下的 id,url,name,instance,description,visible,modicon,modname,modplural,indent,contents
*/
public class CourseUnitModulesBO {
    private List<Integer> id;
    private List<String> url;
    private List<String> name;
    private List<Integer> instance;
    private List<String> description;
    private List<Integer> visible;
    private List<String> modicon;
    private List<String> modname;
    private List<String> modplural;
    private List<Integer> indent;
    /**
     * Each entry is an org.json JSONArray kept by reference, so changes made to it through a
     * getter are seen by every later reader.
     */
    private List<JSONArray> contents;
    /**
     * Per-module marker held next to contents at the same index: 1 when the module has a contents
     * array, else 0.
     */
    private List<Integer> hascontents;

    /**
     * Leaves all twelve lists null; a caller using this form must set each list it later reads.
     */
    public CourseUnitModulesBO() {
    }

    /**
     * Argument order matches the field order above, ending with contents then hascontents. Many
     * parameters share the same list type, so swapping two of them still compiles.
     */
    public CourseUnitModulesBO(List<Integer> id, List<String> url, List<String> name, List<Integer> instance, List<String> description, List<Integer> visible, List<String> modicon, List<String> modname, List<String> modplural, List<Integer> indent, List<JSONArray> contents, List<Integer> hascontents) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.instance = instance;
        this.description = description;
        this.visible = visible;
        this.modicon = modicon;
        this.modname = modname;
        this.modplural = modplural;
        this.indent = indent;
        this.contents = contents;
        this.hascontents = hascontents;
    }

    public List<Integer> getId() {
        return id;
    }

    public void setId(List<Integer> id) {
        this.id = id;
    }

    public List<String> getUrl() {
        return url;
    }

    public void setUrl(List<String> url) {
        this.url = url;
    }

    public List<String> getName() {
        return name;
    }

    public void setName(List<String> name) {
        this.name = name;
    }

    public List<Integer> getInstance() {
        return instance;
    }

    public void setInstance(List<Integer> instance) {
        this.instance = instance;
    }

    public List<String> getDescription() {
        return description;
    }

    public void setDescription(List<String> description) {
        this.description = description;
    }

    public List<Integer> getVisible() {
        return visible;
    }

    public void setVisible(List<Integer> visible) {
        this.visible = visible;
    }

    public List<String> getModicon() {
        return modicon;
    }

    public void setModicon(List<String> modicon) {
        this.modicon = modicon;
    }

    public List<String> getModname() {
        return modname;
    }

    public void setModname(List<String> modname) {
        this.modname = modname;
    }

    public List<String> getModplural() {
        return modplural;
    }

    public void setModplural(List<String> modplural) {
        this.modplural = modplural;
    }

    public List<Integer> getIndent() {
        return indent;
    }

    public void setIndent(List<Integer> indent) {
        this.indent = indent;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * object.
     */
    public List<JSONArray> getContents() {
        return contents;
    }

    public void setContents(List<JSONArray> contents) {
        this.contents = contents;
    }

    public List<Integer> getHascontents() {
        return hascontents;
    }

    public void setHascontents(List<Integer> hascontents) {
        this.hascontents = hascontents;
    }
}
