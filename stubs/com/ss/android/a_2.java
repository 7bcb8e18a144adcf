// Stand-in for the maker's optional network-event service (com.ss.android.a_2), found through
// com.bytedance.frameworks.a.a.d; nothing here provides one.
package com.ss.android;

import android.content.Context;

import org.json.JSONObject;

public interface a_2 {
    void a(Context context, String label, String time);

    void a(Context context, JSONObject json);
}
