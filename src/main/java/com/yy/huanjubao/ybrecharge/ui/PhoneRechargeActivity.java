/*
 * Lets the user top up phone credit for their own bound mobile or for a number they type. A
 * background lookup of the bound mobile fills the number field; each new valid number triggers a
 * discount query whose price list is shown as radio options, largest face value first. Until such
 * a query succeeds, a default 30/50/100 list without selling prices is shown. productPriceList,
 * the radio group and isNumSupported are shared between the queries and the Next button, which
 * hands the chosen option to the cashier screen.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseTradeActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.advertisement.AdExecutor;
import com.yy.huanjubao.common.advertisement.AdModel;
import com.yy.huanjubao.common.hjbview.MultiLineRadioGroup;
import com.yy.huanjubao.pay.api.TradeApi;
import com.yy.huanjubao.pay.ui.CashierPayChooseActivity;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.ParameterUtils;
import com.yy.huanjubao.util.SharedPreferencesUtil;
import com.yy.huanjubao.util.ShowMessageUtil;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机充值
 */
public class PhoneRechargeActivity extends BaseTradeActivity implements AdExecutor.AdListener {

    /**
     * Keys read from the response maps: PRODUCT_PRICE is the face value, PRODUCT_PRICE_S holds the
     * encoded option list, and DISCOUNT_AMOUNT is the selling price shown as 售价.
     */
    private static final String BIND_MOBILE = "bindMobile";

    private static final String PRODUCT_PRICE = "productPrice";

    private static final String PRODUCT_PRICE_S = "productPrices";

    private static final String DISCOUNT_AMOUNT = "discountAmount";

    private Button btnPhoneRechargeNext;

    private Button btnPhoneRechargeSwap;

    private EditText textPhoneRechargeNum;

    private MultiLineRadioGroup rg;

    private static final String PRIVILEGE_YUAN = "元 > ";

    /**
     * Stays empty until queryBindMobile returns a non-blank number.
     */
    private String bindMobile = "";

    /**
     * Last number a discount query was started for; resetting it to "" lets the same number be
     * queried again.
     */
    private String preTextViewMobile = "";

    /**
     * Number typed for another account, saved when switching to the own number and restored when
     * switching back.
     */
    private String oldTextViewMobile = "";

    /**
     * Set by queryDiscount from the result code; Next refuses to submit while it is false.
     */
    private boolean isNumSupported = false;

    /**
     * Item i here matches radio item i, because setPriceList inserts option i at position i;
     * onSubmit reads it by the checked index.
     */
    List<Map<String, String>> productPriceList = new ArrayList<Map<String, String>>();

    /**
     * Looks up the bound mobile, caches it on the login user and in shared preferences, and fills
     * the field if the user has typed nothing.
     */
    Runnable queryBindMobile = new Runnable() {

        @Override
        public void run() {

            ResponseResult infoResult = UserApi
                    .queryBindMobile(tradeActivity,
                            mHuanJuBaoApp.getLoginUser().getAccountId());
            if (infoResult.getResultCode() == 0) {
                final Map<String, String> infoMap = InterfaceUtils
                        .getResponseResult(infoResult.getJsonData());
                UiThreadExecutor.runTask(new Runnable() {

                    @Override
                    public void run() {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        bindMobile = infoMap.get(BIND_MOBILE);
                        if (!HJBStringUtils.isBlank(bindMobile)) {
                            mHuanJuBaoApp.getLoginUser().setMobile(bindMobile);
                            SharedPreferencesUtil.put(tradeActivity, "mobile",
                                    bindMobile);

                            // Because preTextViewMobile already equals bindMobile, the watcher
                            // fired by setText takes its fallback branch and shows the defaults,
                            // so the discount query is started explicitly right after.
                            preTextViewMobile = bindMobile;
                            if (HJBStringUtils.isBlank(textPhoneRechargeNum.getText().toString())) {
                                textPhoneRechargeNum.setText(bindMobile);
                                CallAPIThread.excuteNewThread(queryDiscount, tradeActivity);
                            }
                        }
                    }
                });
            }

        }
    };

