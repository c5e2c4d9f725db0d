package dick.example.com.triplemodel;

/**
 * One course of core_enrol_get_users_courses as Gson maps it; written back with Gson, these are the
 * keys MoodleJsonObjectUtil.parseJsonCourseListMaps reads.
 */
public class UserCourse {
    private int id;
    private String shortname;
    private String fullname;
    private int enrolledusercount;
    private String idnumber;
    private int visible;

    public int getId() {
        return id;
    }
}
