// Stand-in for the maker's UI helper under its shortened name (com.bytedance.article.common.utility.d):
// toasts, screen size, dp and sp to px.
package com.bytedance.article.common.utility;

import android.content.Context;
import android.util.TypedValue;

public class d {
    public static void a(Context context, int resId) { ToastUtils.showToast(context, resId); }

    public static void a(Context context, String text) { ToastUtils.showToast(context, text); }

    /** screen width in px */
    public static int a(Context context) { return context.getResources().getDisplayMetrics().widthPixels; }

    /** screen height in px */
    public static int b(Context context) { return context.getResources().getDisplayMetrics().heightPixels; }

    /** dp to px */
    public static float b(Context context, float dp) { return UIUtils.dip2Px(context, dp); }

    /** sp to px */
    public static float a(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
