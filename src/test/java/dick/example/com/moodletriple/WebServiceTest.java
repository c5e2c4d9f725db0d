/*
 * Runs each of the app's web-service threads against the local course site and checks the raw
 * reply each one posts. Every thread gets the same MyHandler subclass, which records msg.obj under
 * msg.what in replies. reply starts one thread and polls until its what value appears, so the
 * values 1 to 13 keep the calls apart. The login reply supplies the token that every later call
 * uses, and the picture URL and a file URL are taken from earlier replies. A second test checks
 * how a 404 status reaches the callers of HttpApiImpl and MoodleGetDataApiImpl.
 */
package dick.example.com.moodletriple;

import static dick.example.com.moodletriple.AppTestSupport.site;
import static dick.example.com.moodletriple.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.os.Message;

import dick.example.com.tripleapi.HttpApiImpl;
import dick.example.com.tripleapi.MoodleGetDataApiImpl;
import dick.example.com.view.thread.ThreadCoreCourseGetContent;
import dick.example.com.view.thread.ThreadCoreEnrolGetEnrolledUsers;
import dick.example.com.view.thread.ThreadCoreEnrolGetUsersCourses;
import dick.example.com.view.thread.ThreadCoreGetComponentStrings;
import dick.example.com.view.thread.ThreadCoreMessageSendInstantMessages;
import dick.example.com.view.thread.ThreadCoreNotesCreateNotes;
import dick.example.com.view.thread.ThreadCoreUserGetUsersById;
import dick.example.com.view.thread.ThreadCoreWebserviceGetSiteInfo;
import dick.example.com.view.thread.ThreadGetBitmap;
import dick.example.com.view.thread.ThreadGetLoginMSG;
import dick.example.com.view.thread.ThreadGetStreamMsg;
import dick.example.com.view.thread.ThreadMoodleUserGetCourseParticipantsById;
import dick.example.com.view.thread.ThreadMoodleUserGetUsersByCourseid;
import dick.example.com.view.tools.MoodleJsonObjectUtil;
import dick.example.com.view.tools.MyHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private static final String URL = "http://learning.college.example";

    /**
     * Maps each what value to the object its thread posted. JUnit creates a new test instance per
     * test, so this map starts empty each time.
     */
    private final Map<Integer, Object> replies = new HashMap<>();

    /** Starts the thread and returns what it posted to its handler under what. */
    private Object reply(Thread thread, final int what) throws Exception {
        // Each thread is started here and awaited before the next call begins. That lets later
        // calls use earlier results, for example the token from call 1 in call 2.
        thread.start();
        waitFor(() -> replies.containsKey(what));
        return replies.get(what);
    }

    @Test
    public void everyCallPostsTheSiteReplyToItsHandlerUnderWhat() throws Exception {
        // Called first so that the site is ready before any thread connects; its return value is
        // not needed.
        site();
        // Overriding handleMessage without calling super replaces MyHandler's own handling, so the
        // handler only records the reply.
        MyHandler handler = new MyHandler(RuntimeEnvironment.getApplication()) {
            @Override
            public void handleMessage(Message msg) {
                replies.put(msg.what, msg.obj);
            }
        };
        // parseLoginAction yields [status, token], so index 1 is the token after a successful
        // login.
        String token = MoodleJsonObjectUtil.parseLoginAction(
                (String) reply(new ThreadGetLoginMSG(handler, 1, URL, "teacher", "Teach#2026"), 1)).get(1);

        JSONObject info = new JSONObject((String) reply(new ThreadCoreWebserviceGetSiteInfo(handler, 2, token, null, URL), 2));
        assertEquals(3, info.getInt("userid"));
        // The "3" passed in is the teacher's user id, which the site-info reply above also
        // reports. The teacher's courses come back as 200, 205 and 212.
        JSONArray courses = new JSONArray((String) reply(new ThreadCoreEnrolGetUsersCourses(handler, 3, token, URL, "3"), 3));
        assertEquals("[200,205,212]", ids(courses, "id"));
        JSONArray sections = new JSONArray((String) reply(new ThreadCoreCourseGetContent(handler, 4, token, URL, 205, null, null), 4));
        assertEquals("Unit 1", sections.getJSONObject(0).getString("name"));
        JSONArray users = new JSONArray((String) reply(new ThreadCoreUserGetUsersById(handler, 5, token, URL, "191"), 5));
        assertEquals("管理员反馈", users.getJSONObject(0).getString("fullname"));
        JSONArray enrolled = new JSONArray((String) reply(new ThreadCoreEnrolGetEnrolledUsers(handler, 6, token, URL, "205", null, null), 6));
        assertEquals("[2,3]", ids(enrolled, "id"));
        String strings = (String) reply(new ThreadCoreGetComponentStrings(handler, 7, token, URL, "moodle", "zh_cn"), 7);
        assertTrue(strings.contains("{\"stringid\":\"login\",\"string\":\"登录\"}"));
        JSONObject note = new JSONArray((String) reply(new ThreadCoreNotesCreateNotes(handler, 8, token, URL,
                "2", "personal", "200", "按时交作业", "1", "n1"), 8)).getJSONObject(0);
        assertEquals("n1", note.getString("clientnoteid"));
        assertTrue(note.getInt("noteid") > 0);
        JSONObject sent = new JSONArray((String) reply(new ThreadCoreMessageSendInstantMessages(handler, 9, token, URL,
                "m1", "2", "你好", null), 9)).getJSONObject(0);
        assertTrue(sent.getInt("msgid") > 0);
        String participant = (String) reply(new ThreadMoodleUserGetCourseParticipantsById(handler, 10, token, URL, "2", "200"), 10);
        assertEquals("王小明", MoodleJsonObjectUtil.parseJsonCourseParticipantListMaps(participant).get(0).get("fullname"));
        // Course 211 lists only user 2. Replies from this call key each user as userid, not id.
        JSONArray byCourse = new JSONArray((String) reply(new ThreadMoodleUserGetUsersByCourseid(handler, 11, token, URL, "211"), 11));
        assertEquals("[2]", ids(byCourse, "userid"));

        // Fetches the picture URL that site info advertised, so this also checks that the
        // advertised URL is actually served.
        Bitmap picture = (Bitmap) reply(new ThreadGetBitmap(handler, 12, info.getString("userpictureurl")), 12);
        assertEquals(32, picture.getWidth());
        // The first module of the first section carries at least one file, and that file's fileurl
        // is fetched as a stream.
        String fileurl = sections.getJSONObject(0).getJSONArray("modules").getJSONObject(0)
                .getJSONArray("contents").getJSONObject(0).getString("fileurl");
        InputStream stream = (InputStream) reply(new ThreadGetStreamMsg(handler, 13, fileurl), 13);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads the stream byte by byte until -1, then compares the result with the file on disk
        // that the site serves.
        for (int b; (b = stream.read()) != -1; ) {
            bytes.write(b);
        }
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/words.txt")), bytes.toByteArray());
    }

    /**
     * Joins the int under key for each element as "[a,b,c]" with no spaces. For example, ids 200,
     * 205 and 212 give "[200,205,212]", and an empty array gives "[]".
     */
    private static String ids(JSONArray array, String key) throws Exception {
        StringBuilder ids = new StringBuilder("[");
        for (int i = 0; i < array.length(); i++) {
            ids.append(i == 0 ? "" : ",").append(array.getJSONObject(i).getInt(key));
        }
        return ids.append("]").toString();
    }

    @Test
    public void aStatusOtherThan200ReachesTheCallerAsHttpException() throws Exception {
        site();
        try {
            // The missing file answers 404. The call must throw rather than return the error page
            // as content.
            new HttpApiImpl().getMediaSrc(URL + "/pluginfile.php/missing.png");
            fail("404 read as a body");
        } catch (HttpException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
        try {
            // Any path other than the service endpoints answers 404, so the site-info call must
            // throw as well.
            new MoodleGetDataApiImpl().coreWebserviceGetSiteInfo("token", null, URL + "/nosite");
            fail("404 read as a reply");
        } catch (HttpException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
        // getBitmap does not pass that failure on: for the same 404 it returns null.
        assertNull(new HttpApiImpl().getBitmap(URL + "/pluginfile.php/missing.png"));
    }
}
