/*
 * Shows one user's entry in a single draw and lets a winner say where the prize should go.
 * onCreate reads the draw id, product name, image URL and participation count from the launching
 * intent and wires the listeners. Each onResume calls initData, which starts three independent
 * loads: the draw detail (loadData then fillViewWithData), the saved addresses (QueryAddress) and
 * the contact phone (QueryMobile). fillViewWithData picks the visible sections from the draw
 * status and the product type (0, 1 or 2). A winner then binds a checked address (BindAddress), a
 * typed account (BindAccount) or an account plus game region (bindDeliverInfo). The steps share
 * activityDetailResp, data, currentCheckAddrIndex, gameRegions and selectedGameRegion, and
 * EventBus events update the share button while the screen is alive.
 */
package com.yy.huanjubao.eyjb.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.common.hjbview.widget.ZAlertDialog;
import com.yy.huanjubao.event.eyjb.EventEyjbShareOrder;
import com.yy.huanjubao.eyjb.adapter.ArrayAdapter;
import com.yy.huanjubao.eyjb.adapter.EyjbNumberAdapter;
import com.yy.huanjubao.eyjb.adapter.IViewHandler;
import com.yy.huanjubao.eyjb.api.DuobaoAddressApi;
import com.yy.huanjubao.eyjb.api.DuobaoTradeApi;
import com.yy.huanjubao.eyjb.model.ActivityStatusEnum;
import com.yy.huanjubao.eyjb.model.DeliverInfo;
import com.yy.huanjubao.eyjb.model.EyjbActivityInfo;
import com.yy.huanjubao.eyjb.model.EyjbOrderInfo;
import com.yy.huanjubao.eyjb.model.EyjbProductDetailInfo;
import com.yy.huanjubao.eyjb.model.EyjbQueryActivityDetailResp;
import com.yy.huanjubao.eyjb.model.GameRegion;
import com.yy.huanjubao.eyjb.model.QueryGameRegionResp;
import com.yy.huanjubao.user.ui.AddressAddActivity;
import com.yy.huanjubao.util.AndroidUtils;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.OneKeyShareUtil;
import com.yy.huanjubao.util.ShowMessageUtil;
import com.yy.huanjubao.util.TimeUtil;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the share button addShareV; every other view gets its
 * own anonymous listener in onCreate.
 */
