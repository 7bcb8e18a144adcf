// Stand-in for the maker's cross-process preferences (com.ss.android.common.util.MultiProcessSharedProvider):
// one SharedPreferences file, which is enough for the app's single process.
package com.ss.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MultiProcessSharedProvider {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("multi_process_config", Context.MODE_PRIVATE);
    }

    public static Shared getMultiprocessShared(Context context) { return new Shared(prefs(context)); }

    public static Editor edit(Context context) { return new Editor(prefs(context).edit()); }

    public static class Shared {
        private final SharedPreferences prefs;
        Shared(SharedPreferences prefs) { this.prefs = prefs; }
        public int getInt(String key, int def) { return prefs.getInt(key, def); }
        public String getString(String key, String def) { return prefs.getString(key, def); }
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;
        Editor(SharedPreferences.Editor editor) { this.editor = editor; }
        public Editor putInt(String k, int v) { editor.putInt(k, v); return this; }
        public Editor putLong(String k, long v) { editor.putLong(k, v); return this; }
        public Editor putFloat(String k, float v) { editor.putFloat(k, v); return this; }
        public Editor putBoolean(String k, boolean v) { editor.putBoolean(k, v); return this; }
        public Editor putString(String k, String v) { editor.putString(k, v); return this; }
        public void commit() { editor.commit(); }
    }
}
