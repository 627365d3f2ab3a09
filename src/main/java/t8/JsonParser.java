package t8;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonParser {
    /** A JSONObject or JSONArray for JSON text of that kind, else null. */
    public static Object parse(String text) {
        try {
            Object value = new JSONTokener(text).nextValue();
            return (value instanceof JSONObject || value instanceof JSONArray) ? value : null;
        } catch (Exception e) {
            return null;
        }
    }
}
