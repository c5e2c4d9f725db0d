/*
 * Feeds hand-written JSON replies to the app's parsing helpers and pins down how each one treats
 * success, error, missing fields and malformed text. No site or activity is involved; the
 * Robolectric runner supplies the Android runtime, including org.json, that these parsers use. The
 * cases show which parsers drop an entry that lacks a field, which fill the gap with null, an
 * empty string or -1, and which return null or an empty list for text they cannot parse.
 */
package dick.example.com.moodletriple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dick.example.com.triplemodel.UserCourse;
import dick.example.com.view.tools.CourseListParseUtil;
import dick.example.com.view.tools.GetCourse;
import dick.example.com.view.tools.GsonJson;
import dick.example.com.view.tools.MoodleJsonObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplyParsingTest {

    /**
     * Collects the ids in list order, so the assertions that use it also check that filtering
     * keeps the reply's order.
     */
    private static List<Integer> ids(List<UserCourse> courses) {
        List<Integer> ids = new ArrayList<>();
        for (UserCourse course : courses) {
            ids.add(course.getId());
        }
        return ids;
    }

    @Test
    public void logInAndSiteInfoReplies() {
        // parseLoginAction gives a two-element list: a status first, then either the token or the
        // error text.
        assertEquals(Arrays.asList("LOGIN_SUCCESS", "abc"), MoodleJsonObjectUtil.parseLoginAction("{\"token\":\"abc\"}"));
        assertEquals(Arrays.asList("LOGIN_FAILED", "Invalid login"),
                MoodleJsonObjectUtil.parseLoginAction("{\"error\":\"Invalid login\",\"errorcode\":\"invalidlogin\"}"));
        // When a reply holds both an error and a token, the token wins and the reply counts as a
        // success.
        assertEquals(Arrays.asList("LOGIN_SUCCESS", "t"), MoodleJsonObjectUtil.parseLoginAction("{\"error\":\"e\",\"token\":\"t\"}"));
        // Text that is not JSON yields an empty list rather than an exception.
        assertTrue(MoodleJsonObjectUtil.parseLoginAction("<html>").isEmpty());

        // Missing or mistyped fields fall back to defaults: the userid "x" becomes -1 and the
        // absent fullname becomes an empty string.
        Map<String, Object> info = MoodleJsonObjectUtil.parseGetSiteInfoAction("{\"sitename\":\"S\",\"userid\":\"x\"}").get(0);
        assertEquals("S", info.get("sitename"));
        assertEquals("", info.get("fullname"));
        assertEquals(-1, info.get("userid"));
        // A JSON array where an object is expected gives null, not an empty list.
        assertNull(MoodleJsonObjectUtil.parseGetSiteInfoAction("[]"));
    }

    @Test
    public void theCourseFilterKeeps200To211Except210() {
        // The ids straddle each bound. 199 and 212 fall outside 200–211, and 210 is excluded
        // within it, which leaves 200, 205 and 211.
        String reply = "[{\"id\":199},{\"id\":200},{\"id\":205},{\"id\":210},{\"id\":211},{\"id\":212}]";
        List<UserCourse> courses = new GsonJson().parseListJson(reply, UserCourse.class);

        // The same filter is reached two ways: on courses already parsed by GsonJson, and straight
        // from reply text by GetCourse. For unparsable text, GetCourse returns null.
        assertEquals(Arrays.asList(200, 205, 211), ids(new CourseListParseUtil().getAllId(courses)));
        assertEquals(Arrays.asList(200, 205, 211), ids(new GetCourse().getMoodleEnrolGetUsersCourse(reply)));
        assertNull(new GetCourse().getMoodleEnrolGetUsersCourse("{"));
    }

    @Test
    public void aMissingFieldCutsTheCourseListShortWhileSectionsAndModulesKeepTheEntry() throws Exception {
        // The course is left unclosed so that each entry can end with or without an idnumber
        // field. Only the middle entry lacks it.
        String course = "{\"id\":200,\"shortname\":\"a\",\"fullname\":\"A\",\"enrolledusercount\":3,\"visible\":1";
        List<Map<String, Object>> courses = MoodleJsonObjectUtil.parseJsonCourseListMaps(
                "[" + course + ",\"idnumber\":\"\"}," + course + "}," + course + ",\"idnumber\":\"\"}]");
        // Only the first entry survives. The entry without idnumber stops the parse, so the third,
        // complete entry is lost as well.
        assertEquals(1, courses.size());

        List<Map<String, Object>> sections = MoodleJsonObjectUtil.parseJsonCourseUnitListMaps(
                "[{\"id\":1,\"name\":\"S1\",\"modules\":[]},{\"id\":2}]");
        // Sections behave differently: the second one has only an id yet is kept. A missing
        // summary reads as null, and the modules key is present even where the reply had none.
        assertEquals(2, sections.size());
        assertNull(sections.get(0).get("summary"));
        assertTrue(sections.get(1).containsKey("modules"));

        List<Map<String, Object>> modules = MoodleJsonObjectUtil.parseJsonCourseUnitModulesListMaps(
                "[{\"id\":1,\"modname\":\"resource\",\"contents\":[{\"filename\":\"a.txt\",\"filesize\":9}]},"
                        + "{\"id\":2,\"modname\":\"label\"}]");
        // hascontents is 1 for a module that has a contents array and 0 for one without. A label's
        // missing url reads as null.
        assertEquals(1, modules.get(0).get("hascontents"));
        assertEquals(0, modules.get(1).get("hascontents"));
        assertNull(modules.get(1).get("url"));

        List<Map<String, Object>> contents =
                MoodleJsonObjectUtil.parseJsonCourseUnitModulesContentsListMaps((JSONArray) modules.get(0).get("contents"));
        assertEquals("a.txt", contents.get(0).get("filename"));
        assertEquals(9, contents.get(0).get("filesize"));
        assertNull(contents.get(0).get("fileurl"));
        // A null array gives an empty list.
        assertTrue(MoodleJsonObjectUtil.parseJsonCourseUnitModulesContentsListMaps(null).isEmpty());
    }

    @Test
    public void participantsContactsMessagesEventsAndSiteFiles() {
        String participant = "\"courseid\":200,\"userid\":2,\"firstname\":\"f\",\"fullname\":\"F\",\"lastname\":\"l\","
                + "\"username\":\"u\",\"profileimgurl\":\"p\"";
        // The second participant lacks profileimgurlsmall and is dropped, so one of the two is
        // returned.
        assertEquals(1, MoodleJsonObjectUtil.parseJsonCourseParticipantListMaps(
                "[{" + participant + ",\"profileimgurlsmall\":\"s\"},{" + participant + "}]").size());

        List<Map<String, Object>> contacts = MoodleJsonObjectUtil.parseJsonContactListMaps(
                "[{\"id\":3,\"fullname\":\"T\",\"profileimageurl\":\"p\",\"profileimageurlsmall\":\"s\"}]", 1);
        assertEquals(1, contacts.get(0).get("state"));

        Map<String, Object> message = MoodleJsonObjectUtil.parseGetMessage("[{\"id\":1,\"useridfrom\":2,\"useridto\":191,"
                + "\"subject\":\"s\",\"text\":\"t\",\"fullmessage\":\"f\",\"fullmessagehtml\":\"h\",\"smallmessage\":\"m\","
                + "\"notification\":0,\"contexturl\":\"\",\"contexturlname\":\"\",\"timecreated\":1,\"timeread\":0}]").get(0);
        // timecreated comes back as a Long, hence 1L rather than 1. usertofullname is absent from
        // the reply and reads as null.
        assertEquals(1L, message.get("timecreated"));
        assertNull(message.get("usertofullname"));

        String event = "{\"id\":1,\"name\":\"n\",\"description\":\"d\",\"format\":1,\"courseid\":200,\"groupid\":0,\"userid\":2,"
                + "\"repeatid\":0,\"modulename\":\"quiz\",\"instance\":22,\"eventtype\":\"due\",\"timestart\":5,"
                + "\"timeduration\":0,\"visible\":1,\"uuid\":\"\",\"sequence\":1,\"timemodified\":5";
        // The second event has only an id and a name and is dropped. The kept event reads its
        // missing subscriptionid as null and its timestart as a Long.
        List<Map<String, Object>> events = MoodleJsonObjectUtil.parseCalendarEvent("[" + event + "},{\"id\":2,\"name\":\"n\"}]");
        assertEquals(1, events.size());
        assertNull(events.get(0).get("subscriptionid"));
        assertEquals(5L, events.get(0).get("timestart"));

        Map<String, Object> file = MoodleJsonObjectUtil.parseSitefiles("[{\"filename\":\"a\",\"isdir\":true}]").get(0);
        // isdir keeps its Boolean type. A top-level object instead of an array gives an empty
        // list.
        assertEquals(Boolean.TRUE, file.get("isdir"));
        assertNull(file.get("contextid"));
        assertTrue(MoodleJsonObjectUtil.parseSitefiles("{}").isEmpty());
    }
}
