/*
 * Hosts three tab fragments (Home, TransactionHistory, MyAccount) in a FragmentTabHost whose own
 * tab bar is hidden, with a RadioGroup driving tab switches. On creation it starts a version
 * check, launches any pending start action stored on the application, builds the tabs, forwards
 * mobile-changed broadcasts to the Home fragment, and tries a silent token login. If that login
 * comes back with a rejecting code, local user data is wiped and a new intent carrying
 * RELOGIN_EXTRA is sent to this activity; onNewIntent turns that intent into a switch to
 * LoginActivity. EXIT_EXTRA closes the activity from either onCreate or onNewIntent.
 */
package com.yy.huanjubao.entrance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.RadioGroup;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.entrance.model.StartActionInfo;
import com.yy.huanjubao.setting.model.CheckVersionCallBack;
import com.yy.huanjubao.setting.model.CheckVersionComponent;
import com.yy.huanjubao.trans.ui.TransactionHistoryFragment;
import com.yy.huanjubao.user.model.LoginUser;
import com.yy.huanjubao.user.ui.LoginActivity;
import com.yy.huanjubao.user.ui.MyAccountFragment;
import com.yy.huanjubao.util.SharedPreferencesUtil;

import java.util.Set;

public class MainActivity extends BaseFragmentActivity {

    public static final String RELOGIN_EXTRA = "relogin";
    public static final String EXIT_EXTRA = "exit";

    private RadioGroup rgTabs;
    private FragmentTabHost mTabHost;

    /**
     * Registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
     * The fragment is found by the same "Home" tag given in initTab, so renaming a tag means
     * changing both places. If no Home fragment exists yet, the broadcast is dropped.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.yy.huanjubao.BroadcastReceiver.ACTION_MOBILE_CHANGED".equals(action)) {
                Fragment f = getSupportFragmentManager().findFragmentByTag("Home");
                if (f != null && f instanceof HomeFragment) {
                    HomeFragment hf = (HomeFragment) f;
                    String mobile = intent.getStringExtra("mobile");
                    hf.onMobileChanged(mobile);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //收到退出广播
        if (getIntent().getBooleanExtra(EXIT_EXTRA, false)) {
            finish();
        }
        checkAppVersion();

        //处理启动action
        StartActionInfo startActionInfo = mHuanJuBaoApp.getStartActionInfo();
        // needTrigerAction gates a one-shot launch. After the target activity starts, the stored
        // info is set to null, so a later onCreate does not launch it again. Extras are copied key
        // by key and read as strings.
        if (startActionInfo != null && startActionInfo.needTrigerAction) {
            Intent intent = new Intent(this, startActionInfo.actionClass);
            if (startActionInfo.data != null) {
                Set<String> keys = startActionInfo.data.keySet();
                for (String k : keys) {
                    intent.putExtra(k, startActionInfo.data.getString(k));
                }
            }
            startActivity(intent);
            mHuanJuBaoApp.setStartActionInfo(null);
        }

        setContentView(R.layout.a_main);

        rgTabs = (RadioGroup) findViewById(R.id.rgTabs);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // initTab runs before the listener below is attached, so its rgTabs.check(R.id.rbHome)
        // call does not reach this switch.
        initTab();
        rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Radio ids map to the tab tags registered in initTab. An unmatched id changes
                // nothing.
                switch (checkedId) {
                    case R.id.rbHome: {
                        mTabHost.setCurrentTabByTag("Home");
                        break;
                    }
                    case R.id.rbTransactionHistory: {
                        mTabHost.setCurrentTabByTag("TransactionHistory");
                        break;
                    }
                    case R.id.rbMyAccount: {
                        mTabHost.setCurrentTabByTag("MyAccount");
                        break;
                    }
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yy.huanjubao.BroadcastReceiver.ACTION_MOBILE_CHANGED");
        registerReceiver(mBroadcastReceiver, filter);

        silentLogin();
    }

    // 静默token登陆华聚宝后台
    private void silentLogin() {
        // Any exception is swallowed, including the one Long.parseLong throws for a non-numeric
        // stored YY uid, so the activity carries on with the stored user.
        try {
            OpenUdbSdk.INSTANCE.ShortcutLogin(Long.parseLong(mHuanJuBaoApp.getLoginUser().getYyUid()), new OnResultListener() {
                @Override
                public void onResult(IUdbResult iUdbResult) {
                    LoginAck2 loginAck2 = (LoginAck2) iUdbResult;
                    // Result codes 0 and 99 keep the current session. Every other code logs the
                    // user out.
                    if (loginAck2.resCode == 0 || loginAck2.resCode == 99)
                        return;
                    // 退出登陆
                    OpenUdbSdk.INSTANCE.clearDbAccount();
                    // This report runs before the stored user is replaced a few lines below, so it
                    // still reads the logged-in account id.
                    HiidoSDK.instance().reportTimesEvent(Long.parseLong(mHuanJuBaoApp.getLoginUser().getAccountId()), "10010", "功能统计");

                    // 清除本地保存的用户数据和登陆状态
                    SharedPreferencesUtil.clean(MainActivity.this);
                    HuanJuBaoApp r = (HuanJuBaoApp) getApplicationContext();
                    r.setLoginUser(new LoginUser());

                    // Starting this same activity with RELOGIN_EXTRA lets onNewIntent, when the
                    // running instance receives it, finish and open LoginActivity.
                    Intent loginI = new Intent(MainActivity.this, MainActivity.class);
                    loginI.putExtra(RELOGIN_EXTRA, true);
                    startActivity(loginI);
                    finish();
                }

                @Override
                public void onFail(String s) {
                }
            });
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the three tabs from scratch. An exception from clearAllTabs is ignored so setup
     * still runs. All three fragments get the same args bundle with init=true.
     */
    private void initTab() {
        try {
            mTabHost.clearAllTabs();
        } catch (Throwable ignored) {
        }

        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        Bundle init = new Bundle(1);
        init.putBoolean("init", true);
        mTabHost.addTab(mTabHost.newTabSpec("Home").setIndicator("Home"), HomeFragment.class, init);
        mTabHost.addTab(mTabHost.newTabSpec("TransactionHistory").setIndicator("TransactionHistory"), TransactionHistoryFragment.class, init);
        mTabHost.addTab(mTabHost.newTabSpec("MyAccount").setIndicator("MyAccount"), MyAccountFragment.class, init);

        mTabHost.setCurrentTabByTag("Home");
        // The host's own tab widget is hidden, because rgTabs is the visible tab bar. rgTabs is
        // checked to Home to match the current tab.
        mTabHost.getTabWidget().setVisibility(View.GONE);
        rgTabs.check(R.id.rbHome);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Not calling super skips saving fragment and view state, so a recreated activity starts from
     * the tabs built by initTab rather than from restored fragments.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //no save
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //收到退出广播
        if (intent.getBooleanExtra(EXIT_EXTRA, false)) {
            finish();
        } else if (intent.getBooleanExtra(RELOGIN_EXTRA, false)) {
            finish();
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
        }
    }

    /**
     * Starts a version check with empty callbacks, so the activity itself does nothing with either
     * outcome.
     */
    private void checkAppVersion() {
        CheckVersionComponent checkVersionComponent = new CheckVersionComponent(this);
        checkVersionComponent.doNewVersionUpdate(false, new CheckVersionCallBack() {
            @Override
            public void callBack(String visionLevl) {
            }

            @Override
            public void theNewestVersion(String visionLevl) {
            }
        });
    }

}
