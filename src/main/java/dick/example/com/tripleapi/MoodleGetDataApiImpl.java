/*
 * Wraps the course site's web-service functions, one method each. Every method except getLoginMsg
 * passes its function name and its name-value pairs to call. call prefixes the token, the function
 * name and the JSON format, then posts everything through the single shared HttpApiImpl.
 * getLoginMsg instead posts the credentials to the token endpoint. Network failures and non-200
 * replies propagate as IOException or HttpException.
 */
package dick.example.com.tripleapi;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The course site's web-service calls. Each posts to the site's REST server and returns the JSON
 * reply as text; a null parameter is left out of the request.
 */
public class MoodleGetDataApiImpl {

    /**
     * HttpApiImpl holds no fields, so each request through this shared instance stands on its own.
     */
    private final HttpApiImpl httpApi = new HttpApiImpl();

    /**
     * Asks login/token.php for a token: the reply is {"token":…} or {"error":…}.
     */
    public String getLoginMsg(String username, String password, String url) throws IOException, HttpException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("service", "moodle_mobile_app");
        // url is the site's base address, and the path is appended as it is, so a base ending in a
        // slash gives a double slash.
        return httpApi.post(url + "/login/token.php", params);
    }

    public String coreWebserviceGetSiteInfo(String token, String serviceshortnames, String url) throws IOException, HttpException {
        // An indexed name such as serviceshortnames[0] sends a one-element array in the form
        // encoding; a null value leaves the array out entirely.
        return call(url, token, "core_webservice_get_site_info", "serviceshortnames[0]", serviceshortnames);
    }

    public String coreEnrolGetUsersCourses(String token, String userid, String url) throws IOException, HttpException {
        return call(url, token, "core_enrol_get_users_courses", "userid", userid);
    }

    public String coreCourseGetContent(String token, String courseid, String options_name, String options_value, String url) throws IOException, HttpException {
        // The option name and value travel as the first entry of the options array; passing null
        // for both sends no options.
        return call(url, token, "core_course_get_contents", "courseid", courseid,
                "options[0][name]", options_name, "options[0][value]", options_value);
    }

    public String coreUserGetUsersById(String token, String userids, String url) throws IOException, HttpException {
        return call(url, token, "core_user_get_users_by_id", "userids[0]", userids);
    }

    public String coreEnrolGetEnrolledUsers(String token, String courseid, String options_name, String options_value, String url) throws IOException, HttpException {
        return call(url, token, "core_enrol_get_enrolled_users", "courseid", courseid,
                "options[0][name]", options_name, "options[0][value]", options_value);
    }

    public String coreGetComponentStrings(String token, String component, String lang, String url) throws IOException, HttpException {
        return call(url, token, "core_get_component_strings", "component", component, "lang", lang);
    }

    public String coreNotesCreateNotes(String token, String userid, String publishstate, String courseid, String text,
                                       String format, String clientnoteid, String url) throws IOException, HttpException {
        // Only the first entry of the notes array is filled, so each call sends one note.
        return call(url, token, "core_notes_create_notes", "notes[0][userid]", userid,
                "notes[0][publishstate]", publishstate, "notes[0][courseid]", courseid, "notes[0][text]", text,
                "notes[0][format]", format, "notes[0][clientnoteid]", clientnoteid);
    }

    public String coreMessageSendInstantMessages(String token, String touserid, String text, String textformat,
                                                 String clientmsgid, String url) throws IOException, HttpException {
        return call(url, token, "core_message_send_instant_messages", "messages[0][touserid]", touserid,
                "messages[0][text]", text, "messages[0][textformat]", textformat, "messages[0][clientmsgid]", clientmsgid);
    }

    public String moodleUserGetCourseParticipantsById(String token, String userid, String courseid, String url) throws IOException, HttpException {
        return call(url, token, "moodle_user_get_course_participants_by_id", "userlist[0][userid]", userid,
                "userlist[0][courseid]", courseid);
    }

    public String moodleUserGetUsersByCourseid(String token, String courseid, String url) throws IOException, HttpException {
        return call(url, token, "moodle_user_get_users_by_courseid", "courseid", courseid);
    }

    /**
     * namesAndValues alternates parameter names and their values.
     */
    private String call(String url, String token, String function, String... namesAndValues) throws IOException, HttpException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("wstoken", token);
        params.put("wsfunction", function);
        params.put("moodlewsrestformat", "json");
        // The varargs list must have an even length; an odd one makes namesAndValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // A repeated name overwrites the earlier value and keeps its first position.
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        // The LinkedHashMap keeps insertion order, so the three fixed parameters lead the body and
        // the pairs follow. coreEnrolGetUsersCourses("t", "5", base) posts
        // wstoken=t&wsfunction=core_enrol_get_users_courses&moodlewsrestformat=json&userid=5.
        return httpApi.post(url + "/webservice/rest/server.php", params);
    }
}
