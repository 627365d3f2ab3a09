package r6;

import org.json.JSONObject;

/** The payload of the last notification that started or reached MainActivity. */
public final class NotificationData {
    public static JSONObject payload = new JSONObject();
}