public class EyjbOrderDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static String LOG_TAG = "EyjbOrderDetailActivity";

    /**
     * Draw id taken from the "activityId" intent extra; it is sent with the detail, phone, bind
     * and calculation-rule requests.
     */
    private String activityId;
    /**
     * Assigned on the I/O thread by loadData after a response with code 0, and read afterwards on
     * the UI thread. It stays null until the first such load, so the handlers that read it
     * (bindRechargeAccount, tvAllNum, addShareV, eventShareOrder) assume a load has finished.
     */
    private EyjbQueryActivityDetailResp activityDetailResp;
    private ListView addresslistView;
    private View bindAddress;
    private View hasBindAddress;
    private View lladdressHasBind;
    private TextView tvaddressHasBind;
    private LinearLayout lladrress;
    private TextView tvPhone;
    private TextView tvChangePhone;
    private EditText edChangePhone;
    private ImageView ivProduct;
    private ImageView ivLotteryFunction;
    private TextView tvProductName;
    private TextView tvInvokeText;
    private View rladdAddress;
    private View rlLotteryFunction;
    /**
     * Rebuilt by every successful QueryAddress and bound to addresslistView; it reads and writes
     * the same row maps as data.
     */
    private EyjbOrderDetailAdapter addressAdapter;
    /**
     * Address rows built by QueryAddress. The adapter reads the keys "addrAll", "isSelected" and
     * "index", and BindAddress reads "addrNameComplete", "addrId" and "addrAll".
     */
    private List<Map<String, Object>> data;
    /**
     * -1 means no address is checked. Otherwise it holds the "index" value of the checked row, and
     * BindAddress also uses it as a position in data, so each row's "index" must equal its
     * position.
     */
    private int currentCheckAddrIndex = -1;
    /**
     * Alias of this, used inside the anonymous listeners and the AsyncTask inner classes as the
     * Context for dialogs, toasts and API calls.
     */
    private BaseFragmentActivity mActivity;
    /**
     * Logged-in user's account id as a string. It is compared as text with order account ids and
     * parsed to long for the winner check.
     */
    private String accountId;
    private View llRechargeAccount;
    private View bindRechargeAccount;
    private TextView hasBindAccount;
    private TextView tvResult;
    private View llaccountHasNotBind;
    private View llaccountHasBind;
    private View llaccountBindInfo;
    private TextView tvBindTips;
    private TextView tvaccountHasBind;
    private EditText edaccountHasNotBind;
    private View llDealNumber;
    private TextView tvDealNumber;
    private View llDealNick;
    private TextView tvDealNick;
    private View tvComeOn;
    /**
     * Parsed from the "invokedTimes" intent extra. It appears in tvInvokeText and in the detail
     * line of the number dialog.
     */
    private int invokedTimes = 0;
    /**
     * The single %s receives invokedTimes, e.g. 3 fills it as "3".
     */
    private static final String INVOKED_TEXT = "本期参与次数：%s次";
    private View ivProudctDetail;
    private View btnOrderDetailBack;
    private View tvAllNum;
    private View tvaddAddress;
    /**
     * Tagged entries for EyjbNumberAdapter: "time" plus a formatted order time starts a group,
     * "no" plus a number is one ticket, and "line" separates groups. initData replaces the list
     * before each reload, so fillViewWithData never appends to old entries.
     */
    private List<String> numList = new ArrayList<String>();
    /**
     * Kept so the region cell click in GameRegionAdapter can dismiss the picker, and so a second
     * tap on regionV closes the old dialog before opening a new one.
     */
    private ZAlertDialog alertDialog;
    private EditText regionV;
    /**
     * Regions for a game product (type 2), loaded only for a finished draw that has no receive
     * info yet; null when the region query returns no result.
     */
    private List<GameRegion> gameRegions;
    /**
     * Starts from the saved deliver info, or from a tap in the region picker. addDeliverInfo
     * requires it to be non-null before bindDeliverInfo sends it.
     */
    private GameRegion selectedGameRegion;
    private ImageButton btnShare;
    private LinearLayout llResult;
    private View tvLotteryFunction;
    private String productName;
    private String productImageUrl;
    private LinearLayout llContact;
    private View llDealRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view setup; onDestroy unregisters, so eventShareOrder is delivered
        // only while this screen exists.
        EventBus.getDefault().register(this);

        mActivity = this;
        Intent intent = getIntent();
        accountId = mHuanJuBaoApp.getLoginUser().getAccountId();
        activityId = intent.getStringExtra("activityId");
        productName = intent.getStringExtra("productName");
        // The launcher must pass invokedTimes as a decimal string extra; Integer.parseInt throws
        // on a missing or non-numeric value.
        invokedTimes = Integer.parseInt(intent.getStringExtra("invokedTimes"));
        productImageUrl = intent.getStringExtra("productImageUrl");

        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.a_eyjb_order_detail);
        addresslistView = (ListView) this.findViewById(R.id.addresslistView);
        bindAddress = findViewById(R.id.bindAddress);
        hasBindAddress = findViewById(R.id.hasBindAddress);
        lladdressHasBind = findViewById(R.id.lladdressHasBind);
        tvaddressHasBind = (TextView) findViewById(R.id.tvaddressHasBind);
        lladrress = (LinearLayout) findViewById(R.id.lladrress);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvChangePhone = (TextView) findViewById(R.id.tvChangePhone);
        edChangePhone = (EditText) findViewById(R.id.edChangePhone);
        tvProductName = (TextView) findViewById(R.id.tvProductName);
        tvInvokeText = (TextView) findViewById(R.id.tvInvokeText);
        ivProduct = (ImageView) findViewById(R.id.ivProduct);
        ivLotteryFunction = (ImageView) findViewById(R.id.ivLotteryFunction);
        rladdAddress = findViewById(R.id.rladdAddress);
        rlLotteryFunction = findViewById(R.id.rlLotteryFunction);
        regionV = (EditText) findViewById(R.id.regionV);
        llRechargeAccount = findViewById(R.id.llRechargeAccount);
        bindRechargeAccount = findViewById(R.id.bindRechargeAccount);
        hasBindAccount = (TextView) findViewById(R.id.hasBindAccount);
        llaccountHasBind = findViewById(R.id.llaccountHasBind);
        llaccountBindInfo = findViewById(R.id.llaccountBindInfo);
        tvBindTips = (TextView) findViewById(R.id.tvBindTips);
        tvaccountHasBind = (TextView) findViewById(R.id.tvaccountHasBind);
        edaccountHasNotBind = (EditText) findViewById(R.id.edaccountHasNotBind);
        llaccountHasNotBind = findViewById(R.id.llaccountHasNotBind);
        tvResult = (TextView) findViewById(R.id.tvResult1);
        llDealNumber = findViewById(R.id.llDealNumber);
        tvDealNumber = (TextView) findViewById(R.id.tvDealNumber);
        llDealNick = findViewById(R.id.llDealNick);
        tvDealNick = (TextView) findViewById(R.id.tvDealNick);
        llDealRes = findViewById(R.id.llDealRes);
        llContact = (LinearLayout) findViewById(R.id.llContact);
        llResult = (LinearLayout) findViewById(R.id.llResult);
        tvLotteryFunction = findViewById(R.id.tvLotteryFunction);
        tvComeOn = findViewById(R.id.tvComeOn);
        ivProudctDetail = findViewById(R.id.ivProudctDetail);
        btnOrderDetailBack = findViewById(R.id.btnOrderDetailBack);
        tvAllNum = findViewById(R.id.tvAllNum);
        tvaddAddress = findViewById(R.id.tvaddAddress);
        btnShare = (ImageButton) findViewById(R.id.btnShare);
        addShareV = findViewById(R.id.addShareV);
        shareBtnIconV = (ImageView) findViewById(R.id.shareBtnIconV);
        shareBtnTextV = (TextView) findViewById(R.id.shareBtnTextV);
        // The share button starts disabled. fillViewWithData or eventShareOrder enables it once
        // the user is known to be the winner.
        addShareV.setOnClickListener(this);
        addShareV.setEnabled(false);

        // Binding needs a checked row first (currentCheckAddrIndex >= 0), then a confirmation
        // dialog.
        bindAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentCheckAddrIndex < 0) {
                    Toast.makeText(mActivity, "请先选中地址信息", Toast.LENGTH_SHORT).show();
                }else {
                    Resources resources = mActivity.getResources();
                    String title = resources.getString(R.string.dialog_address_bind_title);
                    String msg = resources.getString(R.string.dialog_address_bind_content);
                    ZAlertDialog.Builder builder = new ZAlertDialog.Builder(mActivity)
                            .setTitle(title)
                            .setMessage(msg)
                            .setButtons("取消", "确定")
                            .setListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The dialog buttons are set as ("取消", "确定"), and only index
                                    // 1, the second label, counts as confirmation; any other index
                                    // just dismisses.
                                    if(i == 1) {
                                        // The progress shown here is dismissed in
                                        // BindAddress.onPostExecute on both success and failure.
                                        showProgress();
                                        new BindAddress().execute();
                                    }
                                    dialogInterface.dismiss();
                                }
                            });;
                    builder.build().show();
                }
            }
        });
        // Goes back to the main draw screen. FLAG_ACTIVITY_CLEAR_TOP drops the activities above an
        // existing EyjbMainActivity, and this one finishes either way.
        tvComeOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, EyjbMainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                mActivity.finish();
            }
        });

        regionV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one picker is open at a time: the previous dialog is closed before a new
                // one is built over the current gameRegions list.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                alertDialog = new ZAlertDialog.Builder(EyjbOrderDetailActivity.this)
                        .setTitle("请选择区服")
                        .setAdapter(new GameRegionAdapter(mActivity, gameRegions))
                        .build()
                        .show();
            }
        });
        // Opens the product detail for the same draw id, passed in a Bundle.
        ivProudctDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundleP = new Bundle();
                bundleP.putString("activityId", activityId);
                Intent i = new Intent(mActivity, EyjbProductDetailActivity.class);
                i.putExtras(bundleP);
                startActivity(i);

            };
        });

        btnOrderDetailBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        // Three cases. For a game product (type 2) the confirmation leads to addDeliverInfo, which
        // checks the account and region itself. For other types the account text must not be
        // blank, and then BindAccount sends it.
        bindRechargeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityDetailResp.getProductDetailInfo().getProductType() == 2L) {
                    Resources resources = mActivity.getResources();
                    String title = resources.getString(R.string.dialog_address_bind_title);
                    String msg = resources.getString(R.string.dialog_address_bind_content);
                    ZAlertDialog.Builder builder = new ZAlertDialog.Builder(mActivity)
                            .setTitle(title)
                            .setMessage(msg)
                            .setButtons("取消", "确定")
                            .setListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if(i == 1) {
                                        addDeliverInfo();
                                    }
                                    dialogInterface.dismiss();
                                }
                            });;
                    builder.build().show();
                } else if (edaccountHasNotBind.getText().toString() == null || edaccountHasNotBind.getText().toString().trim().equals("")) {
                    Toast.makeText(mActivity, "请先填写账号信息", Toast.LENGTH_SHORT).show();
                } else {
                    Resources resources = mActivity.getResources();
                    String title = resources.getString(R.string.dialog_address_bind_title);
                    String msg = resources.getString(R.string.dialog_address_bind_content);
                    ZAlertDialog.Builder builder = new ZAlertDialog.Builder(mActivity)
                            .setTitle(title)
                            .setMessage(msg)
                            .setButtons("取消", "确定")
                            .setListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if(i == 1) {
                                        showProgress();
                                        // The progress shown just above is dismissed in
                                        // BindAccount.onPostExecute.
                                        new BindAccount().execute(edaccountHasNotBind.getText().toString());
                                    }
                                    dialogInterface.dismiss();
                                }
                            });;
                    builder.build().show();
                }
            }
        });
        // Information dialog about how the winning number is calculated; every button only
        // dismisses it.
        ivLotteryFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Resources resources = mActivity.getResources();
                String title = resources.getString(R.string.dialog_lottery_function_title);
                String msg = resources.getString(R.string.dialog_lottery_function_content);
                ZAlertDialog.Builder builder = new ZAlertDialog.Builder(mActivity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setButtons("取消", "确定")
                        .setListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setDetail("注:如果当期商品总参与人数不足 50 ,则以全部参与用户的参与时间总和计算");;
                builder.build().show();
            }
        });
        // Opens the add-address screen for this account. When the user returns, onResume reloads
        // the address list through initData.
        tvaddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, AddressAddActivity.class);
                i.putExtra("accountId", accountId);
                startActivity(i);
            }
        });
        // Opens the calculation-rule screen for this draw.
        tvLotteryFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, EyjbCalcRuleActivity.class);
                i.putExtra("activityId", activityId);
                startActivity(i);
            }
        });
        // Works as a two-state toggle. The first tap switches to edit mode and asks for the soft
        // keyboard. Later taps send the field's text through EditMobile. Only a successful
        // EditMobile sets phoneChangeActive back to false, so after a failure the next tap sends
        // again.
        tvChangePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneChangeActive) {
                    showProgress();
                    new EditMobile().execute(edChangePhone.getText().toString());
                } else {
                    phoneChangeActive = true;
                    tvChangePhone.setText("保存");
                    tvPhone.setVisibility(View.GONE);
                    edChangePhone.setVisibility(View.VISIBLE);
                    // Puts the cursor after the existing number so the user can edit it in place.
                    edChangePhone.setSelection(edChangePhone.getText().length());
                    edChangePhone.requestFocus();
                    mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            }
        });
        tvAllNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rule type 1 leaves out the total ticket count (totalQuantity null). Other rule
                // types, or a missing rule, show quantity as well.
                if (activityDetailResp.getRuleInfo() != null && activityDetailResp.getRuleInfo().getRuleType() == 1) {
                    showAlertDialog(numList, null, invokedTimes);
                } else {
                    showAlertDialog(numList, String.valueOf(quantity), invokedTimes);
                }
            }
        });
        // Shares through OneKeyShareUtil; the displayed product name is appended to the share
        // title and productImageUrl is used as the image.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneKeyShareUtil.showShare(EyjbOrderDetailActivity.this, "就是我中的！1元就中了，快来膜拜一下！", "http://pay.example/share/share.jsp", "我是聚宝帝，1元就中了"+tvProductName.getText(), productImageUrl);
            }
        });
    }

    /**
     * True while tvChangePhone works as the save button and the edit field is shown.
     */
    private boolean phoneChangeActive = false;
    private ImageView shareBtnIconV;
    private TextView shareBtnTextV;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate. Returning from the add-address
        // or product screens therefore reloads the detail, the addresses and the phone.
        initData();
    }

    /**
     * Resets numList and the address selection before reloading. fillViewWithData appends to
     * numList, and a fresh address list has nothing checked.
     */
    private void initData() {
        numList = new ArrayList<String>();
        currentCheckAddrIndex = -1;
        // The product name is shortened to fit 26 by HJBStringUtils.fitLengthDisplay before
        // display.
        tvProductName.setText(HJBStringUtils.fitLengthDisplay(productName, 26));
        ImageLoader.getInstance().displayImage(productImageUrl, ivProduct);
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edChangePhone, InputMethodManager.SHOW_IMPLICIT);
        // The three loads below run without any order between them, each updating its own views
        // when it finishes.
        loadData();
        new QueryAddress().execute();
        new QueryMobile().execute();
    }

    /**
     * Total tickets of the draw, copied in fillViewWithData and shown in the number dialog when
     * the rule type is not 1.
     */
    private int quantity;
    /**
     * Share or show-order entry, enabled only for the winner. showId decides whether a click
     * creates a show-order or views the existing one.
     */
    private View addShareV;

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.addShareV: {
                try {
                    // A showId of 0 or less means no show-order exists yet, so the create screen
                    // opens. Otherwise the main screen opens with ShowTab 2.
                    if(activityDetailResp.getActivityInfo().getShowId() <= 0) {
                        Intent intent = new Intent(this, EyjbAddShareActivity.class);
                        List<EyjbOrderInfo> orderInfos = activityDetailResp.getOrderInfoList();
                        EyjbOrderInfo self = null;
                        // The user's own order is found by comparing each order's numeric account
                        // id with the parsed login id; its nickname and logo go to the share
                        // screen.
                        long id = Long.parseLong(mHuanJuBaoApp.getLoginUser().getAccountId());
                        for (EyjbOrderInfo o : orderInfos) {
                            if (id == o.getAccountId()) {
                                self = o;
                                break;
                            }
                        }
                        intent.putExtra("UserNickname", self.getYyNickName());
                        intent.putExtra("ProductName", activityDetailResp.getProductDetailInfo().getProductTitle());
                        intent.putExtra("UserLogo", self.getUserLogo());
                        intent.putExtra("ActivityId", activityDetailResp.getActivityInfo().getActivityId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, EyjbMainActivity.class);
                        intent.putExtra("ShowTab", 2);
                        startActivity(intent);
                    }
                }catch (Throwable t) {

                }
            }
                break;
        }
    }

    /**
     * The progress shown here is dismissed on the UI thread by whichever callback runs. A response
     * code of 0 counts as success; any other code shows the server message.
     */
    private void loadData() {
        showProgress();
        HJBUtils.getIoThread().execute(new Runnable() {
            @Override
            public void run() {
                final BaseReturn<EyjbQueryActivityDetailResp> detailData = DuobaoTradeApi.queryactivityDetail(mActivity, activityId);
                if(detailData.getCode()==0) {
                    EyjbQueryActivityDetailResp resp = detailData.getResult();
                    // Assigned on the I/O thread before the UI task is posted, so fillViewWithData
                    // sees the new response.
                    activityDetailResp = resp;
                    long productType = resp.getProductDetailInfo().getProductType();

                    BaseReturn<QueryGameRegionResp> gameRegionRsp = null;
                    BaseReturn<DeliverInfo> deliverInfo = null;
                    // The status number is cast to int and mapped to an enum; an unknown value
                    // gives null here, and fillViewWithData handles that case.
                    ActivityStatusEnum status = ActivityStatusEnum.getByValue((int) resp.getActivityInfo().getStatus());
                    String temp = null;
                    // Regions and saved deliver info matter only when a finished draw has no
                    // receive info yet and the product is a game (type 2). In every other case
                    // both stay unqueried.
                    if (status == ActivityStatusEnum.DONE_STATUS && HJBStringUtils.isEmpty(resp.getActivityInfo().getVirtualRecvInfo())) {
                        if (productType == 2L) {
                            gameRegionRsp = DuobaoTradeApi.queryGameRegion(EyjbOrderDetailActivity.this, resp.getProductDetailInfo().getProductId());
                            gameRegions = gameRegionRsp.getResult() == null ? null : gameRegionRsp.getResult().getRegions();
                            deliverInfo = DuobaoTradeApi.queryDeliverInfo(mActivity, resp.getProductDetailInfo().getProductId());
                            // The saved region and account are taken only when the deliver info
                            // call returns code 0 with a non-null result; otherwise
                            // selectedGameRegion keeps its previous value.
                            if (deliverInfo.getCode() == 0 && deliverInfo.getResult() != null) {
                                selectedGameRegion = deliverInfo.getResult().getRegion();
                                temp = deliverInfo.getResult().getAccount();
                            }
                        }
                    }
                    // A final copy so the UI Runnable can capture the account found on the I/O
                    // thread.
                    final String account = temp;
                    UiThreadExecutor.runTask(new Runnable() {
                        @Override
                        public void run() {
                            // Skips all view work when the activity was destroyed while the
                            // request ran.
                            if (!isActivityDestroyed()) {
                                dismissProgress();
                                fillViewWithData();
                                // Pre-fills the account field with the saved account, so a game
                                // winner only has to confirm it.
                                if (!HJBStringUtils.isEmpty(account)) {
                                    edaccountHasNotBind.setText(account);
                                }
                            }
                        }
                    });
                }else{
                    UiThreadExecutor.runTask(new Runnable() {
                        @Override
                        public void run() {
                            if(!isActivityDestroyed()) {
                                dismissProgress();
                                ShowMessageUtil.showMessage(EyjbOrderDetailActivity.this, detailData);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Everything runs inside a catch of Throwable that shows a parse-failure toast, so a missing
     * part of the response stops the fill partway through.
     */
    private void fillViewWithData() {
        try {
            EyjbActivityInfo activityInfo = activityDetailResp.getActivityInfo();
            EyjbProductDetailInfo productDetailInfo = activityDetailResp.getProductDetailInfo();
            List<EyjbOrderInfo> orderInfoList = activityDetailResp.getOrderInfoList();
            long productType = productDetailInfo.getProductType();
            long status = activityInfo.getStatus();
            String productTitle = productDetailInfo.getProductTitle();
            long dealNumber = activityInfo.getDealNumber();
            long dealAccountId = activityInfo.getDealAccountId();
            long deliverAddrId = activityInfo.getDeliverAddrId();
            String dealAccountNickName = activityInfo.getDealAccountNickName();
            String virtualRecvInfo = activityInfo.getVirtualRecvInfo();
            // The total is cast from long to int for later display in the number dialog.
            quantity = (int) activityInfo.getQuantity();
            // Example: the user's orders hold [11, 12] and [15], and a third order holds no
            // numbers. numList becomes ["time…", "no11", "no12", "line", "time…", "no15", "line"],
            // and the last "line" is removed below. The empty order is skipped completely.
            for (EyjbOrderInfo orderInfo : orderInfoList) {
                // Order account ids are compared as decimal text against the login id string,
                // ignoring case.
                if (String.valueOf(orderInfo.getAccountId()).equalsIgnoreCase(accountId)) {
                    List<Long> numl = orderInfo.getNumberList();
                    if (numl.size() != 0) {
                        Long orderTime = orderInfo.getOrderTime();
                        numList.add("time" + TimeUtil.getTimestampString(orderTime));
                        for (Long n : numl) {
                            numList.add("no" + String.valueOf(n));
                        }
                        numList.add("line");
                    }
                }
            }
            // drop the trailing separator
            if (!numList.isEmpty()) {
                numList.remove(numList.size() - 1);
            }
            tvInvokeText.setText(String.format(INVOKED_TEXT, invokedTimes));
            Log.i(LOG_TAG, " productDetailInfo " + productDetailInfo.toString());
            ActivityStatusEnum statusEnum = ActivityStatusEnum.getByValue((int) status);
            // For a status outside the enum, a toast appears and the views keep their layout
            // defaults.
            if (statusEnum == null) {
                Toast.makeText(mActivity, "未知活动状态", Toast.LENGTH_SHORT).show();
                return;
            }
            switch (statusEnum) {
                // Draw not started: only the lottery-function row is hidden.
                case INIT_STATUS:
                    rlLotteryFunction.setVisibility(View.GONE);
                    break;
                case DONE_STATUS:
                    llDealNumber.setVisibility(View.VISIBLE);
                    tvDealNumber.setText(String.valueOf(dealNumber));
                    // The user won when the draw's winner id equals the parsed login id.
                    if (dealAccountId == Long.parseLong(accountId)) {
                        tvResult.setText("恭喜！聚宝成功！");
                        // The share button is enabled in both cases. Only an existing show-order
                        // (showId > 0) changes its label to the view-show-order text.
                        if(activityInfo.getShowId() <= 0) {
                            addShareV.setEnabled(true);
                            shareBtnIconV.setImageResource(R.drawable.yyjb_share_1);
                            shareBtnTextV.setTextColor(getResources().getColor(R.color.text_black));
                        }else {
                            addShareV.setEnabled(true);
                            shareBtnIconV.setImageResource(R.drawable.yyjb_share_1);
                            shareBtnTextV.setTextColor(getResources().getColor(R.color.text_black));
                            shareBtnTextV.setText("查看晒单");
                        }
                        tvResult.setTextColor(getResources().getColor(R.color.hjb_red));
                        // Type 0 is a recharge product, which needs no region. With no receive
                        // info yet, a title accepted by isYbProduct switches straight to the bound
                        // state with a fixed recharge tip, and other titles keep the input row.
                        // With receive info, that text is shown as the bound account.
                        if (productType == 0L) {
                            llRechargeAccount.setVisibility(View.VISIBLE);
                            regionV.setVisibility(View.GONE);
                            if(virtualRecvInfo==null||virtualRecvInfo.trim().equals("")){
                                if(HJBStringUtils.isYbProduct(productTitle)){
                                    bindRechargeAccount.setVisibility(View.GONE);
                                    hasBindAccount.setVisibility(View.VISIBLE);
                                    llaccountHasNotBind.setVisibility(View.GONE);
                                    llaccountHasBind.setVisibility(View.VISIBLE);
                                    tvBindTips.setText("8个工作日内充值到您的YY账号");
                                    llaccountBindInfo.setVisibility(View.GONE);
                                    regionV.setVisibility(View.GONE);
                                }
                            } else {
                                bindRechargeAccount.setVisibility(View.GONE);
                                hasBindAccount.setVisibility(View.VISIBLE);
                                llaccountHasNotBind.setVisibility(View.GONE);
                                llaccountHasBind.setVisibility(View.VISIBLE);
                                tvaccountHasBind.setText(virtualRecvInfo);
                            }
                        } else if (productType == 1L) {
                            lladrress.setVisibility(View.VISIBLE);
                            if (deliverAddrId > 0) {
                                bindAddress.setVisibility(View.GONE);
                                hasBindAddress.setVisibility(View.VISIBLE);
                                addresslistView.setVisibility(View.GONE);
                                lladdressHasBind.setVisibility(View.VISIBLE);
                                tvaddressHasBind.setText(virtualRecvInfo);
                            }
                        } else if (productType == 2L) {/*游戏*/
                            llRechargeAccount.setVisibility(View.VISIBLE);
                            if (virtualRecvInfo == null || virtualRecvInfo.trim().equals("")) {
                                if (gameRegions != null && !gameRegions.isEmpty()) {
                                    regionV.setVisibility(View.VISIBLE);
                                } else {
                                    regionV.setVisibility(View.GONE);
                                }

                                if (selectedGameRegion != null) {
                                    regionV.setText(selectedGameRegion.getName());
                                }
                            } else {
                                bindRechargeAccount.setVisibility(View.GONE);
                                hasBindAccount.setVisibility(View.VISIBLE);
                                llaccountHasNotBind.setVisibility(View.GONE);
                                llaccountHasBind.setVisibility(View.VISIBLE);

                                StringBuilder className = new StringBuilder();
                                try {
                                    // Reads the JSON written by bindDeliverInfo. Example:
                                    // {"account":"abc","regionName":"S1"} shows "abc (S1)", and a
                                    // missing regionName shows just "abc".
                                    JsonObject object = HJBUtils.gson.fromJson(virtualRecvInfo, JsonObject.class);
                                    if (null != object) {
                                        JsonElement account = object.get("account");
                                        if (null != account && null != account.getAsString()) {
                                            className.append(account.getAsString());
                                        }
                                        JsonElement region = object.get("regionName");
                                        if (null != region && null != region.getAsString()) {
                                            className.append(" (").append(region.getAsString()).append(")");
                                        }
                                    }
                                } catch (Throwable t) {

                                }

                                tvaccountHasBind.setText(className.toString());
                            }
                        }
                    } else {
                        // A losing user sees the loss text and the winner's nickname.
                        tvResult.setText("很抱歉，聚宝失利");
                        tvResult.setTextColor(getResources().getColor(R.color.hjb_plain_text));
                        llDealNick.setVisibility(View.VISIBLE);

                        Log.i(LOG_TAG, "dealAccountNickName " + dealAccountNickName);
                        tvDealNick.setText(dealAccountNickName);
                    }
                    break;
                // Running and waiting look the same on screen: a green "not yet drawn" text with
                // the lottery-function row hidden.
                case RUNNING_STATUS:
                    tvResult.setText("未揭晓 待开奖");
                    tvResult.setTextColor(getResources().getColor(R.color.text_green));
                    rlLotteryFunction.setVisibility(View.GONE);
                    break;
                case WAITING_SATUS:
                    tvResult.setText("未揭晓 待开奖");
                    tvResult.setTextColor(getResources().getColor(R.color.text_green));
                    rlLotteryFunction.setVisibility(View.GONE);
                    break;
                // A closed draw hides the contact section and shows the refund message.
                case CLOSE_STATUS:
                    llContact.setVisibility(View.GONE);
                    tvResult.setText("因为参与人数不足，超过限期无法开奖，已退款至您欢聚宝余额，请参与其他活动");
                    tvResult.setTextColor(getResources().getColor(R.color.hjb_plain_text));
                    rlLotteryFunction.setVisibility(View.GONE);
                    break;
            }

        }catch (Throwable t) {
            Toast.makeText(mActivity, "返回数据解析失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes two server calls on the I/O thread. addDeliverInfo saves the account and region for
     * the product. On success, DuobaoAddressApi.bind records a JSON string with productType,
     * regionName, account and regionId for this draw. A bind failure is copied into ret, so one UI
     * path reports either error. selectedGameRegion is read when the Runnable runs and must be
     * non-null, which addDeliverInfo checks before calling.
     */
    private void bindDeliverInfo(final String account) {
        HJBUtils.getIoThread().execute(new Runnable() {
            @Override
            public void run() {
                long productId = activityDetailResp.getProductDetailInfo().getProductId();
                long productType = activityDetailResp.getProductDetailInfo().getProductType();
                final BaseReturn<Object> ret = DuobaoTradeApi.addDeliverInfo(mActivity, productId, productType, account, selectedGameRegion);
                if (ret.getCode() == 0) {
                    Map<String, String> address = new HashMap<>(4);
                    address.put("productType", String.valueOf(activityDetailResp.getProductDetailInfo().getProductType()));
                    address.put("regionName", selectedGameRegion.getName());
                    address.put("account", account);
                    address.put("regionId", String.valueOf(selectedGameRegion.getId()));
                    // The keys "account" and "regionName" in this JSON are the ones
                    // fillViewWithData parses from virtualRecvInfo on later loads.
                    String str = HJBUtils.gson.toJson(address);
                    ResponseResult result = DuobaoAddressApi.bind(mActivity, null, activityId, str, accountId);
                    if (result.getResultCode() != 0) {
                        ret.setCode(result.getResultCode());
                        ret.setMsg(result.getMsg());
                    }
                }

                UiThreadExecutor.runTask(new Runnable() {
                    @Override
                    public void run() {
                        // The progress is dismissed before the destroyed check; only the view
                        // updates are skipped for a destroyed screen.
                        dismissProgress();
                        if (!isActivityDestroyed()) {
                            if (ret.getCode() != 0) {
                                ShowMessageUtil.showMessage(mActivity, ret);
                            } else {
                                bindRechargeAccount.setVisibility(View.INVISIBLE);
                                bindRechargeAccount.setVisibility(View.GONE);
                                hasBindAccount.setVisibility(View.VISIBLE);
                                llaccountHasNotBind.setVisibility(View.GONE);
                                llaccountHasBind.setVisibility(View.VISIBLE);
                                // Shows the bound state right away from the local values, without
                                // waiting for a reload.
                                tvaccountHasBind.setText(account + "(" + selectedGameRegion.getName() + ")");
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Checks that the account text is not empty (untrimmed) and that a region is chosen before
     * showing progress. bindDeliverInfo's UI callback dismisses that progress.
     */
    private void addDeliverInfo() {
        if (edaccountHasNotBind.getText().toString().isEmpty()) {
            ShowMessageUtil.showMessage(this, "请输入账号");
        } else if (selectedGameRegion == null) {
            ShowMessageUtil.showMessage(this, "请选择区服");
        } else {
            showProgress();
            bindDeliverInfo(edaccountHasNotBind.getText().toString());
        }
    }

    /**
     * Lists the user's numbers from numList in a dialog. Example: totalQuantity "100" with
     * numberCount 3 gives the detail "共100个宝号，本期参与3次". A null totalQuantity gives only the
     * participation part. Every button just dismisses the dialog.
     */
    private void showAlertDialog(List<String> showList, String totalQuantity, int numberCount) {
        if(this != null) {
            EyjbNumberAdapter adapter = new EyjbNumberAdapter(showList);
            String detail;
            if (totalQuantity != null) {
                detail = "共" + totalQuantity + "个宝号，本期参与" + numberCount + "次";
            } else {
                detail = "本期参与" + numberCount + "次";
            }
            ZAlertDialog.Builder builder = new ZAlertDialog.Builder(this)
                    .setAdapter(adapter).setDetail(detail).setTitle("我的所有宝号").setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setButtons("取消", "确定");

            builder.build().show();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no event reaches a destroyed screen. An exception from dismissing
        // progress is ignored, so super.onDestroy still runs.
        EventBus.getDefault().unregister(this);
        try {
            dismissProgress();
        }catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. It compares the event's draw id with the loaded one and needs
     * activityDetailResp to be loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventShareOrder(EventEyjbShareOrder shareOrder) {
        if(shareOrder.getActivityId() == activityDetailResp.getActivityInfo().getActivityId()) {
            addShareV.setEnabled(true);
            // Any positive showId makes onClick take the view-existing branch. 1000 is above 0, so
            // a later click opens the main screen with ShowTab 2 instead of the create screen.
            activityDetailResp.getActivityInfo().setShowId(1000L);
            shareBtnIconV.setImageResource(R.drawable.yyjb_share_1);
            shareBtnTextV.setTextColor(getResources().getColor(R.color.text_black));
            shareBtnTextV.setText("查看晒单");
        }
    }

    /**
     * Sends params[0] as the new mobile for this draw.
     */
    public class EditMobile extends AsyncTask<String, Void, ResponseResult> {

        @Override
        protected ResponseResult doInBackground(String... params) {
            ResponseResult res = DuobaoTradeApi.editMobile(mActivity, activityId, params[0]);
            return res;
        }

        @Override
        protected void onPostExecute(ResponseResult res) {
            dismissProgress();
            Log.i(LOG_TAG, "change mobile :" + res.toString());
            // Success needs code 0 and non-null JSON data. The saved number is copied to the label
            // and the view returns to display mode. On failure the edit field stays open for
            // another try.
            if (res.getResultCode() == 0 && res.getJsonData() != null) {
                Toast.makeText(mActivity, "修改手机成功", Toast.LENGTH_SHORT).show();
                tvPhone.setText(edChangePhone.getText().toString());
                phoneChangeActive = false;
                tvChangePhone.setText("修改");
                tvPhone.setVisibility(View.VISIBLE);
                edChangePhone.setVisibility(View.GONE);
            } else {
                Toast.makeText(mActivity, "修改手机失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the contact mobile for this draw into both the label and the edit field, so edit mode
     * starts from the current number. No progress is shown for this load.
     */
    public class QueryMobile extends AsyncTask<Void, Void, ResponseResult> {

        @Override
        protected ResponseResult doInBackground(Void... params) {
            ResponseResult res = DuobaoTradeApi.queryMobile(mActivity, activityId);
            return res;
        }

        @Override
        protected void onPostExecute(ResponseResult res) {
            if (res.getResultCode() == 0 && res.getJsonData() != null) {
                Log.i(LOG_TAG, "phone num :" + res.toString());
                tvPhone.setText(res.getJsonData());
                edChangePhone.setText(res.getJsonData());
            } else {
                Toast.makeText(mActivity, "获取手机号失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds a typed account string with a null address id. On success the same text is shown as
     * the bound account.
     */
    public class BindAccount extends AsyncTask<String, Void, ResponseResult> {

        @Override
        protected ResponseResult doInBackground(String... params) {
            String account = params[0];
            ResponseResult res = DuobaoAddressApi.bind(mActivity, null, activityId, account, accountId);
            return res;
        }

        @Override
        protected void onPostExecute(ResponseResult res) {
            dismissProgress();
            if (res.getResultCode() == 0 && res.getJsonData() != null) {
                bindRechargeAccount.setVisibility(View.GONE);
                hasBindAccount.setVisibility(View.VISIBLE);
                llaccountHasNotBind.setVisibility(View.GONE);
                llaccountHasBind.setVisibility(View.VISIBLE);
                tvaccountHasBind.setText(edaccountHasNotBind.getText().toString());
            } else {
                Log.i(LOG_TAG, "bind adrr error " + res.toString());
                Toast.makeText(mActivity, "提交账号失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the checked row when the background work runs. The row's "addrNameComplete" is sent as
     * the address text and "addrId" as its id, and onPostExecute displays the row's "addrAll" from
     * the same index.
     */
    public class BindAddress extends AsyncTask<Void, Void, ResponseResult> {

        @Override
        protected ResponseResult doInBackground(Void... params) {
            String address = data.get(currentCheckAddrIndex).get("addrNameComplete").toString();
            String addrId = data.get(currentCheckAddrIndex).get("addrId").toString();
            ResponseResult res = DuobaoAddressApi.bind(mActivity, addrId, activityId, address, accountId);
            return res;
        }

        @Override
        protected void onPostExecute(ResponseResult res) {
            dismissProgress();
            if (res.getResultCode() == 0 && res.getJsonData() != null) {
                bindAddress.setVisibility(View.GONE);
                hasBindAddress.setVisibility(View.VISIBLE);
                addresslistView.setVisibility(View.GONE);
                lladdressHasBind.setVisibility(View.VISIBLE);
                tvaddressHasBind.setText((String) data.get(currentCheckAddrIndex).get("addrAll"));
            } else {
                Log.i(LOG_TAG, "bind adrr error " + res.toString());
                Toast.makeText(mActivity, "绑定地址失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the user's addresses and rebuilds data and the adapter. The 1 passed to query is sent
     * as given.
     */
    public class QueryAddress extends AsyncTask<Void, Void, ResponseResult> {

        @Override
        protected ResponseResult doInBackground(Void... params) {
            ResponseResult res = DuobaoAddressApi.query(mActivity, 1);
            return res;
        }

        @Override
        protected void onPostExecute(ResponseResult res) {
            if (res.getResultCode() == 0 && res.getJsonData() != null) {
                Log.i(LOG_TAG, "QueryAddress json " + res.getJsonData());
                List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>();
                try {
                    JSONObject jsonObject = new JSONObject(res.getJsonData());
                    Log.i(LOG_TAG, "QueryAddress parsed json " + jsonObject.toString());
                    // The loop runs "count" times over "addressInfoList", so the server's count
                    // must not exceed the array length; a shortfall raises JSONException and ends
                    // in the error toast.
                    int count = jsonObject.getInt("count");
                    JSONArray array = jsonObject.getJSONArray("addressInfoList");
                    for (int index =0; index < count; index++) {
                        JSONObject jo = (JSONObject)array.get(index);
                        Log.i(LOG_TAG, "QueryAddress item " + jo.toString());
                        // toMap receives the loop index, which the adapter later compares with
                        // each row's position.
                        rows.add(DuobaoAddressApi.toMap(jo, index));
                    }
                } catch (JSONException e) {
                    Log.i(LOG_TAG, "QueryAddress parse json error"+e.getMessage());
                    Toast.makeText(mActivity, "获取地址失败", Toast.LENGTH_SHORT).show();
                    // On a parse error the previous data and adapter stay as they were.
                    return;
                }
                data = rows;

                // With no addresses, the add-address prompt replaces the list.
                if(data.size()==0){
                    rladdAddress.setVisibility(View.VISIBLE);
                    addresslistView.setVisibility(View.GONE);
                } else {
                    rladdAddress.setVisibility(View.GONE);
                    // The list is shown only if no bound address is displayed. What appears
                    // therefore depends on whether fillViewWithData has already run.
                    if (lladdressHasBind.getVisibility() != View.VISIBLE) {
                        addresslistView.setVisibility(View.VISIBLE);
                    }
                }
                // "addrAll" is bound to the address text and "isSelected" to the checkbox of each
                // address_check_item row.
                addressAdapter = new EyjbOrderDetailAdapter(mActivity, data,
                        R.layout.address_check_item, new String[] {"addrAll","isSelected"}, new int[] {R.id.addressUserAddress,R.id.addressCheck});
                addresslistView.setAdapter(addressAdapter);
                addresslistView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                // Disallow ScrollView to intercept touch events.
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                // Allow ScrollView to intercept touch events.
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        // Handle ListView touch events.
                        v.onTouchEvent(event);
                        // Returning true marks every event as handled after it has been passed to
                        // the ListView by hand.
                        return true;
                    }
                });

            } else {
                Toast.makeText(mActivity, "获取地址失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * SimpleAdapter that keeps at most one address checked and mirrors the choice in
     * currentCheckAddrIndex.
     */
    public class EyjbOrderDetailAdapter extends SimpleAdapter {
        public EyjbOrderDetailAdapter(Context context,
                                      List<? extends Map<String, ?>> data, int resource, String[] from,
                                      int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Clears the recycled checkbox's old listener before binding. Otherwise setting the
            // new row's checked state would run the listener of the row this view showed before.
            if (convertView != null) {
                ((CheckBox) convertView.findViewById(R.id.addressCheck)).setOnCheckedChangeListener(null);
            }
            View view = super.getView(position,convertView,parent);
            CheckBox cb = (CheckBox)view.findViewById(R.id.addressCheck);
            final Integer p = Integer.valueOf(position);
            if(data.get(position)!=null&&data.get(position).get("isSelected")!=null){
                // Sets the checkbox from the row's "isSelected" flag when one is present.
                cb.setChecked((Boolean) data.get(position).get("isSelected"));
            }
            Log.i(LOG_TAG, "postion " + p + "check state " + data.get(position).get("isSelected"));
            // single selection: checking one address unchecks the others
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Example with rows 0 to 2: checking row 2 sets rows 0 and 1 to false and row
                    // 2 to true, with currentCheckAddrIndex 2. Unchecking row 2 sets it false and
                    // the index back to -1. notifyDataSetChanged redraws the rows from the maps.
                    if (isChecked) {
                        for (Map<String, Object> map : data) {
                            // Integer.equals matches only when the row's "index" value is an
                            // Integer with the same number as this position.
                            if (!p.equals(map.get("index"))) {
                                map.put("isSelected", false);
                            } else {
                                currentCheckAddrIndex = (Integer)map.get("index");
                                map.put("isSelected", true);
                            }
                        }
                    } else {
                        data.get(p).put("isSelected", false);
                        currentCheckAddrIndex = -1;
                    }
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    /**
     * Region picker adapter built on the project's own ArrayAdapter. Each cell uses
     * game_region_cell and gets one ViewHandle, which binds a region and handles its tap.
     */
    private class GameRegionAdapter extends ArrayAdapter<GameRegion> {

        public GameRegionAdapter(Context context) {
            super(context);
        }

        public GameRegionAdapter(Context context, List<GameRegion> items) {
            super(context, items);
        }

        @Override
        protected int getLayoutId(int type) {
            return R.layout.game_region_cell;
        }

        @Override
        protected IViewHandler<GameRegion> createViewHandler() {
            return new ViewHandle();
        }

        private class ViewHandle implements IViewHandler<GameRegion>, View.OnClickListener {

            /**
             * The region this cell shows, replaced by each showData call and used by onClick.
             */
            GameRegion data;
            private LinearLayout gameRegionV;
            private TextView gameRegionNameV;

            @Override
            public void initViewHandler(Context context, View view) {
                gameRegionV = (LinearLayout) view.findViewById(R.id.gameRegionV);
                gameRegionNameV = (TextView) view.findViewById(R.id.gameRegionNameV);

                view.setOnClickListener(this);
            }

            /**
             * A tap closes the picker, makes this cell's region the selection and writes its name
             * into regionV; nothing is sent until the bind is confirmed.
             */
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                selectedGameRegion = data;
                regionV.setText(data.getName());
            }

            @Override
            public void showData(GameRegion data) {
                this.data = data;
                gameRegionNameV.setText(data.getName());
                // Comparison by reference: only the object stored in selectedGameRegion gets the
                // selected mark, not an equal copy.
                if (data == selectedGameRegion) {
                    Drawable drawable = AndroidUtils.getDrawable(mActivity, R.drawable.selected_flag);
                    // setCompoundDrawables uses the drawable's bounds as given, so they are set to
                    // its minimum size first, or nothing would be drawn.
                    drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    gameRegionNameV.setCompoundDrawables(null, null, drawable, null);
                } else {
                    gameRegionNameV.setCompoundDrawables(null, null, null, null);
                }
            }
        }
    }
}
