/*
 * Shows a full-screen, slightly translucent dialog that asks the user to activate credit for one
 * account. Its activate button opens CreditActiveVerifyActivity with the account id in the
 * "accountId" extra. Its close button dismisses the dialog, and a timer also dismisses it ten
 * seconds after onCreate. The owning Activity supplies the screen size and the context used to
 * start the verification screen.
 */
package com.yy.huanjubao.ui.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.ui.CreditActiveVerifyActivity;

import java.util.Timer;
import java.util.TimerTask;

public class NoticeCreditActiveDialog extends AlertDialog {

    /**
     * Holds this dialog so the anonymous click listeners and the timer task can dismiss it.
     */
    Dialog self;
    Activity activity;
    Button btnNoticeActivateCreditA;
    ImageButton btnNoticeActivateCreditClose;
    String accountId;

    /**
     * The activity is kept for measuring the display and launching the next screen, and accountId
     * is forwarded unchanged.
     */
    public NoticeCreditActiveDialog(Activity activity,String accountId) {
        super(activity, R.style.noticeCreditActiveDialog);
        this.activity = activity;
        this.accountId = accountId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        self = this;
        setContentView(R.layout.dialog_notice_activate_credit);

        // Sizes the window to the full display in pixels, for example 1080 by 1920 on such a
        // screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics metric = new DisplayMetrics();  
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);  
        lp.width = metric.widthPixels; // set width to screen pix.  
        lp.height = metric.heightPixels;  // set height to screen pix.  
        // Makes the whole window 90 percent opaque.
        lp.alpha = 0.9f; // 0.0-1.0  
        
        setCanceledOnTouchOutside(false);
        // The edited attributes take effect only when they are written back here.
        getWindow().setAttributes(lp);


        btnNoticeActivateCreditClose = (ImageButton) findViewById(R.id.btnNoticeActivateCreditClose);
        btnNoticeActivateCreditClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                self.dismiss();
            }
        });

        btnNoticeActivateCreditA = (Button) findViewById(R.id.btnNoticeActivateCreditA);

        btnNoticeActivateCreditA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog stays open after the verification screen is started, until the close
                // button or the timer dismisses it.
                Intent intent = new Intent(activity,CreditActiveVerifyActivity.class);
                intent.putExtra("accountId", accountId);
                activity.startActivity(intent);
            }
        });
        
        
        // A new Timer is created on each onCreate; its single task runs 10000 ms, or ten seconds,
        // later.
        Timer closeTimer = new Timer();
        
        closeTimer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                self.dismiss();
            }
        }, 10000);

    }
}
