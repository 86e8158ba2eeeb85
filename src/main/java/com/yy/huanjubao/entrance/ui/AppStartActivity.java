/*
 * Splash screen that shows a cached flash image and an optional action button for 1200 ms, then
 * routes to login or to the main screen according to the stored account id. init loads the flash
 * data from the app's files directory and styles the background and button from it; if nothing is
 * stored, the layout defaults remain. flashData is shared between init and onClick. A tap on the
 * button never navigates by itself; it only stores a StartActionInfo on the application object,
 * and the delayed runnable still performs the routing.
 */
package com.yy.huanjubao.entrance.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.WebviewActivity;
import com.yy.huanjubao.entrance.manager.FlashPageManager;
import com.yy.huanjubao.entrance.model.FlashData;
import com.yy.huanjubao.entrance.model.StartActionInfo;
import com.yy.huanjubao.rank.ui.RankMainActivity;
import com.yy.huanjubao.user.ui.LoginActivity;
import com.yy.huanjubao.util.HJBStringUtils;

import java.util.List;

public class AppStartActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout bgV;
    private Button btnAction;
    private FlashData flashData;
    /**
     * Delay in milliseconds before the routing runnable runs.
     */
    private final int SPLASH_DISPLAY_LENGHT = 1200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_app_start);
        init();

        // The Handler is created on the main thread, so the runnable runs on the UI thread once
        // the delay has passed.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                Log.i("StartActivity", "accountId is " + mHuanJuBaoApp.getLoginUser().getAccountId());
                // A blank account id goes to login, and so does an id equal to "10000" after
                // trimming; any other id goes to the main screen. For example, " 10000 " trims to
                // "10000" and leads to login.
                if (HJBStringUtils.isBlank(mHuanJuBaoApp.getLoginUser().getAccountId())) {
                    jumpToLogin();
                } else if (mHuanJuBaoApp.getLoginUser().getAccountId().trim().equals(String.valueOf(10000))) {
                    jumpToLogin();
                } else {
                    jumpToMain();
                }
            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    private void init() {
        bgV = (RelativeLayout) findViewById(R.id.bgV);
        btnAction = (Button) findViewById(R.id.btnAction);
        btnAction.setOnClickListener(this);

        // A null result leaves the background and button as the layout defines them, and sends
        // onClick to its fallback branch.
        flashData = FlashPageManager.getFlashData(getFilesDir().getAbsolutePath());
        if (flashData != null) {
            Drawable d = new BitmapDrawable(getResources(), flashData.getImg());
            // setBackground exists from API 16 on; older versions use setBackgroundDrawable
            // instead.
            if (Build.VERSION.SDK_INT >= 16) {
                bgV.setBackground(d);
            } else {
                bgV.setBackgroundDrawable(d);
            }
            if (flashData.getBtn() == null) {
                // INVISIBLE hides the button but keeps its space in the layout.
                btnAction.setVisibility(View.INVISIBLE);
            } else {

                if (flashData.getBtn().getBg().startsWith("#")) {
                    // Parses the hex digits after '#' and forces full alpha. For example,
                    // "#3366CC" gives 0x3366CC, and OR-ing it with 0xff000000 gives the opaque
                    // colour 0xFF3366CC.
                    int colorValue = Integer.parseInt(flashData.getBtn().getBg().substring(1), 16);
                    btnAction.setBackgroundColor(0xff000000 | colorValue);
                } else {
                    Drawable btnDrawable = new BitmapDrawable(getResources(), flashData.getBtn().getBg());
                    if (Build.VERSION.SDK_INT >= 16) {
                        btnAction.setBackground(btnDrawable);
                    } else {
                        btnAction.setBackgroundDrawable(btnDrawable);
                    }
                }

                // Empty text keeps the label from the layout.
                if (!HJBStringUtils.isEmpty(flashData.getBtn().getText())) {
                    btnAction.setText(flashData.getBtn().getText());
                }
            }
        }

    }

    // 跳转到主界面
    private void jumpToMain() {
        Intent i = new Intent(AppStartActivity.this, MainActivity.class);
        Bundle bundle = new Bundle();

        i.putExtras(bundle);
        // 清除目标Activity之上的所有Activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        // Finishing removes the splash from the back stack, so pressing back does not return to
        // it.
        finish();
    }

    // 跳转到登录界面
    private void jumpToLogin() {
        Intent mainIntent = new Intent(AppStartActivity.this, LoginActivity.class);
        Bundle bundle = new Bundle();
        mainIntent.putExtras(bundle);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Stores a pending action to open WebviewActivity with a fixed title and the given url; the 3
     * passed to Bundle is only a capacity hint.
     */
    private void toWebView(String url) {
        StartActionInfo info = new StartActionInfo();
        info.needTrigerAction = true;
        info.actionClass = WebviewActivity.class;
        Bundle b = new Bundle(3);
        b.putString("title", "欢聚宝");
        b.putString("url", url);
        info.data = b;
        mHuanJuBaoApp.setStartActionInfo(info);
    }

    @Override
    public void onClick(View v) {
        if (flashData != null) {
            if (flashData.getBtn() != null) {
                if (flashData.getBtn().getTarget() != null) {
                    String activityClsName = flashData.getBtn().getTarget().getActivity();
                    if (activityClsName != null) {

                        Class c;
                        try {
                            // The target must be a fully qualified class name. If it cannot be
                            // loaded, the catch block stores the intro web page as the pending
                            // action instead.
                            c = Class.forName(activityClsName);
                            StartActionInfo info = new StartActionInfo();
                            info.needTrigerAction = true;
                            info.actionClass = c;
                            List<FlashData.BtnEntity.TargetEntity.ParamsEntity> params = flashData.getBtn().getTarget().getParams();
                            // Each key and value is copied as a string, and a repeated key keeps
                            // its last value. Null or empty params leave info.data unset.
                            if (params != null && !params.isEmpty()) {

                                Bundle d = new Bundle(params.size());

                                for (FlashData.BtnEntity.TargetEntity.ParamsEntity paramsEntity : params) {
                                    d.putString(paramsEntity.getKey(), paramsEntity.getValue());
                                }
                                info.data = d;
                            }
                            mHuanJuBaoApp.setStartActionInfo(info);
                        } catch (ClassNotFoundException e) {
                            // 目标页面不存在时打开介绍网页
                            toWebView(flashData.getIntro());
                        }
                    }
                }
            }
        } else {

            // Without flash data, a tap stores RankMainActivity as the pending action, with no
            // data.
            StartActionInfo info = new StartActionInfo();
            info.needTrigerAction = true;
            info.actionClass = RankMainActivity.class;
            mHuanJuBaoApp.setStartActionInfo(info);
        }
    }

}
