/*
 * Lets a logged-in user choose how to pay one order, split between the account balance and Alipay,
 * and then forwards that split to CashierPayConfirmActivity. init() reads the order from the
 * incoming bundle through fillRequestValue(), binds the views and starts onReady on a worker
 * thread. onReady fetches the balance and hands it to initChooseUI on the UI thread. The balance
 * option is enabled only when the balance covers the whole order; otherwise the page closes. The
 * click handlers flip the selection flags, calculateAmount() recomputes both shares, and the next
 * button packs them into a bundle.
 */
package com.yy.huanjubao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.api.UserApi;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.app.ui.CashierPayConfirmActivity;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.DecimalUtil;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.TimeUtil;

import java.math.BigDecimal;

/**
 * 收银台支付方式选择界面<br>
 * 从产品传入支付参数后填充到页面， 根据客户选择处理
 */
public class CashierPayChooseActivityWeb extends BaseTradeActtivity {
    /**
     * Set by fillRequestValue() when a non-blank qrcodeId arrives. It makes the order amount come
     * from the bundle and makes the next button forward qrcodeId.
     */
    private boolean isScanQrcodePay = false;
    private boolean isEyjbPay = false;
    private String qrcodeId;
    private String productId;
    private String productNum;
    private String productName;
    private String benfitAccount;
    private String benfitYYUser;
    private String productPrice;
    private String oriProductPrice; // 原价
    private String eyjbMobile;
    private String eyjbActivityId;
    private String eyjbAduobaoQuantity;

    // 扫码支付相关参数
    private String thirdOrderId;
    /**
     * Passed in only for QR-code payment. If it is still blank when the next button is pressed, it
     * is filled with TimeUtil.getUnixTime() and kept, so repeated clicks send the same value.
     */
    private String orderTime;

    private TextView tvProductFrom;
    private TextView tvProductName;
    private TextView tvProductNum;
    private TextView tvOrderAmount;
    private TextView tvAccountBalance;
    private TextView tvBalancePaidAmount;
    private TextView tvAalipayPaidAmount;
    private TextView tvBenfitAccount;
    private TextView tvBenefiLabel;

    private ImageView imageBalanceSelect;
    private ImageView imageAlipaySelect;
    private Button btPayChooseNext;
    private LinearLayout linearLayoutCheckoutxia;

    /**
     * Order total, null until fillRequestValue() sets it. init() stops right after that call if it
     * is still null.
     */
    private BigDecimal orderAmount;
    /**
     * Balance from the server, null until initChooseUI runs. The next button ignores clicks while
     * this or either paid share is null.
     */
    private BigDecimal balanceAmount;
    private BigDecimal alipayPaidAmount;
    private BigDecimal balancePaidAmount;

    private boolean balanceSelected; // 欢聚宝余额支付方式是否被选中

    private boolean alipaySelected; // 支付宝

    /**
     * Gate for both balance selection helpers. While it is false they do nothing, so
     * balanceSelected stays false and calculateAmount sends the whole order to Alipay. Only
     * initChooseUI sets it to true.
     */
    private boolean balanceSelectAble = false;  //是否有欢聚宝支付的权限

