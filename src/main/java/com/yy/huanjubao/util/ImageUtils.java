/*
 * Converts dp to pixels with the screen density.
 */
package com.yy.huanjubao.util;

import android.content.Context;

/**
 * 图片尺寸工具
 */
public class ImageUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: at density 1.5, 3dp gives 4.5 + 0.5,
        // so 5px.
        return (int) (dpValue * scale + 0.5f);
    }
}
