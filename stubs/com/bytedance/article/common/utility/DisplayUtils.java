// Stand-in for the maker's DisplayUtils: dp to px.
package com.bytedance.article.common.utility;

import android.content.Context;

public class DisplayUtils {
    public static Float dpToPx(Context context, float dp) { return UIUtils.dip2Px(context, dp); }
}
