/*
 * Picks an avatar drawable id from a country code and a gender. For the five listed codes it looks
 * up a mipmap named like "cn_woman" or "jp_man" in the app package. It falls back to the western
 * avatar when the code is not listed or no such resource exists. Gender 0 means woman and any
 * other value means man.
 */
package com.ss.android.eyeu.camera.utils;

import android.content.Context;

import com.ss.android.eyeu.R;

import java.util.HashSet;
import java.util.Set;

public class AvatarResolver {
    private static Set<String> specialRegions = new HashSet<>();
    static {
        specialRegions.add("cn");
        specialRegions.add("in");
        specialRegions.add("id");
        specialRegions.add("jp");
        specialRegions.add("th");
    }
    public static int resolveAvatar(Context context,String country,int gender) {
        if (specialRegions.contains(country)) {
            int resId = context.getResources().getIdentifier(country + "_" + (gender == 0 ? "woman" : "man"), "mipmap",
                    "com.ss.android.eyeu");
            // getIdentifier gives 0 when no resource matches, which triggers the fallback.
            if (resId != 0) {
                return resId;
            }
        }
        return getDefaultAvatar(gender);
    }
    private static int getDefaultAvatar(int gender) {
        return gender == 0 ? R.mipmap.west_woman : R.mipmap.west_man;
    }
}
