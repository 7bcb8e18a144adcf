// Stand-in for the maker's optional network-event service (com.ss.android.NetworkEventService), found through
// com.bytedance.frameworks.ServiceLocator; nothing here provides one.
package com.ss.android;

import android.content.Context;

import org.json.JSONObject;

public interface NetworkEventService {
    void onEvent(Context context, String label, String time);

    void onEvent(Context context, JSONObject json);
}
