// Stand-in for Firebase's push message (com.google.firebase.messaging.RemoteMessage), read from intent
// extras: "from", "gcm.notification.body", and the other extras as data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) { this.extras = extras == null ? new Bundle() : extras; }

    public String getFrom() { return extras.getString("from"); }

    /**
     * This stub leaves out only "from" and keys starting "gcm."; Firebase's class also drops
     * "google." keys, "collapse_key" and "message_type".
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.startsWith("gcm.")) data.put(key, String.valueOf(extras.get(key)));
        }
        return data;
    }

    public Notification getNotification() {
        String body = extras.getString("gcm.notification.body");
        return body == null ? null : new Notification(body);
    }

    public static class Notification {
        private final String body;

        Notification(String body) { this.body = body; }

        public String getBody() { return body; }
    }
}
