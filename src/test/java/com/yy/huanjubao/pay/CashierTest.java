/*
 * Runs the payment screens end to end under Robolectric against the server state from
 * CashierTestBase: wallet top-up, the Y币 purchase through the choice and confirm screens, the
 * result and failure pages, and scan to pay. A third-party answer is set before the click through
 * PayTask.setNextResultStatus or WXAPIFactory.setNextErrCode; without one, that payment comes back
 * unpaid. After each step, the balance, the orders and the Y币 are read back from server state, so
 * each test checks both what the screen says and what the server recorded. The later tests open
 * the cashier directly with extras to check pricing, credit, pay passwords and limits.
 */
package com.yy.huanjubao.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.app.ui.CashierPayConfirmActivity;
import com.yy.huanjubao.common.hjbview.RadioGroupLayout;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.entrance.ui.ScanPayActivity;
import com.yy.huanjubao.pay.ui.CashierPayChooseActivity;
import com.yy.huanjubao.pay.ui.CashierPayRemindActivity;
import com.yy.huanjubao.pay.ui.CashierRechargeRemindActivity;
import com.yy.huanjubao.stub.server.ScanPayEndpoints;
import com.yy.huanjubao.ui.CashierFailPayRemind;
import com.yy.huanjubao.stub.server.ServerState.Order;
import com.yy.huanjubao.user.api.LoginApi;
import com.yy.huanjubao.wxapi.WXPayEntryActivity;
import com.yy.huanjubao.ybrecharge.ui.AddInfoActivity;
import com.yy.huanjubao.ybrecharge.ui.RechargeCashierActivity;
import com.yy.huanjubao.ybrecharge.ui.YBRechargeActivity;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet top-up, the cashier's choice and confirm screens, the result screens, scan to pay. */
@RunWith(RobolectricTestRunner.class)
public class CashierTest extends CashierTestBase {

    /**
     * A top-up from the "钱包余额" tile goes through Alipay; its stand-in leaves it unpaid, so
     * "支付失败" shows and the order waits; paid (and noticed by the server), the result shows the new balance.
     */
    @Test
    public void topUpThroughAlipay() throws Exception {
        RechargeCashierActivity topUp = fromTile(2, RechargeCashierActivity.class);
        // The user and mobile arrive from a server reply, hence the wait.
        waitForText(topUp, R.id.tvRechargeUser, "hjbtest");
        assertEquals("13800138000", text(topUp, R.id.tvRechargeUserMobile));
        // Three decimals fail the screen's own check, so no order is made.
        type(topUp, R.id.textRechargeAmount, "50.505");
        click(topUp, R.id.btnRechargePayNext);
        waitForToast("充值金额错误，必须为数字且最多为两位小数");

        // 50.5 passes and an order is created, but with no Alipay answer set it comes back unpaid:
        // the order waits at 50.50 and the balance stays 200.00.
        type(topUp, R.id.textRechargeAmount, "50.5");
        click(topUp, R.id.btnRechargePayNext);
        waitForToast("支付失败");
        Order unpaid = server.getState().lastOrder();
        assertEquals("ALIWALLET|50.50|WAIT_PAY", unpaid.payEntryId + "|" + unpaid.orderAmount + "|" + unpaid.status);
        assertEquals(new BigDecimal("200.00"), balance());

        // A fresh screen is opened from the same intent, so the failed attempt's state is not
        // reused.
        topUp = open(topUp.getIntent(), RechargeCashierActivity.class);
        // Set before the click, so this payment's Alipay answer reports paid and the screen moves
        // on.
        PayTask.setNextResultStatus("9000");
        type(topUp, R.id.textRechargeAmount, "50.5");
        click(topUp, R.id.btnRechargePayNext);
        Intent paid = next(topUp);
        // The balance moves only when the server is notified; the result screen, opened after
        // that, shows 200.00 + 50.50 = 250.50.
        server.getState().notifyPaid(server.getState().lastOrder().orderNo);
        CashierRechargeRemindActivity done = open(paid, CashierRechargeRemindActivity.class);
        waitForText(done, R.id.textSuccessDetail, "本次充值50.5元,当前账户余额250.50元");
    }

    /** Opens the Y币 screen from the home menu, types an own amount of Y币 for myself and goes to the cashier. */
    private CashierPayChooseActivity ybToCashier(String amount) throws Exception {
        YBRechargeActivity yb = fromMenu("ybRecharge", YBRechargeActivity.class);
        RadioGroupLayout rg = (RadioGroupLayout) yb.findViewById(R.id.rg);
        // Child 7 of the radio group is the own-amount field; it is focused before its text is
        // set, as a tap would do.
        rg.getChildAt(7).requestFocus();
        ((TextView) rg.getChildAt(7)).setText(amount);
        click(yb, R.id.btnNext);
        return follow(yb, CashierPayChooseActivity.class);
    }