    /**
     * Queries discounts for the number currently in the field; on success the options are rebuilt
     * on the UI thread, otherwise the result message is shown.
     */
    Runnable queryDiscount = new Runnable() {

        @Override
        public void run() {

            ResponseResult infoResult = TradeApi.queryDiscount(tradeActivity, "03", "话费", "1",
                    textPhoneRechargeNum.getText().toString());
            if (infoResult.getResultCode() == 0) {
                isNumSupported = true;
                final Map<String, String> infoMap = InterfaceUtils
                        .getResponseResult(infoResult.getJsonData());
                UiThreadExecutor.runTask(new Runnable() {

                    @Override
                    public void run() {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        String productPrices = infoMap.get(PRODUCT_PRICE_S);
                        List<Map<String, String>> productPriceList = InterfaceUtils
                                .getResponseResultToList(productPrices);
                        // Sorts by face value descending, so options 30, 100, 50 become 100, 50,
                        // 30; a non-numeric productPrice makes parseInt throw.
                        Collections.sort(productPriceList, new Comparator<Map<String, String>>() {

                            @Override
                            public int compare(Map<String, String> lhs, Map<String, String> rhs) {
                                int productPrice1 = Integer.parseInt(lhs.get(PRODUCT_PRICE));
                                int productPrice2 = Integer.parseInt(rhs.get(PRODUCT_PRICE));
                                return productPrice2 - productPrice1;
                            }

                        });
                        // reset clears the field list, so it must run before the new list is
                        // assigned, or the fresh options would be emptied.
                        reset();
                        PhoneRechargeActivity.this.productPriceList = productPriceList;
                        setPriceList(PhoneRechargeActivity.this.productPriceList);
                    }
                });
            } else {
                isNumSupported = false;
                ShowMessageUtil.showMessage(PhoneRechargeActivity.this, infoResult);
            }

        }
    };

    /**
     * Builds the cashier bundle on the UI thread; btnAvailable is checked again and cleared there,
     * so the Next handler reports any later tap as a repeat.
     */
    private Runnable onSubmit = new Runnable() {

        @Override
        public void run() {

            UiThreadExecutor.runTask(new Runnable() {

                @Override
                public void run() {
                    if (isActivityDestroyed()) {
                        return;
                    }
                    if (btnAvailable) {
                        btnAvailable = false;
                        // 提交并跳转到收银台
                        Bundle bundle = new Bundle();
                        bundle.putString("productId", "03");
                        bundle.putString("productName", "充话费");
                        bundle.putString("benfitAccount", phoneNum);
                        bundle.putString("productNum", "1");
                        // Only the first checked index is used; productPrice carries the selling
                        // price and oriProductPrice the face value of that option.
                        int checked = rg.getCheckedItems()[0];
                        bundle.putString("productPrice", productPriceList.get(checked).get(
                                DISCOUNT_AMOUNT));
                        bundle.putString("oriProductPrice", productPriceList.get(checked).get(
                                PRODUCT_PRICE));
                        tradeActivity.nextActivity(CashierPayChooseActivity.class, bundle);
                    }
                }
            });
        }

    };

    String phoneNum;

    @Override
    protected int getLayoutId() {

        return R.layout.a_func_recharge_phone;
    }

    /**
     * Fills the radio group with 30, 50 and 100 without a DISCOUNT_AMOUNT, so each option shows
     * only its face value; productPriceList itself is left untouched.
     */
    private void insertDefalut() {
        List<Map<String, String>> priceList = new ArrayList<Map<String, String>>();
        String[] listPrice = { "30", "50", "100" };
        for (String pric : listPrice) {
            Map<String, String> ms = new HashMap<String, String>();
            ms.put(PRODUCT_PRICE, pric);
            priceList.add(ms);
        }
        setPriceList(priceList);
    }

