/*
 * Handles incoming Firebase Cloud Messaging messages by logging only the sender, the data map and
 * the notification body; nothing is shown to the user or stored.
 */
package com.ss.android.eyeu.fcm;

import com.bytedance.common.utility.LogUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.log("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        // The data payload is logged only when it has entries, and the body only when the message
        // carries a notification part.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.log("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            LogUtils.log(
                    "MyFirebaseMsgService",
                    "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
