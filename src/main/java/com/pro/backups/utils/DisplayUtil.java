package com.pro.backups.utils;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DisplayUtil {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * dp 转 px，同 dip2px
     */
    public static int dipToPix(Context context, float dip) {
        return dip2px(context, dip);
    }
}