    private static String split(Activity choose) {
        // Joins the four split amounts in the order balance|Alipay|WeChat|credit.
        return text(choose, R.id.tvBalancePaidAmount) + "|" + text(choose, R.id.tvAalipayPaidAmount) + "|"
                + text(choose, R.id.tvWepayPaidAmount) + "|" + text(choose, R.id.tvXWHFPaidAmount);
    }

    /**
     * 300 Y币 with 200.00 in the wallet: the cashier proposes balance + Alipay; WeChat, balance and
     * credit re-split the order; balance + WeChat goes to the server, whose WeChat part waits for its notice.
     * WeChat's answer comes back through WXPayEntryActivity: unpaid, "支付失败" and the spinner is gone; paid,
     * the result page shows the order from extData.
     */
    @Test
    public void choiceSplitsTheOrderAndWeChatAnswersThroughItsCallback() throws Exception {
        CashierPayChooseActivity choose = ybToCashier("300");
        waitForText(choose, R.id.TV_account_balance, "(200.00)");
        assertEquals("300.00", text(choose, R.id.tvOrderAmount));
        // 300.00 against 200.00 in the wallet: the balance takes all it has, and Alipay takes the
        // remaining 100.00.
        assertEquals("200.00|100.00|0.00|0.00", split(choose));
        assertEquals("(500.00)", text(choose, R.id.TV_xwhf_balance));
        // WeChat alone takes the whole 300.00, and so does credit; choosing balance again restores
        // balance + Alipay; WeChat followed by balance gives 200.00 + 100.00 via WeChat.
        click(choose, R.id.image_wepay_select);
        assertEquals("0.00|0.00|300.00|0.00", split(choose));
        click(choose, R.id.image_xwhf_select);
        assertEquals("0.00|0.00|0.00|300.00", split(choose));
        click(choose, R.id.image_balance_select);
        assertEquals("200.00|100.00|0.00|0.00", split(choose));
        click(choose, R.id.image_wepay_select);
        click(choose, R.id.image_balance_select);
        assertEquals("200.00|0.00|100.00|0.00", split(choose));

        CashierPayConfirmActivity confirm = confirm(choose);
        // The confirm screen carries the split, with WeChat's part at 100.00.
        assertEquals("100.00", text(confirm, R.id.tvWepayPaidAmount));
        payWithPassword(confirm, "123456");
        // The callback screen finishes once it has passed the answer on; unpaid, the confirm
        // screen toasts and dismisses its spinner.
        WXPayEntryActivity answer = follow(confirm, WXPayEntryActivity.class);
        assertTrue(answer.isFinishing());
        waitForToast("支付失败");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The order is recorded as WXWALLET with 200.00 from the balance and 100.00 to recharge,
        // still waiting for payment; the balance is untouched.
        Order order = server.getState().lastOrder();
        assertEquals("WXWALLET|200.00|100.00|WAIT_PAY", order.payEntryId + "|" + order.consumeAmount + "|"
                + order.rechargeAmount + "|" + order.status);
        assertEquals(new BigDecimal("200.00"), balance());

        // Error code 0 answers paid, so the callback screen leads on to the result, which shows
        // the full 300.00.
        WXAPIFactory.setNextErrCode(0);
        click(confirm, R.id.btnCashierConfiremedNext);
        CashierPayRemindActivity done = follow(follow(confirm, WXPayEntryActivity.class), CashierPayRemindActivity.class);
        assertEquals("成功付款:300.00元,购买:Y币 X 300", text(done, R.id.textSuccessDetail));
        assertTrue(confirm.isFinishing());
        order = server.getState().lastOrder();

        // Once notifyPaid succeeds, the balance goes from 200.00 to 0.00 and the Y币 from 50 to 50
        // + 300 = 350.
        assertTrue(server.getState().notifyPaid(order.orderNo));
        assertEquals(new BigDecimal("0.00"), balance());
        assertEquals(new BigDecimal("350.00"), server.getState().yb(ME));
    }

