/*
 * Lists the package names of the apps the share panel can target, and checks whether a package is
 * installed by asking the PackageManager for its package info.
 */
package com.ss.android.eyeu.share;

import android.content.Context;
import android.content.pm.PackageManager;

public class SharePackages {

    public static String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static String INSTAGRAM_PACKAGE = "com.instagram.android";
    public static String TWITTER_PACKAGE = "com.twitter.android";
    public static String WHATSAPP_PACKAGE = "com.whatsapp";
    public static String LINE_PACKAGE = "jp.naver.line.android";
    public static String WECHAT_PACKAGE = "com.tencent.mm";
    public static String QQ_PACKAGE = "com.tencent.mobileqq";
    public static String MESSENGER_PACKAGE = "com.facebook.orca";
    public static String SNAPCHAT_PACKAGE = "com.snapchat.android";

    /**
     * Returns true when getPackageInfo finds the package. A NameNotFoundException means the
     * package is absent and gives false; no other exception is caught here.
     */
    public static boolean isInstalled(Context context, String name) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(name, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
