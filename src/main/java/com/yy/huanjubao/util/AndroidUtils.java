/*
 * Static helpers over Android APIs: a dp conversion, a version-dependent drawable lookup, a phone
 * format check and a foreground test. Each method stands alone; two only delegate to other
 * utilities.
 */
package com.yy.huanjubao.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.util.List;

/**
 * Android 工具
 */
public class AndroidUtils {

    public static int convertDpToPixel(Context context, float dp) {
        // ImageUtils.dip2px rounds to the nearest pixel, so fractional results such as 4.5 become
        // 5.
        return ImageUtils.dip2px(context, dp);
    }

    public static Drawable getDrawable(Context context, int resId) {
        // Context.getDrawable exists from API 21; older systems go through Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= 21) {
            return context.getDrawable(resId);
        }
        return context.getResources().getDrawable(resId);
    }

    /** 手机号格式，规则见 ParameterUtils.isMobiPhoneNum */
    public static boolean isMobiPhoneNum(String telNum) {
        return ParameterUtils.isMobiPhoneNum(telNum);
    }

    /** 应用是否在前台 */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing manager or a null process list both end up as false.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // True only when a process with exactly this package's name is at
            // IMPORTANCE_FOREGROUND; visible or background processes count as not foreground.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
