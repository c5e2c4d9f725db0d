/*
 * Chooses drawable resource ids for list rows. Course pictures are spread over three colours by
 * name, and course modules get a picture for their module type; null or unknown input gets
 * icon_other.
 */
package dick.example.com.moodletriple.tools;

import dick.example.com.moodletriple.R;

//根据课程名和模块类型选择图片
public class IconParseUtil {

    private static final int[] COURSE_ICONS = {R.drawable.course_blue, R.drawable.course_green, R.drawable.course_red};

    /**
     * The same full name always gives the same picture.
     */
    public static Integer getCourseIcon(String fullname) {
        if (fullname == null) {
            return R.drawable.icon_other;
        }
        // The remainder lies in -2..2, and abs maps it to 0..2, which stays in range even for
        // negative hash codes; a hash code of -7 gives -1, then 1, which selects course_green.
        return COURSE_ICONS[Math.abs(fullname.hashCode() % COURSE_ICONS.length)];
    }

    public static Integer getChapterIcon(String modname) {
        if (modname == null) {
            return R.drawable.icon_other;
        }
        switch (modname) {
            case "label":
                return R.drawable.icon_label;
            case "resource":
                return R.drawable.icon_resource;
            case "url":
                return R.drawable.icon_url;
            case "page":
                return R.drawable.icon_page;
            case "forum":
                return R.drawable.icon_forum;
            case "assign":
                return R.drawable.icon_assign;
            case "quiz":
                return R.drawable.icon_quiz;
            default:
                return R.drawable.icon_other;
        }
    }
}
