package bark.cleaner.n2.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a value from a JSON object, or gives the fallback when the key is missing or of another type.
 */
public class JsonUtils {
    public static int getInt(JSONObject obj, String key, int fallback) {
        return obj == null ? fallback : obj.optInt(key, fallback);
    }

    public static JSONObject getJSONObject(JSONObject obj, String key, JSONObject fallback) {
        JSONObject value = obj == null ? null : obj.optJSONObject(key);
        return value == null ? fallback : value;
    }

    public static JSONArray getJSONArray(JSONObject obj, String key, JSONArray fallback) {
        JSONArray value = obj == null ? null : obj.optJSONArray(key);
        return value == null ? fallback : value;
    }
}
