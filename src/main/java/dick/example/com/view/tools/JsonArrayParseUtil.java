/*
 * Static helpers that read one key from each map in a list and return the values cast to one type.
 * Every result has one entry for each input map, in the same order. When the lookup or the cast
 * throws, a placeholder is stored instead, so indexes stay aligned across calls on the same list.
 */
package dick.example.com.view.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从List<Map<String, Object>>中按键提取值的工具类
 */

public class JsonArrayParseUtil {
	/**
	 * 将List<Map<String, Object>>转化为List<String>
	 */
	public static List<String> getStringList(List<Map<String, Object>> jsonObjects,
			String stringName){
		List<String> strings = new ArrayList<String>();
		// A null input list throws outside the try and is not caught. A null map inside the list
		// throws inside the try and gets a placeholder.
		for(Map<String, Object> jsonObject : jsonObjects){
			try {
				// A missing key makes get return null, and casting null does not throw. So an
				// absent key and a value of the wrong type both end up as null.
				strings.add((String)jsonObject.get(stringName));
			} catch (Exception e) {
				strings.add(null);
			}
		}
		return strings;
	}

	/**
	 * 将List<Map<String, Object>>转化为List<JSONArray>
	 */
	public static List<JSONArray> getJSONArrayList(List<Map<String, Object>> jsonObjects,
												   String JSONArrayName){
		List<JSONArray> values = new ArrayList<JSONArray>();
		for(Map<String, Object> jsonObject : jsonObjects){
			try {
				// Same handling as the string case: an absent key or a value of another type both
				// give null.
				values.add((JSONArray) jsonObject.get(JSONArrayName));
			} catch (Exception e) {
				values.add(null);
			}
		}
		return values;
	}

	/**
	 * 将List<Map<String, Object>>转化为List<JSONObject>
	 */
	public static List<JSONObject> getJSONObjectList(List<Map<String, Object>> jsonObjects,
													 String JSONObjectName){
		List<JSONObject> values = new ArrayList<JSONObject>();
		for(Map<String, Object> jsonObject : jsonObjects){
			try {
				values.add((JSONObject) jsonObject.get(JSONObjectName));
			} catch (Exception e) {
				values.add(null);
			}
		}
		return values;
	}

	/**
	 * 将List<Map<String, Object>>转化为List<Integer>
	 */
	public static List<Integer> getIntegerList(List<Map<String, Object>> jsonObjects,
			String integerName){
		List<Integer> values = new ArrayList<Integer>();
		for(Map<String, Object> jsonObject : jsonObjects){
			try {
				values.add((Integer) jsonObject.get(integerName));
			} catch (Exception e) {
				// Unlike the other helpers, a failed cast stores -2 instead of null. A missing key
				// still stores null, because casting null does not throw.
				values.add(-2);
			}
		}
		return values;
	}
	/**
	 * 将List<Map<String, Object>>转化为List<Float>
	 */
	public static List<Float> getFloatList(List<Map<String, Object>> jsonObjects,
			String floatName){
		List<Float> values = new ArrayList<Float>();
		for(Map<String, Object> jsonObject : jsonObjects){
			try {
				// The cast needs the exact boxed type, so a value stored as another Number
				// subtype, such as Double, fails and becomes null.
				values.add((Float) jsonObject.get(floatName));
			} catch (Exception e) {
				values.add(null);
			}
		}
		return values;
	}
	/**
	 * 将List<Map<String, Object>>转化为List<Long>
	 */
	public static List<Long> getLongList(List<Map<String, Object>> jsonObjects,
			String longName){
		List<Long> values = new ArrayList<Long>();
		for(Map<String, Object> jsonObject : jsonObjects){
			try {
				values.add((Long) jsonObject.get(longName));
			} catch (Exception e) {
				values.add(null);
			}
		}
		return values;
	}
	/**
	 * 将List<Map<String, Object>>转化为List<Double>
	 */
	public static List<Double> getDoubleList(List<Map<String, Object>> jsonObjects,
			String doubleName){
		List<Double> values = new ArrayList<Double>();
		for(Map<String, Object> jsonObject : jsonObjects){
			try {
				values.add((Double) jsonObject.get(doubleName));
			} catch (Exception e) {
				values.add(null);
			}
		}
		return values;
	}
	/**
	 * 将List<Map<String, Object>>转化为List<Boolean>
	 */
	public static List<Boolean> getBooleanList(List<Map<String, Object>> jsonObjects,
			String booleanName){
		List<Boolean> values = new ArrayList<Boolean>();
		for(Map<String, Object> jsonObject : jsonObjects){
			try {
				values.add((Boolean) jsonObject.get(booleanName));
			} catch (Exception e) {
				values.add(null);
			}
		}
		return values;
	}

}
