/*
 * Gathers app-wide helpers: one shared Gson and date format, a single background thread for IO, a
 * converter that turns the server's "null" string into a real null, a stream reader, and two ways
 * of returning the user to MainActivity, either to stay there or to have it close.
 */
package com.yy.huanjubao.common.constant;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.yy.huanjubao.entrance.ui.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 公共工具
 */
public class HJBUtils {

    public static final Gson gson = new Gson();

    public static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * A single-thread executor runs submitted tasks one at a time in submission order, so IO work
     * posted here never overlaps.
     */
    private static final ExecutorService ioThread = Executors.newSingleThreadExecutor();

    /** 后台IO线程 */
    public static ExecutorService getIoThread() {
        return ioThread;
    }

    /** 服务端返回的 "null" 字符串当作空值 */
    public static String jsonParseNull(String value) {
        // The comparison ignores case, so "NULL" also becomes null; an empty string is returned
        // unchanged.
        if (value == null || "null".equalsIgnoreCase(value)) {
            return null;
        }
        return value;
    }

    /** 读完输入流并关闭；读取失败返回 null */
    public static byte[] inputStreamToBytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
        } catch (IOException e) {
            // Any bytes read before the failure are discarded.
            return null;
        }
        return out.toByteArray();
    }

    /** 回到首页 */
    public static void backToMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP finishes every activity above an existing MainActivity in the task instead of
        // stacking a new one; the caller is finished too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /** 退出应用：首页收到 exit 后关闭 */
    public static void exitApp(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(MainActivity.EXIT_EXTRA, true);
        activity.startActivity(intent);
        activity.finish();
    }
}