    // 初始化欢聚宝余额查询
    private Runnable onReady = new Runnable() {
        // Runs on the UI thread; a failed response is reported and closes the page. "totalAmount" must be a
        // decimal string or the BigDecimal constructor throws.
        private void initChooseUI(ResponseResult accountBalance){
            if (accountBalance == null || accountBalance.getResultCode() != 0
                    || accountBalance.getJsonData() == null) {
                showMessage("查询欢聚宝余额失败，请稍后重试");
                tradeActivity.finish();
                return;
            }
            balanceAmount = new BigDecimal((String) InterfaceUtils.getResponseResult(
                    accountBalance.getJsonData()).get("totalAmount"));
            tvAccountBalance.setText("("
                    + DecimalUtil.getFMTAmount(balanceAmount) + ")");

            // 欢聚宝余额支持全额或部分支付设置
            if (orderAmount.compareTo(BigDecimal.ZERO) > 0 && balanceAmount.compareTo(BigDecimal.ZERO) > 0
                    && balanceAmount.compareTo(orderAmount) >= 0) {
                balanceSelectAble = true;
                linearLayoutCheckoutxia.setVisibility(View.VISIBLE);
                // Selecting first matters because calculateAmount reads balanceSelected. With
                // balance >= order it takes the full-balance branch, which gives 30.00 from the
                // balance and 0 by Alipay in the example above.
                toBeBalanceSelected();
                tvBalancePaidAmount.setText(DecimalUtil.getFMTAmount(orderAmount));
                calculateAmount();

            } else {
                // 余额不足以支付订单时提示并关闭页面
                showMessage("模拟器中无法充值，请前往pay.example或在手机上登录欢聚宝充值");
                tradeActivity.finish();
            }
        }

        public void run() {
            // Runs on the worker thread started by init(), so the balance query stays off the UI
            // thread.
            ResponseResult accountBalance = UserApi.queryAccountBalance(
                    tradeActivity, loginUser.getAccountId());

            // initChooseUI updates views and may finish the activity, so it is posted to the UI
            // thread.
            tradeActivity.runOnUiThread(new Runnable() {
                public void run() {
                    initChooseUI(accountBalance);
                }
            });
        }
    };

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        private void clickBtnBalanceSelect() {
            // 当前使用欢聚宝，切换为未使用
            if (balanceSelected) {
                toBeBalanceUnSelected();
            }
            // 当前未使用欢聚宝，切换为使用
            else {
                toBeBalanceSelected();
            }
            calculateAmount();
        }