    /**
     * Each option is the face value, a line break and, if present, "售价 X元". For "30元" the span
     * covers 0 to 2, so only "30" is drawn 1.8 times larger.
     */
    private void setPriceList(List<Map<String, String>> productPriceList) {
        for (int i = 0; i < productPriceList.size(); i++) {
            Map<String, String> data = productPriceList.get(i);
            String price = data.get(PRODUCT_PRICE) + "元";
            String amount = "";
            if (!HJBStringUtils.isBlank(data.get(DISCOUNT_AMOUNT))) {
                amount = "售价 " + data.get(DISCOUNT_AMOUNT) + "元";
            }
            SpannableString msp = new SpannableString(price + System.getProperty("line.separator")
                    + amount);
            msp.setSpan(new RelativeSizeSpan(1.8f), 0, price.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rg.insert(i, msp);
        }
    }

    /**
     * Clears both the stored options and the radio items so the indexes stay aligned.
     */
    private void reset() {
        productPriceList.clear();
        rg.removeAll();
    }

    @Override
    protected void init() {

        btnPhoneRechargeNext = (Button) findViewById(R.id.btnPhoneRechargeNext);
        btnPhoneRechargeSwap = (Button) findViewById(R.id.btnPhoneRechargeSwap);
        textPhoneRechargeNum = (EditText) findViewById(R.id.textPhoneRechargeNum);

        rg = (MultiLineRadioGroup) findViewById(R.id.rg);
        rg.setGravity(0);

        // Disabled until the own-number/other-number mode is chosen below.
        textPhoneRechargeNum.setEnabled(false);
        textPhoneRechargeNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String num = textPhoneRechargeNum.getText().toString();
                // The discount is queried only for a valid number that differs from the last one
                // queried. Any other edit, an incomplete number included, falls back to the
                // default 30/50/100 list, which has no prices, so the next valid number is
                // queried again even when it is the same one.
                if (ParameterUtils.isMobiPhoneNum(num) && !num.equals(preTextViewMobile)) {
                    preTextViewMobile = num;
                    CallAPIThread.excuteNewThread(queryDiscount, tradeActivity);
                } else {
                    isNumSupported = false;
                    preTextViewMobile = "";
                    reset();
                    insertDefalut();
                }
            }

        });
        // Started before the mode is set up, so the fill-in in queryBindMobile may run after the
        // code below.
        CallAPIThread.excuteNewThread(queryBindMobile, tradeActivity);

        // Toggles between the own number (field disabled) and another number (field enabled).
        // setText fires the watcher, which may start a discount query whose result later replaces
        // the default options shown here.
        btnPhoneRechargeSwap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (HJBStringUtils.isBlank(mHuanJuBaoApp.getLoginUser().getMobile())) {
                    ShowMessageUtil.showMessage(PhoneRechargeActivity.this, "您还没有绑定手机号");
                } else {
                    if (textPhoneRechargeNum.isEnabled()) {
                        // 当前是为其他账号充值
                        oldTextViewMobile = textPhoneRechargeNum.getText().toString();
                        textPhoneRechargeNum.setEnabled(false);
                        textPhoneRechargeNum.setText(bindMobile);
                        btnPhoneRechargeSwap.setText("输入号码");
                        reset();
                        insertDefalut();
                    } else {
                        textPhoneRechargeNum.setEnabled(true);
                        // 切换为给其他号码充值，恢复之前输入的号码
                        textPhoneRechargeNum.setText(oldTextViewMobile);
                        btnPhoneRechargeSwap.setText("给自己充值");
                        // Cleared after setText, so the next edit queries even the restored number
                        // again.
                        preTextViewMobile = "";
                        reset();
                        insertDefalut();
                    }
                }
            }
        });

        // bindMobile may still be empty here; the queryBindMobile callback fills the field once it
        // is known.
        if (!HJBStringUtils.isBlank(mHuanJuBaoApp.getLoginUser().getMobile())) {
            // 默认给自己充值，当是空的时候，表示给其他账号充值
            oldTextViewMobile = textPhoneRechargeNum.getText().toString();
            textPhoneRechargeNum.setEnabled(false);
            textPhoneRechargeNum.setText(bindMobile);
            btnPhoneRechargeSwap.setText("输入号码");
        } else {
            // 未绑定手机号，给其他号码充值
            textPhoneRechargeNum.setEnabled(true);
            textPhoneRechargeNum.setText("");
            btnPhoneRechargeSwap.setText("给自己充值");
            preTextViewMobile = "";
        }

        // Checks in order: valid mobile number, no submission pending, an option checked, number
        // supported. Only then does it run onSubmit.
        btnPhoneRechargeNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneNum = textPhoneRechargeNum.getText().toString();
                if (!ParameterUtils.isMobiPhoneNum(phoneNum)) {
                    ShowMessageUtil.showMessage(tradeActivity, "请输入正确的手机号");
                } else {
                    if (btnAvailable) {
                        if (rg.getCheckedItems() != null && rg.getCheckedItems().length != 0
                                && rg.getCheckedItems()[0] >= 0) {
                            if (!isNumSupported) {
                                ShowMessageUtil.showMessage(tradeActivity, "暂不支持该手机号段充值");
                            } else {
                                CallAPIThread.excuteNewThread(onSubmit, tradeActivity);
                            }
                        } else {
                            ShowMessageUtil.showMessage(tradeActivity, "请选择充值金额");
                        }
                    } else {
                        ShowMessageUtil.showMessage(tradeActivity, "请勿重复提交");
                    }
                }
            }
        });
        queryAd();
    }

    private void queryAd() {
        // "phoneRecharge" selects the ad slot, shown in vAdContainer, with this activity receiving
        // the callbacks.
        AdExecutor executor = new AdExecutor("phoneRecharge", this, (ViewGroup)findViewById(R.id.vAdContainer), this);
        executor.requestAd();
    }

    @Override
    public void onAdLoaded(AdExecutor adExecutor, AdModel adModel) {
        // An ad with button text appends it to the Next label, e.g. 立即充值(X).
        if(adModel != null && !HJBStringUtils.isBlank(adModel.getButtonText())){
            btnPhoneRechargeNext.setText("立即充值(" + adModel.getButtonText() + ")");
        }
    }

    @Override
    public void onAdClicked(AdExecutor adExecutor, AdModel adModel) {

    }

    @Override
    public void onAdLoadError() {
        
    }
}
