/*
 * Turns a received broadcast's extras into a JSON object and logs it as an "install" event. Each
 * extra is copied under its own key except "referrer", whose query-string pairs are decoded into
 * keys prefixed "ref_". Nothing is logged unless the intent has an action.
 */
package com.ss.android.eyeu.common.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.eyeu.analytics.EventLogger;

import java.net.URLDecoder;

import org.json.JSONObject;

public class InstallReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.d("InstallReceiver", "onReceive");
    if (intent != null && intent.getAction() != null) {
      try {
        Bundle extras = intent.getExtras();
        JSONObject json = new JSONObject();
        if (extras != null) {
          for (String key : extras.keySet()) {
            Logger.d("InstallReceiver", "[" + key + "]: " + extras.get(key));
            // The referrer is decoded once as a whole, then each key and value again after
            // splitting. Example: "a%3D1%26b" gives ref_a=1, and ref_b with an empty value.
            if (key.equals("referrer")) {
              try {
                String s = URLDecoder.decode((String) extras.get(key), "UTF-8");
                String[] params = s.split("&");
                for (String param : params) {
                  String[] keyValue = param.split("=");
                  String refKey = URLDecoder.decode(keyValue[0], "UTF-8");
                  String refValue = "";
                  if (keyValue.length > 1) {
                    refValue = URLDecoder.decode(keyValue[1], "UTF-8");
                  }
                  json.put("ref_" + refKey, refValue);
                }
              } catch (Exception e) {
                // If parsing fails, the raw referrer is stored under its own key, and any ref_
                // keys added before the failure stay.
                e.printStackTrace();
                json.put(key, extras.get(key));
              }
            } else {
              json.put(key, extras.get(key));
            }
          }
        }
        // Logged even when there are no extras, as an empty object.
        EventLogger.logEventWithParams("install", json);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
