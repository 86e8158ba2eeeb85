/*
 * Turns the JSON text of a push message into a Message. Absent keys fall back to defaults: null
 * for strings, -1 for type and actionType, and 0 for pushTime. Text that is not JSON, or a present
 * key whose value cannot be converted, throws a JSONException that parse catches, marking the
 * message unsuccessful. The nested notificationMsg and extra values are read as text and parsed
 * again as their own JSON objects.
 */
package com.yy.hdpush.api;

import com.yy.hdpush.inner.util.log.L;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageParse {

    public static Message parse(String msg) {
        Message m = new Message();
        try {
            m.setMsgText(msg);
            // Throws on malformed text, so the catch leaves only msgText set and succeed false.
            JSONObject json = new JSONObject(msg);
            m.setPushid(getJson(json, "pushid", null));
            m.setDesc(getJson(json, "desc", null));
            m.setType(getJson(json, "type", -1));
            m.setPushTime(getJson(json, "pushTime", 0l));
            m.setCustomMsg(getJson(json, "customMsg", null));
            if (json.has("notificationMsg")) {
                String notificationMsg = json.getString("notificationMsg");
                Notification notification = parseNotification(notificationMsg);
                m.setNotification(notification);
            }
            if (json.has("extra")) {
                // extra可能是字符串"null"
                if ("null".equalsIgnoreCase(json.getString("extra"))) {
                    L.warnOn(MessageParse.class, "extra is null.");
                } else {
                    Map<String, String> extra = parseExtra(json.getString("extra"));
                    m.setExtra(extra);
                }

            }

            m.setSucceed(true);
        } catch (JSONException e) {
            m.setSucceed(false);
            L.errorOn(MessageParse.class, "parse exception:%s", e);
        }
        return m;
    }

    private static Map<String, String> parseExtra(String msg) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject json = new JSONObject(msg);
        Iterator<String> it = json.keys();
        String key;
        String value;
        while (it.hasNext()) {
            key = it.next();
            // Values are read with getString, so non-string values such as numbers end up stored
            // as text.
            value = json.getString(key);
            map.put(key, value);
        }
        return map;
    }

    private static Notification parseNotification(String msg) throws JSONException {
        Notification cm = new Notification();
        JSONObject json = new JSONObject(msg);
        cm.setActionType(getJson(json, "actionType", -1));
        cm.setActivity(getJson(json, "activity", null));
        cm.setContent(getJson(json, "content", null));
        cm.setCustomAction(getJson(json, "customAction", null));
        cm.setTitle(getJson(json, "title", null));
        cm.setUrl(getJson(json, "url", null));
        return cm;
    }

    /**
     * The overloads differ only in the default's type. A present value that cannot be converted
     * throws instead of returning the default: {"type":"abc"} fails, while {"type":"2"} yields 2.
     */
    private static String getJson(JSONObject json, String key, String defaultValue) throws JSONException {
        if (json.has(key)) {
            return json.getString(key);
        }
        return defaultValue;
    }

    private static int getJson(JSONObject json, String key, int defaultValue) throws JSONException {
        if (json.has(key)) {
            return json.getInt(key);
        }
        return defaultValue;
    }

    private static long getJson(JSONObject json, String key, long defaultValue) throws JSONException {
        if (json.has(key)) {
            return json.getLong(key);
        }
        return defaultValue;
    }
}
