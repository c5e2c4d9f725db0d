/*
 * Turns JSON text from a web-service API into Java lists of String-keyed maps, with one parser for
 * each response shape. Each method parses its input with org.json, copies a fixed set of keys into
 * a fresh HashMap for each object and returns the list, and there is no shared state, so the
 * methods can be called in any order. Strict parsers read every field directly, so one missing or
 * mistyped field ends the loop and keeps only the objects before it. Lenient parsers guard each
 * field, so a bad field becomes a default and the object is still kept. The unit and module
 * parsers store nested arrays as raw JSONArray values.
 */
package dick.example.com.view.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoodleJsonObjectUtil {
    /**
     * Returns a list whose first entry is a status tag, LOGIN_SUCCESS or LOGIN_FAILED, and whose
     * second entry is the token or the error text. Success depends only on whether a "token" key
     * is present. Exceptions are swallowed, so unparsable input yields an empty list. Because the
     * tag is added before its value is read, an unreadable value yields a one-entry list, and
     * callers should check the size before reading index 1.
     */
    public static List<String> parseLoginAction(String jsonString) {
        List<String> errorOrToken = new ArrayList<>();
        try{
            JSONObject json = new JSONObject(jsonString);
            // Collects the top-level keys and their values so the branch below can test for the
            // presence of "token".
            Map<String,Object> jsonMaps = new HashMap<>();
            Iterator<?> it = json.keys();
            while(it.hasNext()) {
                String key = (String) it.next();
                jsonMaps.put(key,json.get(key));
            }
            if(jsonMaps.containsKey("token")) { //取Token
                errorOrToken.add("LOGIN_SUCCESS");
                errorOrToken.add(json.getString("token"));
            }
            else { //取Error
                // Any response without "token" counts as a failure; if it also lacks "error",
                // getString throws and only the LOGIN_FAILED tag remains in the list.
                errorOrToken.add("LOGIN_FAILED");
                errorOrToken.add(json.getString("error"));
            }
         } catch(Exception ex) {
         }
         return errorOrToken;
    }

    /**
     * Parses one JSON object into a one-element list holding a map with nine keys. Each field is
     * read in its own try block, so a missing or mistyped field falls back to an empty string, or
     * to -1 for userid, without affecting the others. Only a failure to parse the text as a JSON
     * object returns null instead of a list, so callers must handle both null and the defaults.
     */
    public static List<Map<String,Object>> parseGetSiteInfoAction(String jsonString) {
        List<Map<String,Object>> siteInfos = new ArrayList<>();
        try {
            JSONObject siteInfo = new JSONObject(jsonString);
            Map<String,Object> mapSiteInfo = new HashMap<>();
            try {
                mapSiteInfo.put("sitename",siteInfo.getString("sitename"));
            } catch (Exception e) {
                mapSiteInfo.put("sitename","");
            }
            try {
                mapSiteInfo.put("username",siteInfo.getString("username"));
            } catch (Exception e) {
                mapSiteInfo.put("username","");
            }
            try {
                mapSiteInfo.put("firstname",siteInfo.getString("firstname"));
            } catch (Exception e) {
                mapSiteInfo.put("firstname","");
            }
            try {
                mapSiteInfo.put("lastname",siteInfo.getString("lastname"));
            } catch (Exception e) {
                mapSiteInfo.put("lastname","");
            }
            try {
                mapSiteInfo.put("fullname",siteInfo.getString("fullname"));
            } catch (Exception e) {
                mapSiteInfo.put("fullname","");
            }
            try {
                mapSiteInfo.put("lang",siteInfo.getString("lang"));
            } catch (Exception e) {
                mapSiteInfo.put("lang","");
            }
            try {
                // The -1 fallback keeps this value an Integer in both paths, so readers can cast
                // it without a type check.
                mapSiteInfo.put("userid",siteInfo.getInt("userid"));
            } catch (Exception e) {
                mapSiteInfo.put("userid",-1);
            }
            try {
                mapSiteInfo.put("userpictureurl",siteInfo.getString("userpictureurl"));
            } catch (Exception e) {
                mapSiteInfo.put("userpictureurl","");
            }
            try {
                mapSiteInfo.put("release",siteInfo.getString("release"));
            } catch (Exception e) {
                mapSiteInfo.put("release","");
            }
            siteInfos.add(mapSiteInfo);
        } catch(Exception ex) {
            // Reached only when the text itself is not a JSON object, since every field read has
            // its own catch; null here means nothing was parsed, whereas the array parsers below
            // return an empty list.
            siteInfos = null;
        }
        return siteInfos;
    }

    /**
     * Strict parser for a course array. The first course that lacks any of the six keys, or holds
     * a non-numeric id, count or visible flag, throws out of the loop; the exception is printed
     * and the list keeps only the earlier courses. For example, with three courses where the
     * second lacks "idnumber", the result holds one map. Input that is not a JSON array gives an
     * empty list.
     */
    public static List<Map<String,Object>> parseJsonCourseListMaps(String jsonString) {
        List<Map<String,Object>> courseLists = new ArrayList<>();
        try {
            JSONArray courseListArray = new JSONArray(jsonString);
            for(int i=0; i < courseListArray.length(); i++) {
                JSONObject course = courseListArray.getJSONObject(i);
                Map<String,Object> courseMap = new HashMap<>();
                courseMap.put("id",course.getInt("id"));
                courseMap.put("shortname",course.getString("shortname"));
                courseMap.put("fullname",course.getString("fullname"));
                courseMap.put("enrolledusercount",course.getInt("enrolledusercount"));
                courseMap.put("idnumber",course.getString("idnumber"));
                courseMap.put("visible",course.getInt("visible"));
                courseLists.add(courseMap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return courseLists;
    }
    /**
     * Lenient parser for an array of course units: each of the six fields falls back to null on
     * its own, so every element that is a JSON object yields a map with all six keys present. Only
     * an element that is not an object, or input that is not an array, stops the loop.
     */
    public static List<Map<String,Object>> parseJsonCourseUnitListMaps(String jsonString) {
        List<Map<String,Object>> maps = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonString);
            for(int i=0; i < array.length(); i++) {
                JSONObject unit = array.getJSONObject(i);
                Map<String,Object> map = new HashMap<>();
                try {
                    map.put("id",unit.getInt("id"));
                } catch (Exception ex) {
                    map.put("id",null);
                }
                try {
                    map.put("name",unit.getString("name"));
                } catch (Exception ex) {
                    map.put("name",null);
                }
                try {
                    map.put("summary",unit.getString("summary"));
                } catch (Exception ex) {
                    map.put("summary",null);
                }
                try {
                    map.put("summaryformat",unit.getString("summaryformat"));
                } catch (Exception ex) {
                    map.put("summaryformat",null);
                }
                try {
                    map.put("visible",unit.getInt("visible"));
                } catch (Exception ex) {
                    map.put("visible",null);
                }
                try {
                    // The modules array is stored unparsed as a JSONArray rather than converted to
                    // maps, so readers of this key must cast to JSONArray and check for null.
                    map.put("modules",unit.getJSONArray("modules"));
                } catch (Exception ex) {
                    map.put("modules",null);
                }
                maps.add(map);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return maps;
    }

    /**
     * Lenient parser for a module array. It builds one map per module with ten fields that become
     * null when absent, plus the derived hascontents flag. The input is text, so a modules
     * JSONArray taken from the unit parser has to be turned into a String before it is passed
     * here.
     */
    public static List<Map<String,Object>> parseJsonCourseUnitModulesListMaps(String jsonString) {
        List<Map<String,Object>> maps = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonString);
            for(int i=0; i < array.length(); i++) {
                JSONObject unit = array.getJSONObject(i);
                Map<String,Object> map = new HashMap<>();
                try {
                    map.put("id",unit.getInt("id"));
                } catch (Exception ex) {
                    map.put("id",null);
                }
                try {
                    map.put("description",unit.getString("description"));
                } catch (Exception ex) {
                    map.put("description",null);
                }
                try {
                    map.put("url",unit.getString("url"));
                } catch (Exception ex) {
                    map.put("url",null);
                }
                try {
                    map.put("name",unit.getString("name"));
                } catch (Exception ex) {
                    map.put("name",null);
                }
                try {
                    map.put("visible",unit.getInt("visible"));
                } catch (Exception ex) {
                    map.put("visible",null);
                }
                try {
                    map.put("modicon",unit.getString("modicon"));
                } catch (Exception ex) {
                    map.put("modicon",null);
                }
                try {
                    map.put("modname",unit.getString("modname"));
                } catch (Exception ex) {
                    map.put("modname",null);
                }
                try {
                    map.put("modplural",unit.getString("modplural"));
                } catch (Exception ex) {
                    map.put("modplural",null);
                }
                try {
                    map.put("indent",unit.getInt("indent"));
                } catch (Exception ex) {
                    map.put("indent",null);
                }
                // "hascontents" is 1 when a "contents" array was read and 0 when it was absent.
                try {
                    // The put order matters. If getJSONArray throws, "hascontents" is never set
                    // to 1, and the catch sets both keys.
                    map.put("contents",unit.getJSONArray("contents"));
                    map.put("hascontents",1);
                } catch (Exception ex) {
                    map.put("contents",null);
                    map.put("hascontents",0);
                }

                maps.add(map);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return maps;
    }

    /**
     * Takes an already-parsed JSONArray, such as the "contents" value stored by the module parser,
     * and maps the eleven fields of each file entry, each null when absent. A null array makes
     * array.length() throw a NullPointerException, which is caught and printed, so the result is
     * an empty list rather than an exception.
     */
    public static List<Map<String,Object>> parseJsonCourseUnitModulesContentsListMaps(JSONArray array) {
        List<Map<String,Object>> maps = new ArrayList<>();
        try {
            for(int i=0; i < array.length(); i++) {
                JSONObject unit = array.getJSONObject(i);
                Map<String,Object> map = new HashMap<>();
                try {
                    map.put("type",unit.getString("type"));
                } catch (Exception ex) {
                    map.put("type",null);
                }
                try {
                    map.put("filename",unit.getString("filename"));
                } catch (Exception ex) {
                    map.put("filename",null);
                }
                try {
                    map.put("filepath",unit.getString("filepath"));
                } catch (Exception ex) {
                    map.put("filepath",null);
                }
                try {
                    map.put("filesize",unit.getInt("filesize"));
                } catch (Exception ex) {
                    map.put("filesize",null);
                }
                try {
                    map.put("fileurl",unit.getString("fileurl"));
                } catch (Exception ex) {
                    map.put("fileurl",null);
                }
                try {
                    map.put("timecreated",unit.getInt("timecreated"));
                } catch (Exception ex) {
                    map.put("timecreated",null);
                }
                try {
                    map.put("timemodified",unit.getInt("timemodified"));
                } catch (Exception ex) {
                    map.put("timemodified",null);
                }
                try {
                    map.put("sortorder",unit.getInt("sortorder"));
                } catch (Exception ex) {
                    map.put("sortorder",null);
                }
                try {
                    map.put("userid",unit.getInt("userid"));
                } catch (Exception ex) {
                    map.put("userid",null);
                }
                try {
                    map.put("author",unit.getString("author"));
                } catch (Exception ex) {
                    map.put("author",null);
                }
                try {
                    map.put("license",unit.getString("license"));
                } catch (Exception ex) {
                    map.put("license",null);
                }
                maps.add(map);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return maps;
    }


    /**
     * Strict parser for course participants with eight required fields; as with the course list,
     * one bad participant ends the loop and the list holds only the participants before it.
     */
    public static List<Map<String,Object>> parseJsonCourseParticipantListMaps(String jsonString) {
        List<Map<String,Object>> participantList = new ArrayList<>();
        try {
            JSONArray participantListArray = new JSONArray(jsonString);
            for(int i=0; i < participantListArray.length(); i++) {
                JSONObject participant = participantListArray.getJSONObject(i);
                Map<String,Object> participantMap = new HashMap<>();
                participantMap.put("courseid",participant.getInt("courseid"));
                participantMap.put("userid",participant.getInt("userid"));
                participantMap.put("firstname",participant.getString("firstname"));
                participantMap.put("fullname",participant.getString("fullname"));
                participantMap.put("lastname",participant.getString("lastname"));
                participantMap.put("username",participant.getString("username"));
                participantMap.put("profileimgurl",participant.getString("profileimgurl"));
                participantMap.put("profileimgurlsmall",participant.getString("profileimgurlsmall"));
                participantList.add(participantMap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return participantList;
    }

    /**
     * Strict parser for contacts that stamps every map with the caller's state argument unchanged.
     * Lists parsed with different state values can therefore be merged and still told apart; for
     * example, state 1 gives each map "state" -> 1, and a null state is stored as null.
     */
    public static List<Map<String,Object>> parseJsonContactListMaps(String jsonString,Integer state) {
        List<Map<String,Object>> contactList = new ArrayList<>();
        try {
            JSONArray contactListArray = new JSONArray(jsonString);
            for(int i=0; i < contactListArray.length(); i++) {
                JSONObject contact = contactListArray.getJSONObject(i);
                Map<String,Object> contactMap = new HashMap<>();
                contactMap.put("id",contact.getInt("id"));
                contactMap.put("fullname",contact.getString("fullname"));
                contactMap.put("profileimageurl",contact.getString("profileimageurl"));
                contactMap.put("profileimageurlsmall",contact.getString("profileimageurlsmall"));
                contactMap.put("state",state);
                contactList.add(contactMap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return contactList;
    }

    /**
     * Parses a message array with thirteen required fields, so the first message missing any of
     * them ends the loop. Only the two full-name fields are optional and become null when absent.
     */
    public static List<Map<String,Object>> parseGetMessage(String jsonString) {
        List<Map<String,Object>> res = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonString);
            for(int i=0; i < array.length(); i++) {
                JSONObject unit = array.getJSONObject(i);
                Map<String,Object> map = new HashMap<>();
                map.put("id",unit.getInt("id"));
                map.put("useridfrom",unit.getInt("useridfrom"));
                map.put("useridto",unit.getInt("useridto"));
                map.put("subject",unit.getString("subject"));
                map.put("text",unit.getString("text"));
                map.put("fullmessage",unit.getString("fullmessage"));
                map.put("fullmessagehtml",unit.getString("fullmessagehtml"));
                map.put("smallmessage",unit.getString("smallmessage"));
                map.put("notification",unit.getInt("notification"));
                map.put("contexturl",unit.getString("contexturl"));
                map.put("contexturlname",unit.getString("contexturlname"));
                // Both times are read as long and boxed as Long, so readers must cast them to Long
                // and not Integer.
                map.put("timecreated",unit.getLong("timecreated"));
                map.put("timeread",unit.getLong("timeread"));
                // The two names have separate guards, so a message that lacks only these names
                // still keeps all its required fields.
                try {
                    map.put("usertofullname",unit.getString("usertofullname"));
                } catch (Exception ex) {
                    map.put("usertofullname",null);
                }
                try {
                    map.put("userfromfullname",unit.getString("userfromfullname"));
                } catch (Exception ex) {
                    map.put("userfromfullname",null);
                }
                res.add(map);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Parses calendar events with seventeen required fields and one optional subscriptionid that
     * becomes null when absent. The three time fields are stored as Long and the other numbers as
     * Integer, so readers must cast each key to the matching type. As in the other strict parsers,
     * one bad event ends the loop and only the earlier events are kept.
     */
    public static List<Map<String,Object>> parseCalendarEvent(String jsonString) {
        List<Map<String,Object>> res = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonString);
            for(int i=0; i < array.length(); i++) {
                JSONObject unit = array.getJSONObject(i);
                Map<String,Object> map = new HashMap<>();
                map.put("id",unit.getInt("id"));
                map.put("name",unit.getString("name"));
                map.put("description",unit.getString("description"));
                map.put("format",unit.getInt("format"));
                map.put("courseid",unit.getInt("courseid"));
                map.put("groupid",unit.getInt("groupid"));
                map.put("userid",unit.getInt("userid"));
                map.put("repeatid",unit.getInt("repeatid"));
                map.put("modulename",unit.getString("modulename"));
                map.put("instance",unit.getInt("instance"));
                map.put("eventtype",unit.getString("eventtype"));
                map.put("timestart",unit.getLong("timestart"));
                map.put("timeduration",unit.getLong("timeduration"));
                map.put("visible",unit.getInt("visible"));
                map.put("uuid",unit.getString("uuid"));
                map.put("sequence",unit.getInt("sequence"));
                map.put("timemodified",unit.getLong("timemodified"));
                try {
                    map.put("subscriptionid", unit.getInt("subscriptionid"));
                }catch (Exception ex) {
                    map.put("subscriptionid", null);
                }
                res.add(map);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Lenient parser for a file listing: each of its nine fields becomes null when absent, and
     * timemodified is stored as a Long. Unlike the other array parsers, a failure of the whole
     * parse or a non-object element is swallowed without printing, and the method returns whatever
     * maps were built before it.
     */
    public static List<Map<String,Object>> parseSitefiles(String jsonString) {
        List<Map<String,Object>> res = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonString);
            for(int i=0; i < array.length(); i++) {
                JSONObject unit = array.getJSONObject(i);
                Map<String,Object> map = new HashMap<>();
                try {
                    map.put("contextid", unit.getInt("contextid"));
                } catch (Exception ex) {
                    map.put("contextid", null);
                }
                try {
                    map.put("component", unit.getString("component"));
                } catch (Exception ex) {
                    map.put("component", null);
                }
                try {
                    map.put("filearea", unit.getString("filearea"));
                } catch (Exception ex) {
                    map.put("filearea", null);
                }
                try {
                    map.put("itemid", unit.getInt("itemid"));
                } catch (Exception ex) {
                    map.put("itemid", null);
                }
                try {
                    map.put("filepath", unit.getString("filepath"));
                } catch (Exception ex) {
                    map.put("filepath", null);
                }
                try {
                    map.put("filename", unit.getString("filename"));
                } catch (Exception ex) {
                    map.put("filename", null);
                }
                try {
                    // getBoolean stores a Boolean here, not the 0/1 Integer that the other parsers
                    // use for flags such as visible.
                    map.put("isdir", unit.getBoolean("isdir"));
                } catch (Exception ex) {
                    map.put("isdir", null);
                }
                try {
                    map.put("url", unit.getString("url"));
                } catch (Exception ex) {
                    map.put("url", null);
                }
                try {
                    map.put("timemodified", unit.getLong("timemodified"));
                } catch (Exception ex) {
                    map.put("timemodified", null);
                }
                res.add(map);
            }
        } catch (Exception ex) {}
        return res;
    }

}
