/*
 * Hosts a section whose visible tab bar is a RadioGroup driving a hidden FragmentTabHost of five
 * fragments, setting the title text to match each tab. At init it loads the product catalog on an
 * IO thread, sorts it by numeric id, then on the UI thread stores it in allCatalog and posts
 * EventEyjbCatalogLoaded so subscribed fragments can rebuild their lists. It also subscribes to
 * EventEyjbCurrentCatalog to remember the chosen catalog, which falls back to an all-products
 * entry. An int extra can preselect a tab, both at launch and when the activity receives a new
 * intent.
 */
package com.yy.huanjubao.eyjb.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.event.eyjb.EventEyjbCatalogLoaded;
import com.yy.huanjubao.event.eyjb.EventEyjbCurrentCatalog;
import com.yy.huanjubao.eyjb.api.DuobaoTradeApi;
import com.yy.huanjubao.eyjb.model.EyjbCatalog;
import com.yy.huanjubao.util.Logger;
import com.yy.huanjubao.util.ShowMessageUtil;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EyjbMainActivity extends BaseTradeActivity {
    private FragmentTabHost mTabHost;
    private RadioGroup rgTabs;
    private TextView tvTitle;
    /**
     * Starts empty, so a fragment built before the load finishes gets an empty list. A successful
     * load replaces the reference rather than filling this list.
     */
    private List<EyjbCatalog> allCatalog = new ArrayList<EyjbCatalog>();

    public FragmentTabHost getmTabHost() {
        return mTabHost;
    }

    public void setmTabHost(FragmentTabHost mTabHost) {
        this.mTabHost = mTabHost;
    }

    public RadioGroup getRgTabs() {
        return rgTabs;
    }

    public void setRgTabs(RadioGroup rgTabs) {
        this.rgTabs = rgTabs;
    }

    /**
     * Radio id of the last tab that really showed a fragment. rbMine opens another activity
     * instead, and this id is then used to re-check the previous button. It starts at rbHome to
     * match the initial check in init.
     */
    private int currrentTab = R.id.rbHome;

    /**
     * Read in init and onNewIntent, where 0 to 4 map to home, deal, share, help and mine through
     * changeTab. A missing extra yields -1 and is ignored.
     */
    public static final String EXTRA_SHOW_TAB = "ShowTab";
    @Override
    protected void init() {
        rgTabs = (RadioGroup) findViewById(R.id.rgTabs);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab, and realtabcontent is the container the tab fragments are
        // placed in.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.addTab(mTabHost.newTabSpec("Home").setIndicator("Home"), EyjbHomeFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Deal").setIndicator("Deal"), EyjjDealFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Share").setIndicator("Share"), ShareListFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Help").setIndicator("Help"), EyjbHelpFragment.class, null);
        // The radio listener below has no branch that selects this Catalog tab.
        mTabHost.addTab(mTabHost.newTabSpec("Catalog").setIndicator("Catalog"), EyjbProductCatalogFragment.class, null);
        mTabHost.setCurrentTabByTag("Home");
        // The built-in tab widget is hidden because rgTabs serves as the tab bar.
        mTabHost.getTabWidget().setVisibility(View.GONE);
        // Checking before the listener is registered fires no callback. Home and its fragment are
        // already current, so nothing needs to run.
        rgTabs.check(R.id.rbHome);
        rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbHome) {
                    tvTitle.setText("一元聚宝");
                    mTabHost.setCurrentTabByTag("Home");
                    currrentTab = R.id.rbHome;
                } else if (checkedId == R.id.rbDeal) {
                    tvTitle.setText("最新揭晓");
                    mTabHost.setCurrentTabByTag("Deal");
                    currrentTab = R.id.rbDeal;
                } else if (checkedId == R.id.rbShow) {
                    tvTitle.setText("绝非传说,绝非浮云");
                    mTabHost.setCurrentTabByTag("Share");
                    currrentTab = R.id.rbShow;
                } else if (checkedId == R.id.rbHelp) {
                    tvTitle.setText("关于“一元聚宝”活动");
                    mTabHost.setCurrentTabByTag("Help");
                    currrentTab = R.id.rbHelp;
                } else if (checkedId == R.id.rbMine) {
                    Bundle bundle = new Bundle();
                    bundle.putString("accountId", mHuanJuBaoApp.getLoginUser().getAccountId());
                    bundle.putString("BACK_FLAG_START_MAIN_ACTIVITY", "true");
                    nextActivity(EyjbJoinedListActivity.class, bundle);
                    // restore the previously selected tab once the joined list has been opened
                    UiThreadExecutor.runTask(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against the activity being destroyed before the posted task
                            // runs. Re-checking the old button fires this listener again and
                            // reapplies that tab's title and fragment.
                            if (!isActivityDestroyed()) {
                                ((RadioButton) rgTabs.findViewById(currrentTab)).setChecked(true);
                            }
                        }
                    });
                }
            }
        });
        // Passing false means a failed first load also sends the user back through backToMain.
        loadCatalog(false);
        // For example, a ShowTab of 2 checks rbShow, so the listener shows the Share fragment and
        // its title.
        int tab = getIntent().getIntExtra(EXTRA_SHOW_TAB,-1);
        if (tab >= 0) {
            changeTab(tab);
        }
    }

    /**
     * Values outside 0 to 4 match no case and change nothing. A value of 4 triggers the rbMine
     * branch and so opens the joined list.
     */
    private void changeTab(int tab) {
        switch (tab) {
            case 0:
                rgTabs.check(R.id.rbHome);
                break;
            case 1:
                rgTabs.check(R.id.rbDeal);
                break;
            case 2:
                rgTabs.check(R.id.rbShow);
                break;
            case 3:
                rgTabs.check(R.id.rbHelp);
                break;
            case 4:
                rgTabs.check(R.id.rbMine);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so catalog choices are received for the
        // activity's whole life.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the same mapping as init, letting an already running instance switch tabs when it
        // is started again.
        int tab = intent.getIntExtra(EXTRA_SHOW_TAB,-1);
        if (tab >= 0) {
            changeTab(tab);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_eyjb_main;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The back key always goes through backToMain and is consumed, so it never reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HJBUtils.backToMain(this);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Shows a dialog, queries with "-1" on the IO thread and posts the dialog dismissal to the UI
     * thread before parsing. cancelAble is true for pull-to-refresh, where a failure only shows a
     * message. It is false for the first load, where a failure also calls backToMain.
     */
    public void loadCatalog(final boolean cancelAble) {
        showLoading("正在加载", cancelAble);
        HJBUtils.getIoThread().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    final ResponseResult responseResult = DuobaoTradeApi.queryYyjbCatalogApi(EyjbMainActivity.this, "-1");
                    UiThreadExecutor.runTask(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActivityDestroyed()) {
                                finishLoding();
                            }
                        }
                    });
                    if (responseResult.getResultCode() == 0) {
                        String json = responseResult.getJsonData();
                        Logger.i("eyjbcatalog", json);
                        EyjbCatalogResponse catalogsTemp = null;
                        try {
                            // Parse errors are swallowed, leaving catalogsTemp null so the
                            // response falls into the message branch below.
                            catalogsTemp = (EyjbCatalogResponse) HJBUtils.gson.fromJson(json, new TypeToken<EyjbCatalogResponse>() {
                            }.getType());
                        } catch (Throwable e) {
                        }
                        final EyjbCatalogResponse catalogs = catalogsTemp;
                        if (catalogs != null && catalogs.catalogList != null && (!catalogs.catalogList.isEmpty())) {
                            // Orders by catalogId parsed as an int, so "10" sorts after "9",
                            // unlike string order. If an id does not parse, the comparison returns
                            // 0.
                            Collections.sort(catalogs.catalogList, new Comparator<EyjbCatalog>() {
                                @Override
                                public int compare(EyjbCatalog lhs, EyjbCatalog rhs) {
                                    int result = 0;
                                    try {
                                        int left = Integer.parseInt(lhs.getCatalogId());
                                        int right = Integer.parseInt(rhs.getCatalogId());
                                        result = (left > right) ? 1 : -1;
                                    } catch (Throwable tr) {

                                    }
                                    return result;
                                }
                            });
                            // The field assignment and the post both run on the UI thread. A
                            // subscriber reacting to the event therefore sees allCatalog already
                            // updated.
                            UiThreadExecutor.runTask(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isActivityDestroyed()) {
                                        allCatalog = catalogs.getCatalogList();
                                        EventBus.getDefault().post(new EventEyjbCatalogLoaded(catalogs.getCatalogList()));
                                    }
                                }
                            });

                        } else {
                            // A successful response with no usable list is handled the same as a
                            // failed one.
                            ShowMessageUtil.showMessage(EyjbMainActivity.this, responseResult);
                            if (!cancelAble) {
                                HJBUtils.backToMain(EyjbMainActivity.this);
                            }
                        }
                    } else {
                        ShowMessageUtil.showMessage(EyjbMainActivity.this, responseResult);
                        if (!cancelAble) {
                            HJBUtils.backToMain(EyjbMainActivity.this);
                        }
                    }
                } catch (Throwable tr) {
                    // Any exception from the request or the handling closes the dialog and shows a
                    // generic failure message.
                    UiThreadExecutor.runTask(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActivityDestroyed()) {
                                finishLoding();
                            }
                        }
                    });
                    ShowMessageUtil.showMessage(EyjbMainActivity.this, "获取分类失败");
                    if (!cancelAble) {
                        HJBUtils.backToMain(EyjbMainActivity.this);
                    }
                }

            }
        });
    }

    /**
     * A dialog still showing is dismissed first, so repeated loads never stack dialogs.
     */
    public void showLoading(String msg, boolean cancelAble) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void finishLoding() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // Clearing the field lets the next showLoading start fresh. When no dialog is showing,
        // this clearing is the only effect.
        progressDialog = null;
    }


    /**
     * Gson target for the catalog JSON, of which only catalogList is read.
     */
    private static class EyjbCatalogResponse {
        private List<EyjbCatalog> catalogList;

        public List<EyjbCatalog> getCatalogList() {
            return catalogList;
        }

        public void setCatalogList(List<EyjbCatalog> catalogList) {
            this.catalogList = catalogList;
        }
    }

    public List<EyjbCatalog> getAllCatalog() {
        return allCatalog;
    }

    private EyjbCatalog currentCatalog;
    /**
     * Lazily builds an all-products entry with an empty id while no catalog has been chosen. After
     * an event sets the field, that catalog is returned, and a null from an event brings the
     * default back.
     */
    public EyjbCatalog getCurrentCatalog() {
        if (currentCatalog == null) {
            currentCatalog = new EyjbCatalog();
            currentCatalog.setCatalogId("");
            currentCatalog.setCatalogDesc("全部商品");
            currentCatalog.setCatalogName("全部商品");
            currentCatalog.setCatalogLogo("");
        }
        return currentCatalog;
    }

    @Subscribe
    public void onCurrentCatalogChanged(EventEyjbCurrentCatalog catalog) {
        currentCatalog = catalog.getCatalog();
    }

}
