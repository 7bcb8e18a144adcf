// Stand-in for the maker's UIUtils: toasts, screen size, dp and sp to px.
package com.bytedance.article.common.utility;

import android.content.Context;
import android.util.TypedValue;

public class UIUtils {
    public static float dip2Px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) { return context.getResources().getDisplayMetrics().widthPixels; }

    public static int getScreenHeight(Context context) { return context.getResources().getDisplayMetrics().heightPixels; }

    public static void displayToast(Context context, int resId) { ToastUtils.showToast(context, resId); }

    public static void displayToast(Context context, String text) { ToastUtils.showToast(context, text); }
}
