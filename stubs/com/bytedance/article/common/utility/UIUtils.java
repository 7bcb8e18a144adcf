// Stand-in for the maker's UIUtils: dp/px conversion and toasts.
package com.bytedance.article.common.utility;

import android.content.Context;

public class UIUtils {
    public static float dip2Px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static void displayToast(Context context, int resId) { ToastUtils.showToast(context, resId); }
}
