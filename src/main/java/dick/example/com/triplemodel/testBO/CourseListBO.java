/*
 * Holds a list of courses as one list per attribute rather than one object per course. It has a
 * no-argument constructor, a full constructor, and a getter and setter for each list. The
 * constructor and setters keep the caller's list references as given, so later changes to those
 * lists show through the getters. Nothing here ties the lists together: matching entries by
 * position and keeping lengths equal is up to whoever fills them.
 */
package dick.example.com.triplemodel.testBO;

import java.util.List;

public class CourseListBO {
    private List<Integer> id;
    private List<String> shortname;
    private List<String> fullname;
    private List<Integer> enrolledusercount;//选课人数
    private List<String> idnumber;
    private List<Integer> visible;

    /**
     * Leaves every list null until its setter is called, so a getter called first returns null.
     */
    public CourseListBO(){

    }

    public CourseListBO(List<Integer> id, List<String> shortname, List<String> fullname, List<Integer> enrolledusercount, List<String> idnumber, List<Integer> visible) {
        this.id = id;
        this.shortname = shortname;
        this.fullname = fullname;
        this.enrolledusercount = enrolledusercount;
        this.idnumber = idnumber;
        this.visible = visible;
    }

    public List<Integer> getId() {
        return id;
    }

    public void setId(List<Integer> id) {
        this.id = id;
    }

    public List<String> getShortname() {
        return shortname;
    }

    public void setShortname(List<String> shortname) {
        this.shortname = shortname;
    }

    public List<String> getFullname() {
        return fullname;
    }

    public void setFullname(List<String> fullname) {
        this.fullname = fullname;
    }

    public List<Integer> getEnrolledusercount() {
        return enrolledusercount;
    }

    public void setEnrolledusercount(List<Integer> enrolledusercount) {
        this.enrolledusercount = enrolledusercount;
    }

    public List<String> getIdnumber() {
        return idnumber;
    }

    public void setIdnumber(List<String> idnumber) {
        this.idnumber = idnumber;
    }

    public List<Integer> getVisible() {
        return visible;
    }

    public void setVisible(List<Integer> visible) {
        this.visible = visible;
    }
}
