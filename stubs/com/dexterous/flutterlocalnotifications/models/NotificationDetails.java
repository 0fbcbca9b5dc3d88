// Replaces the flutter_local_notifications plugin's notification model: only the fields that change
// what Android shows.
package com.dexterous.flutterlocalnotifications.models;

import java.util.Map;

public class NotificationDetails {
    public Integer id;
    public String title;
    public String body;
    public String payload;
    public String icon;
    public String channelId;
    public String channelName;
    public String channelDescription;
    public int importance;
    public boolean autoCancel;

    /**
     * The library's from also reads sound, vibration, style and more; this stub keeps only the
     * fields listed above.
     */
    public static NotificationDetails from(Map<String, Object> arguments) {
        NotificationDetails details = new NotificationDetails();
        details.id = (Integer) arguments.get("id");
        details.title = (String) arguments.get("title");
        details.body = (String) arguments.get("body");
        details.payload = (String) arguments.get("payload");
        @SuppressWarnings("unchecked")
        Map<String, Object> android = (Map<String, Object>) arguments.get("platformSpecifics");
        details.icon = (String) android.get("icon");
        details.channelId = (String) android.get("channelId");
        details.channelName = (String) android.get("channelName");
        details.channelDescription = (String) android.get("channelDescription");
        details.importance = (Integer) android.get("importance");
        details.autoCancel = Boolean.TRUE.equals(android.get("autoCancel"));
        return details;
    }
}