    /** Balance + Alipay: the stand-in leaves it unpaid ("支付失败", nothing moves); paid, the result screen opens. */
    @Test
    public void alipayPartUnpaidThenPaid() throws Exception {
        CashierPayConfirmActivity confirm = confirm(ybToCashier("300"));
        // The default split: 200.00 from the balance and 100.00 via Alipay.
        assertEquals("200.00|100.00", text(confirm, R.id.tvBalancePaidAmount) + "|" + text(confirm, R.id.tvAlipayPaidAmount));
        payWithPassword(confirm, "123456");
        waitForToast("支付失败");
        assertEquals("ALIWALLET|WAIT_PAY", server.getState().lastOrder().payEntryId + "|" + server.getState().lastOrder().status);
        assertEquals(new BigDecimal("200.00"), balance());
        // The Y币 start at 50.00 and stay there while the order is unpaid.
        assertEquals(new BigDecimal("50.00"), server.getState().yb(ME));

        PayTask.setNextResultStatus("9000");
        click(confirm, R.id.btnCashierConfiremedNext);
        CashierPayRemindActivity done = follow(confirm, CashierPayRemindActivity.class);
        assertEquals("成功付款:300.00元,购买:Y币 X 300", text(done, R.id.textSuccessDetail));
        // Again, the balance and the Y币 move only after the server is notified.
        assertTrue(server.getState().notifyPaid(server.getState().lastOrder().orderNo));
        assertEquals(new BigDecimal("0.00"), balance());
        assertEquals(new BigDecimal("350.00"), server.getState().yb(ME));
    }

    /** The result screen's button leads home and closes the screens of the purchase behind it. */
    @Test
    public void resultScreenLeadsHomeAndClosesThePurchase() throws Exception {
        YBRechargeActivity yb = fromMenu("ybRecharge", YBRechargeActivity.class);
        click(yb, R.id.btnNext);
        CashierPayChooseActivity choose = follow(yb, CashierPayChooseActivity.class);
        CashierPayConfirmActivity confirm = confirm(choose);
        // With the default amount, the password alone takes the payment to the result, with no
        // third-party step.
        payWithPassword(confirm, "123456");
        CashierPayRemindActivity done = follow(confirm, CashierPayRemindActivity.class);
        assertEquals("订单支付成功！", text(done, R.id.textSuccessRemind));
        assertTrue(confirm.isFinishing());

        // The button starts MainActivity with the signed-in account id and finishes every screen
        // of the purchase.
        click(done, R.id.btnCashierConfiremedSucc);
        Intent home = shadowOf(done).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(app().getLoginUser().getAccountId(), home.getStringExtra("accountId"));
        assertTrue(yb.isFinishing() && choose.isFinishing() && done.isFinishing());
    }

    /** The payment-failed page, which the host starts: the order that failed, and its button leads home. */
    @Test
    public void failedPaymentPageShowsTheOrderAndLeadsHome() throws Exception {
        signIn();
        // The detail text is built from the extras set here: orderAmount, productName and
        // productNum.
        Intent intent = new Intent(app(), CashierFailPayRemind.class).putExtra("productId", "01")
                .putExtra("productName", "Y币").putExtra("productNum", "300").putExtra("orderAmount", "300.00");
        CashierFailPayRemind failed = open(intent, CashierFailPayRemind.class);
        assertEquals("付款失败，订单金额:300.00元,商品:Y币 X 300", text(failed, R.id.textSuccessDetail));
        click(failed, R.id.btnCashierConfiremedSucc);
        Intent home = shadowOf(failed).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(app().getLoginUser().getAccountId(), home.getStringExtra("accountId"));
    }

    /**
     * A shop's payment code typed (as scanned) into the scan screen from the home menu: the
     * cashier opens on the shop's order, the payment uses the code up; other links and an old code are refused.
     */
    @Test
    public void scannedShopCodeIsPaidOnce() throws Exception {
        ScanPayActivity scan = fromMenu("saoma", ScanPayActivity.class);
        // A link from another host is refused on the screen.
        type(scan, R.id.etQrcode, "http://www.example.com/pay?qrcodeId=Q20001");
        click(scan, R.id.btnScanPay);
        waitForToast("不是欢聚宝的收款二维码");
        // A code the server treats as expired gets the timeout toast.
        type(scan, R.id.etQrcode, "http://pay.qrcode-host.example/pay?qrcodeId=Q20002&sign=7d793037a0760186");
        click(scan, R.id.btnScanPay);
        waitForToast("二维码超时，请重新刷新二维码");
        // A valid code opens the cashier on the shop's order of 24.00.
        type(scan, R.id.etQrcode, "http://pay.qrcode-host.example/pay?qrcodeId=Q20001&sign=5d41402abc4b2a76");
        click(scan, R.id.btnScanPay);

        CashierPayChooseActivity choose = follow(scan, CashierPayChooseActivity.class);
        assertEquals("24.00", text(choose, R.id.tvOrderAmount));
        assertEquals("欢聚小卖部", text(choose, R.id.tvProductFrom));
        CashierPayConfirmActivity confirm = confirm(choose);
        payWithPassword(confirm, "123456");
        CashierPayRemindActivity done = follow(confirm, CashierPayRemindActivity.class);
        assertEquals("成功付款:24.00元,购买:奶茶 2杯", text(done, R.id.textSuccessDetail));
        // The 24.00 comes out of the 200.00 balance, leaving 176.00; the server keeps the shop's
        // order id and records the code as paid by this order.
        assertEquals(new BigDecimal("176.00"), balance());
        Order order = server.getState().lastOrder();
        assertEquals("SHOP-88001|" + order.orderNo, order.thirdOrderId + "|" + ScanPayEndpoints.of(server.getState()).paidBy("Q20001"));

        // The same code sent again is refused as already paid.
        click(scan, R.id.btnScanPay);
        waitForToast("二维码已经支付");
    }

