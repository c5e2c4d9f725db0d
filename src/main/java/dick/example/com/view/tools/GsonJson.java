/*
 * Turns JSON text into objects with one shared Gson instance.
 */
package dick.example.com.view.tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

//用Gson把返回的json解析成对象
public class GsonJson {

    private final Gson gson = new Gson();

    public <T> T parseJson(String jsonString, Class<T> type) {
        return gson.fromJson(jsonString, type);
    }

    public <T> List<T> parseListJson(String jsonString, Class<T> type) {
        // getParameterized builds List<type>, so the elements become instances of type rather than
        // generic maps.
        return gson.fromJson(jsonString, TypeToken.getParameterized(List.class, type).getType());
    }
}