        private void clickBtnAlipaySelect() {
            // 当前使用支付宝，切换为未使用
            if (alipaySelected) {
                // Turning Alipay off only sticks when the balance is selected and covers the
                // order. Otherwise the else branch of calculateAmount selects Alipay again for the
                // full order.
                toBeAlipayUnselected();
            }
            // 当前未使用支付宝，切换为使用
            else {
                toBeAlipaySelected();
                // Choosing Alipay drops the balance, so calculateAmount then charges the whole
                // order to Alipay.
                toBeBalanceUnSelected();
            }
            calculateAmount();
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            switch (viewId) {
            case R.id.image_balance_select:
                clickBtnBalanceSelect();
                break;

            case R.id.image_alipay_select:
                clickBtnAlipaySelect();
                break;
            default:
                break;
            }
        }
    };

    /**
     * True when the balance covers the order, equal amounts included. compareTo ignores scale, so
     * 30 and 30.00 count as equal.
     */
    private boolean fullPayWhithBalance() {
        return orderAmount.compareTo(balanceAmount) <= 0 ? true : false;
    }

    /**
     * Writes both paid shares from the selection flags and shows them. With the balance selected,
     * an order of 30.00 and a balance of 50.00 give 30.00 and 0, while an order of 30.00 and a
     * balance of 20.00 give 20.00 and 10.00. With the balance unselected, Alipay takes all 30.00.
     */
    private void calculateAmount() {
        // 目前仅考虑余额与支付宝支付方式组合，且支付宝肯定支持全额支付
        if (balanceSelected) {
            // 全额余额支付
            if (fullPayWhithBalance()) {
                balancePaidAmount = orderAmount;
                toBeAlipayUnselected();
                alipayPaidAmount = BigDecimal.ZERO;
            }
            // 余额部分支付
            else {
                balancePaidAmount = balanceAmount;
                toBeAlipaySelected();
                alipayPaidAmount = orderAmount.subtract(balanceAmount);
            }
        }
        // 欢聚宝支付方式未选中
        else {
            alipayPaidAmount = orderAmount;
            balancePaidAmount = BigDecimal.ZERO;
            toBeAlipaySelected();
        }
        tvBalancePaidAmount
                .setText(DecimalUtil.getFMTAmount(balancePaidAmount));
        tvAalipayPaidAmount.setText(DecimalUtil
                .getFMTAmount(alipayPaidAmount));
    }

    /**
     * Does nothing until balanceSelectAble is set, which leaves both the flag and the icon as they
     * were.
     */
    private void toBeBalanceUnSelected() {
        if(balanceSelectAble){
            balanceSelected = false;
            imageBalanceSelect.setImageResource(R.drawable.un_selected);
        }
    }

    private void toBeBalanceSelected() {
        if(balanceSelectAble){
            balanceSelected = true;
            imageBalanceSelect.setImageResource(R.drawable.selected);
        }
    }

    private void toBeAlipaySelected() {
        alipaySelected = true;
        imageAlipaySelect.setImageResource(R.drawable.selected);
    }

    private void toBeAlipayUnselected() {
        alipaySelected = false;
        imageAlipaySelect.setImageResource(R.drawable.un_selected);
    }

    /**
     * Defaults, kept unless the incoming bundle carries a non-blank appId.
     */
    private String appName = "安卓自营商品";
    private String appId = "999890";

    @Override
    protected void init() {
        // Must run first, because it sets orderAmount and the product fields that the view setup
        // below reads.
        fillRequestValue();
        if (orderAmount == null) {
            return;
        }

        linearLayoutCheckoutxia =(LinearLayout) findViewById(R.id.linearLayoutCheckoutxia);
        tvBenefiLabel = (TextView) findViewById(R.id.tvBenefiLabel);
        tvAccountBalance = (TextView) findViewById(R.id.TV_account_balance);
        tvOrderAmount = (TextView) findViewById(R.id.tvOrderAmount);
        tvBalancePaidAmount = (TextView) findViewById(R.id.tvBalancePaidAmount);
        tvAalipayPaidAmount = (TextView) findViewById(R.id.tvAalipayPaidAmount);
        btPayChooseNext = (Button) findViewById(R.id.btnPayChooseNext);

        imageBalanceSelect = (ImageView) findViewById(R.id.image_balance_select);
        imageAlipaySelect = (ImageView) findViewById(R.id.image_alipay_select);
        // One shared listener tells the two icons apart by view id.
        imageBalanceSelect.setOnClickListener(btnClickListener);
        imageAlipaySelect.setOnClickListener(btnClickListener);

        tvProductFrom = (TextView) findViewById(R.id.tvProductFrom);
        tvProductName = (TextView) findViewById(R.id.tvProductName);
        tvProductNum = (TextView) findViewById(R.id.tvProductNum);
        tvBenfitAccount = (TextView) findViewById(R.id.tvBenfitAccount);

        tvProductFrom.setText(appName);
        tvProductName.setText(HJBStringUtils.changeLengthDisplay(productName, 26));

        // The quantity is shown only when the inherited isAndroidProduct check passes for
        // productId.
        if (isAndroidProduct(productId)) {
            tvProductNum.setText(" X " + productNum);
        }

        // orderAmount is set here; an invalid scan-pay amount returns above.
        tvOrderAmount.setText(DecimalUtil.getFMTAmount(orderAmount));

        if("10".equals(productId)){ //二元夺宝不需要显示充值账号与充值人
            tvBenefiLabel.setVisibility(View.GONE);
            tvBenfitAccount.setVisibility(View.GONE);
        }
        tvBenfitAccount.setText(getBenfitAccountDis(productId, benfitAccount,benfitYYUser));
        tvBenefiLabel .setText(getBenefiLabelDis(productId));

        btPayChooseNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // All amounts are sent as plain BigDecimal strings. A click before the balance
                // query returns is ignored.
                if (balancePaidAmount == null || alipayPaidAmount == null || balanceAmount == null) {
                    return;
                }
                // The shares come from the latest calculateAmount call, so the confirm page gets
                // the split as it is currently shown.
                bundle.putString("balancePaidAmount", balancePaidAmount.toString());
                bundle.putString("alipayPaidAmount", alipayPaidAmount.toString());
                bundle.putString("balanceAmount", balanceAmount.toString());
                bundle.putString("orderAmount", orderAmount.toString());
                if(oriProductPrice != null){
                    bundle.putString("oriProductPrice", oriProductPrice);
                }
                // The beneficiary fields are sent only when an account was given. The activityId,
                // duobaoQuantity and mobile entries below are sent even when they are null.
                if (!HJBStringUtils.isBlank(benfitAccount)) {
                    bundle.putString("benfitAccount", benfitAccount);
                    bundle.putString("benfitYYUser", benfitYYUser);
                }
                bundle.putString("productNum", productNum);
                bundle.putString("productName", productName);
                bundle.putString("productId", productId);
                bundle.putString("appName", appName);
                bundle.putString("appId", appId);
                bundle.putString("activityId", eyjbActivityId);
                bundle.putString("duobaoQuantity", eyjbAduobaoQuantity);
                bundle.putString("mobile", eyjbMobile);
                if(HJBStringUtils.isBlank(orderTime)){
                    orderTime = String.valueOf(TimeUtil.getUnixTime());
                }
                bundle.putString("orderTime", orderTime);
                if (!HJBStringUtils.isBlank(thirdOrderId)){
                    bundle.putString("thirdOrderId", thirdOrderId);
                }
                
                if (isScanQrcodePay) {
                    bundle.putString("qrcodeId", qrcodeId);
                }

                nextActivity(CashierPayConfirmActivity.class, bundle);
            }
        });

        balanceSelected = false;
        alipaySelected = false;
        
        if(balanceSelected){
            imageBalanceSelect.setImageResource(R.drawable.selected);
        }
        
        if(alipaySelected){
            imageAlipaySelect.setImageResource(R.drawable.selected);
        }
        // Counts a visit with HiidoSDK. The account id must parse as a long, or Long.parseLong
        // throws NumberFormatException.
        HiidoSDK.instance().reportTimesEvent(Long.parseLong(loginUser.getAccountId()), "10003", "功能统计");
        // Started last, after every view is bound, because initChooseUI writes to those views.
        CallAPIThread.excuteNewThread(onReady, this);
    }

    // 校验从产品传入参数正确性
    private boolean checkParams(String orderAmountStr) {
        return DecimalUtil.isDecimalAmount(orderAmountStr);
    }

    // 获取从产品传入的参数
    private void fillRequestValue() {
        // bundle is the inherited incoming parameter bundle, and getString gives null for any key
        // that is absent.
        qrcodeId = bundle.getString("qrcodeId");
        productId = bundle.getString("productId");
        productNum = bundle.getString("productNum");
        productName = bundle.getString("productName");
        benfitAccount = bundle.getString("benfitAccount");
        benfitYYUser = bundle.getString("benfitYYUser");
        eyjbActivityId = bundle.getString("activityId");
        eyjbAduobaoQuantity = bundle.getString("duobaoQuantity");
        eyjbMobile = bundle.getString("mobile");
        productPrice = bundle.getString("productPrice");
        oriProductPrice = bundle.getString("oriProductPrice");
        String paramAppId = bundle.getString("appId");

        // Both app fields are replaced together, but only when the caller supplies an appId.
        if(!HJBStringUtils.isBlank(paramAppId)){
            appName = bundle.getString("appName");
            appId = bundle.getString("appId");
        }

        // A non-blank qrcodeId marks QR-code payment. The amount then comes straight from the
        // bundle instead of being computed from price and quantity.
        if (!HJBStringUtils.isBlank(qrcodeId)) {
            isScanQrcodePay = true;
            String orderAmountStr = bundle.getString("orderAmount");
            thirdOrderId = bundle.getString("thirdOrderId");
            orderTime = bundle.getString("orderTime");

            // On an invalid amount string, orderAmount stays null after the error is shown, and
            // that null is what stops init().
            if (!checkParams(orderAmountStr)) {
                showError("非法请求，传入参数非法");
            } else {
                orderAmount = new BigDecimal(orderAmountStr);
            }
        } else {
            // Computed by the inherited getOrderAmount from id, quantity and unit price. A null
            // result also stops init().
            orderAmount = getOrderAmount(productId, productNum, productPrice);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.a_cashier_choose;
    }
}
