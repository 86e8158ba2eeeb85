/*
 * Only inflates the picture-token input layout with no parent and does not keep the view, so
 * nothing is shown on screen.
 */
package com.yy.huanjubao.ui.window;

import android.app.Activity;
import android.view.LayoutInflater;

import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.user.ui.PicTokenDialog;

public class UpdateDialog {
    /**
     * Neither result nor listener is read.
     */
    public static void show(Activity c, LoginAck2 result,
            PicTokenDialog.PicTokenComfirmListener listener) {
        LayoutInflater.from(c).inflate(
                R.layout.pic_token_input_dialog, null);

    }
}