    // ---- the rules the jobs rest on ----

    /** The cashier as a purchase screen opens it with these extras (no order amount: the cashier prices it). */
    private CashierPayChooseActivity cashier(String productId, String productNum, String productPrice) {
        // Fills in the extras a purchase screen sends; productName is built from the id (e.g.
        // "商品01"), and productPrice is put only when it is non-null.
        Bundle b = new Bundle();
        b.putString("productId", productId);
        b.putString("productName", "商品" + productId);
        b.putString("productNum", productNum);
        b.putString("benfitAccount", "50000001");
        b.putString("benfitYYUser", "900000001");
        if (productPrice != null) {
            b.putString("productPrice", productPrice);
        }
        return open(new Intent(app(), CashierPayChooseActivity.class).putExtras(b), CashierPayChooseActivity.class);
    }

    /** BaseTradeActivity.getOrderAmount: each product id the program sends is priced by its own rule. */
    @Test
    public void orderAmountIsPricedPerProduct() throws Exception {
        signIn();
        // Each id follows its own rule: 01 prices 25 units at 25.00, 02 prices 50 at 49.00,
        // 03/05/06 take productPrice as the total, and 10 multiplies 3 × 2.50 = 7.50.
        assertEquals("25.00", text(cashier("01", "25", null), R.id.tvOrderAmount));
        assertEquals("49.00", text(cashier("02", "50", null), R.id.tvOrderAmount));
        assertEquals("98.00", text(cashier("03", "1", "98.00"), R.id.tvOrderAmount));
        assertEquals("85.50", text(cashier("05", "90", "85.50"), R.id.tvOrderAmount));
        assertEquals("81.00", text(cashier("06", "90", "81.00"), R.id.tvOrderAmount));
        assertEquals("7.50", text(cashier("10", "3", "2.50"), R.id.tvOrderAmount));
        // an id no rule prices is refused: the screen stops before it fills in any amount
        assertEquals("", text(cashier("77", "1", "5"), R.id.tvOrderAmount));
    }

    /** The choice's next goes nowhere while the balance it splits the order with has not arrived. */
    @Test
    public void nextWaitsForTheBalance() throws Exception {
        signIn();
        // The click runs while the test holds the server state's lock and expects no balance yet,
        // so next starts no screen.
        synchronized (server.getState()) {
            CashierPayChooseActivity choose = cashier("01", "10", null);
            click(choose, R.id.btnPayChooseNext);
            assertNull(shadowOf(choose).getNextStartedActivity());
        }
    }

