/*
 * Fills a verification-code EditText from incoming SMS. onChange runs on the handler given to the
 * constructor, so the code is applied through runOnUiThread to keep the EditText update on the
 * main thread. Any change to the SMS store fires onChange, so the newest inbox message is re-read
 * each time and may set the same code again.
 */
package com.yy.huanjubao.common;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS provider (callers register it on content://sms/). When it changes, the newest
 * message in the inbox is read and the first run of 4 to 8 digits in its body, the verification
 * code, is written into the given EditText.
 */
public class SmsContent extends ContentObserver {

    private static final String LOG_TAG = "SmsContent";
    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    /**
     * The lookarounds stop the digits from touching other digits. In "code 123456, valid 10 min"
     * the match is 123456, while a 9-digit run such as 123456789 yields no match inside it.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    private Activity activity;
    private EditText codeView;

    public SmsContent(Activity activity, Handler handler, EditText codeView) {
        super(handler);
        this.activity = activity;
        this.codeView = codeView;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        final String code = getCode(readNewestBody());
        // When no code is found the method returns early, so other messages leave the field
        // untouched.
        if (code == null || codeView == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                codeView.setText(code);
                codeView.setSelection(code.length());
            }
        });
    }

    /**
     * Body of the newest inbox message, or null when there is none or the provider can't be read
     * (no READ_SMS permission).
     */
    private String readNewestBody() {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(SMS_INBOX, new String[] { "body" }, null, null,
                    "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("body"));
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "read sms failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Package-private and static, so code extraction can run without an Activity or the SMS
     * provider.
     */
    static String getCode(String body) {
        if (body == null) {
            return null;
        }
        Matcher m = CODE_PATTERN.matcher(body);
        return m.find() ? m.group() : null;
    }
}
