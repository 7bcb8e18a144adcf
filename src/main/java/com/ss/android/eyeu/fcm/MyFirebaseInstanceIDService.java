/*
 * Handles Firebase token-refresh callbacks; the new instance token is only written to the debug
 * log and is not stored or sent here.
 */
package com.ss.android.eyeu.fcm;

import com.bytedance.article.common.utility.Logger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
    }
}