    /** Credit is offered by its state: active (hjbtest) the credit choice, not yet active (hjbuser2) only 开通. */
    @Test
    public void creditIsOfferedByItsState() throws Exception {
        signIn();
        CashierPayChooseActivity choose = cashier("01", "10", null);
        // hjbtest's credit shows 500.00 and the select image, while the activate label stays
        // hidden.
        waitForText(choose, R.id.TV_xwhf_balance, "(500.00)");
        assertTrue(choose.findViewById(R.id.image_xwhf_select).isShown());
        assertFalse(choose.findViewById(R.id.tv_credit_active).isShown());

        // Logging in through LoginApi switches the app's user to hjbuser2; the test expects result
        // code 0.
        assertEquals(0, new LoginApi(50000002L, "hjbuser2", app().getPushToken(), "900000002").login(app()).getResultCode());
        final CashierPayChooseActivity choose2 = cashier("01", "10", null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return choose2.findViewById(R.id.tv_credit_active).isShown();
            }
        });
        assertFalse(choose2.findViewById(R.id.image_xwhf_select).isShown());
    }

    /** The pay password: its format is checked on the screen, a wrong one by the server; none set asks to set one. */
    @Test
    public void payPasswordIsCheckedOnTheScreenAndByTheServer() throws Exception {
        signIn();
        CashierPayConfirmActivity confirm = confirm(cashier("01", "10", null));
        // Five digits fail the format check on the screen; six wrong digits reach the server and
        // are refused, so the balance stays 200.00; the right password pays 10.00, leaving 190.00.
        payWithPassword(confirm, "12345");
        waitForToast("支付密码格式不正确");
        payWithPassword(confirm, "654321");
        waitForToast("支付密码错误");
        assertEquals(new BigDecimal("200.00"), balance());
        payWithPassword(confirm, "123456");
        follow(confirm, CashierPayRemindActivity.class);
        assertEquals(new BigDecimal("190.00"), balance());

        // hjbuser2 has no pay password: paying from the balance first asks to set one
        assertEquals(0, new LoginApi(50000002L, "hjbuser2", app().getPushToken(), "900000002").login(app()).getResultCode());
        // 50.00 lets hjbuser2's 10.00 order come from the balance, which is what brings up the
        // set-password prompt.
        server.getState().setBalance(50000002L, new BigDecimal("50.00"));
        confirm = confirm(cashier("01", "10", null));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && "充值前，\n 请先设置支付密码".equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is the one that leads to AddInfoActivity.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(AddInfoActivity.class.getName(), next(confirm).getComponent().getClassName());
    }

    /** Above the server's limit (1000.00 from the balance) the payment also needs the SMS code sent to the bound mobile. */
    @Test
    public void largeBalancePaymentNeedsTheSmsCode() throws Exception {
        signIn();
        // 2000.00 covers the 1200.00 order, which is over the 1000.00 limit, so the SMS area
        // appears.
        server.getState().setBalance(ME, new BigDecimal("2000.00"));
        final CashierPayConfirmActivity confirm = confirm(cashier("01", "1200", null));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(confirm, R.id.areaSMSCode);
            }
        });
        // A code typed before any code was sent is refused, because the screen has no verification
        // string yet.
        type(confirm, R.id.textSMScode, "123456");
        payWithPassword(confirm, "123456");
        waitForToast("手机验证字符串为空,确认有开网络，请重试");

        // Sending starts the countdown label; the code sent to the bound mobile is then read from
        // server state.
        click(confirm, R.id.tvSendSmsCode);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(confirm, R.id.tvSendSmsCode).startsWith("剩余");
            }
        });
        String code = server.getState().lastSmsCode("13800138000");
        // Five digits fail the screen's format check; the six-digit code built next always differs
        // from the real one, so the server refuses it and the balance stays 2000.00.
        type(confirm, R.id.textSMScode, "12345");
        click(confirm, R.id.btnCashierConfiremedNext);
        waitForToast("手机验证码格式不正确");
        type(confirm, R.id.textSMScode, code.equals("000000") ? "111111" : "000000");
        // Clearing earlier toasts means the wait only matches a toast from this click.
        ShadowToast.reset();
        click(confirm, R.id.btnCashierConfiremedNext);
        waitForToast("系统繁忙，请稍后重试");
        assertEquals(new BigDecimal("2000.00"), balance());

        // The real code pays: 2000.00 − 1200.00 = 800.00.
        type(confirm, R.id.textSMScode, code);
        click(confirm, R.id.btnCashierConfiremedNext);
        follow(confirm, CashierPayRemindActivity.class);
        assertEquals(new BigDecimal("800.00"), balance());
    }

    /** The server checks the balance itself: spent elsewhere after the cashier read it, the payment is refused. */
    @Test
    public void serverRefusesABalanceThatNoLongerCoversThePayment() throws Exception {
        signIn();
        CashierPayConfirmActivity confirm = confirm(cashier("01", "150", null));
        // The screen planned 150.00 from the 200.00 balance; the server's balance is then cut to
        // 100.00 before paying.
        assertEquals("150.00", text(confirm, R.id.tvBalancePaidAmount));
        server.getState().setBalance(ME, new BigDecimal("100.00"));
        payWithPassword(confirm, "123456");
        // The server refuses the payment: the balance stays 100.00, the Y币 stay at 50.00 and no
        // order is kept.
        waitForToast("系统繁忙，请稍后重试");
        assertEquals(new BigDecimal("100.00"), balance());
        assertEquals(new BigDecimal("50.00"), server.getState().yb(ME));
        assertTrue(server.getState().orders().isEmpty());
    }
}
