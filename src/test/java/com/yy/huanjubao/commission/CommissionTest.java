/*
 * Drives the commission screens in Robolectric against the local test server. Each test signs in,
 * opens the commission home the way the home menu's "yongjin" action does, walks a screen by
 * clicking and typing, then checks both the views and the server's state. Most steps wait through
 * waitFor, which idles the main looper until background answers land, so started, open,
 * waitForText and waitForToast can be chained in call order. SMS codes are read back from the
 * server's record of the texts it sent, and SmsInbox lets a screen read a delivered message.
 * openHome sets homeController, and reloadHome needs it set.
 */
package com.yy.huanjubao.commission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.commission.api.CommissionApi;
import com.yy.huanjubao.commission.model.CommissionHistoryInfo.CommissionHisotryItem;
import com.yy.huanjubao.commission.ui.CommissionActivity;
import com.yy.huanjubao.commission.ui.CommissionBindBankCardActivity;
import com.yy.huanjubao.commission.ui.CommissionBindBankCardNextActivity;
import com.yy.huanjubao.commission.ui.CommissionHistoryTabActivity;
import com.yy.huanjubao.commission.ui.CommissionModifyBankCardActivity;
import com.yy.huanjubao.commission.ui.CommissionProtocolActivity;
import com.yy.huanjubao.commission.ui.CommissionToMoneyActivity;
import com.yy.huanjubao.commission.ui.CommissionToResultActivity;
import com.yy.huanjubao.commission.ui.CommissionToYBActivity;
import com.yy.huanjubao.common.KeyValuePair;
import com.yy.huanjubao.common.base.ActionBean;
import com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshListView;
import com.yy.huanjubao.stub.server.CommissionEndpoints;
import com.yy.huanjubao.user.ui.ZMXYActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Commission jobs from the home menu item "yongjin", against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommissionTest extends ServerTestBase {

    /**
     * Account id used both for the server lookups and for sign-in; it has to equal the id
     * ServerTestBase.signIn passes to LoginApi, or state checks would read another account.
     */
    private static final long UID = 50000001L;
    /**
     * Branch code that arrangeCard binds and that the two-step binding test expects once the
     * Tianhe branch is picked in the UI.
     */
    private static final String BRANCH = "102581000013";
    /**
     * A 19-digit card number. The binding test refuses 15 and 25 digits, so this length lies in
     * the accepted range. On screen it shows masked as its first four and last four digits.
     */
    private static final String CARD = "6222020200112233445";

    /**
     * Set by openHome; reloadHome pauses and resumes it to make the home query again, so
     * reloadHome must only follow openHome.
     */
    private ActivityController<CommissionActivity> homeController;

    @Test
    public void homeShowsTheBalanceAndOpensWhatTheAccountAllows() throws Exception {
        CommissionActivity home = openHome();
        assertEquals("12.50元", text(home, R.id.tvMyCommission));
        click(home, R.id.btnToYQ);
        started(home, CommissionToYBActivity.class);
        click(home, R.id.btnToMoney);
        // With no card bound, withdraw opens the binding screen and passes the account's phone as
        // the "mobile" extra.
        assertEquals("13800138000", started(home, CommissionBindBankCardActivity.class).getStringExtra("mobile"));
        click(home, R.id.tvDetail);
        started(home, CommissionHistoryTabActivity.class);

        // With auth status 5 recorded and the home reloaded, withdraw raises a dialog instead of
        // starting the binding screen, and its positive button leads to ZMXYActivity.
        commission().setAuthStatus(UID, 5);
        reloadHome(home);
        click(home, R.id.btnToMoney);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要实名认证", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(home, ZMXYActivity.class);
    }

    @Test
    public void exchangeToYbWithTheCodeTheServerTexted() throws Exception {
        CommissionActivity home = openHome();
        click(home, R.id.btnToYQ);
        CommissionToYBActivity toYb = open(home, CommissionToYBActivity.class);
        waitForText(toYb, R.id.tvCommission, "12.50");
        assertEquals("13800138000", text(toYb, R.id.tvBindPhone));
        type(toYb, R.id.etAmount, "10");
        sendCode(toYb);
        // The SMS body the server recorded is delivered through SmsInbox; the screen is expected
        // to fill the code field from it, which the next wait checks against the exchange code.
        deliverSms(toYb, commission().lastSmsText(UID));
        waitForText(toYb, R.id.etMsgCode, commission().lastSmsCode(UID, CommissionEndpoints.SMS_EXCHANGE));

        click(toYb, R.id.btnToYB);
        // Exchanging 10 of 12.50 leaves 2.50, both on screen and on the server; the result dialog
        // repeats the amount and the remainder.
        waitForText(toYb, R.id.tvCommission, "2.50");
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("10 Y币", ((TextView) result.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("2.50 元", ((TextView) result.findViewById(R.id.tvCommission)).getText().toString());
        assertEquals(new BigDecimal("2.50"), server.getState().account(UID).commission);
        assertEquals(new BigDecimal("60.00"), server.getState().yb(UID));
    }

    @Test
    public void withdrawToTheBoundCard() throws Exception {
        // Withdrawal needs a bound card, so arrangeCard seeds 350.00 and binds CARD before the
        // home is opened; otherwise withdraw would open the binding screen.
        arrangeCard("350.00");
        CommissionActivity home = openHome();
        click(home, R.id.btnToMoney);
        CommissionToMoneyActivity toMoney = open(home, CommissionToMoneyActivity.class);
        waitForText(toMoney, R.id.tvBalance, "350.00");
        assertEquals("中国工商银行(6222****3445)", text(toMoney, R.id.tvBankInfo));
        type(toMoney, R.id.etAmount, "200");
        // sendCode returns the code the server texted, so it is typed straight into the code
        // field.
        type(toMoney, R.id.etMsgCode, sendCode(toMoney));
        click(toMoney, R.id.btnToMoney);

        CommissionToResultActivity result = open(toMoney, CommissionToResultActivity.class);
        assertEquals("张三", text(result, R.id.tvBalance));
        assertEquals("中国工商银行(6222****3445)", text(result, R.id.tvBankInfo));
        assertEquals("200元", text(result, R.id.tvAmount));
        // 350.00 minus 200 leaves 150.00, and exactly one withdrawal is recorded; the reloaded
        // home must show the same figure.
        assertEquals(new BigDecimal("150.00"), server.getState().account(UID).commission);
        assertEquals(1, commission().withdrawals(UID).size());
        reloadHome(home);
        assertEquals("150.00元", text(home, R.id.tvMyCommission));
    }

    @Test
    public void bindACardInTwoStepsAndSignTheContract() throws Exception {
        CommissionActivity home = openHome();
        click(home, R.id.btnToMoney);
        CommissionBindBankCardActivity step1 = open(home, CommissionBindBankCardActivity.class);
        type(step1, R.id.etIdCard, "110101199001011234");
        type(step1, R.id.etCardName, "张三");
        type(step1, R.id.etMsgCode, sendCode(step1));
        click(step1, R.id.btnNext);

        CommissionBindBankCardNextActivity step2 = open(step1, CommissionBindBankCardNextActivity.class);
        assertEquals("张三", text(step2, R.id.etUserName));
        pick(step2, R.id.vBankName, "中国工商银行");
        pick(step2, R.id.vProvince, "广东省");
        pick(step2, R.id.vCity, "广州市");
        pick(step2, R.id.vBranch, "中国工商银行广州天河支行");
        type(step2, R.id.etCardNo, CARD);
        // The bind button stays disabled until the agreement checkbox is ticked, whatever the
        // other fields hold.
        assertFalse(step2.findViewById(R.id.btnBind).isEnabled());
        click(step2, R.id.cbCheck);
        assertTrue(step2.findViewById(R.id.btnBind).isEnabled());
        click(step2, R.id.tvProtocol);
        CommissionProtocolActivity protocol = open(step2, CommissionProtocolActivity.class);
        // The protocol screen loads a URL built from the entered card number, the chosen branch
        // name and a fixed party name; only those substrings are checked.
        String url = shadowOf((WebView) protocol.findViewById(R.id.wv)).getLastLoadedUrl();
        assertTrue(url, url.contains(CARD) && url.contains("中国工商银行广州天河支行") && url.contains("聚宝支付服务有限公司"));

        click(step2, R.id.btnBind);
        // Success shows as a toast and step 2 finishing; the server then holds CARD with the
        // BRANCH code, so a reloaded home opens the withdraw screen instead of binding.
        waitForToast("绑定银行号成功");
        assertTrue(step2.isFinishing());
        assertEquals(CARD, commission().card(UID).cardNo);
        assertEquals(BRANCH, commission().card(UID).bankCode);
        reloadHome(home);
        click(home, R.id.btnToMoney);
        started(home, CommissionToMoneyActivity.class);
    }

    @Test
    public void changeTheWithdrawalCard() throws Exception {
        arrangeCard("350.00");
        CommissionActivity home = openHome();
        click(home, R.id.btnToMoney);
        CommissionToMoneyActivity toMoney = open(home, CommissionToMoneyActivity.class);
        waitForText(toMoney, R.id.tvBalance, "350.00");
        // Modify first asks for confirmation in a dialog showing the current masked card; OK
        // starts the modify screen for a result.
        click(toMoney, R.id.btnModify);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("中国工商银行(6222****3445)", ((TextView) confirm.findViewById(R.id.tvBank)).getText().toString());
        confirm.findViewById(R.id.btnOk).performClick();

        ShadowActivity.IntentForResult forResult = shadowOf(toMoney).getNextStartedActivityForResult();
        // Robolectric records the started-for-result intent but does not launch it, so the modify
        // screen is built from that intent by hand.
        CommissionModifyBankCardActivity modify = Robolectric.buildActivity(CommissionModifyBankCardActivity.class,
                forResult.intent).setup().get();
        assertEquals("张三", text(modify, R.id.etUserName));
        pick(modify, R.id.vBankName, "招商银行");
        pick(modify, R.id.vProvince, "广东省");
        pick(modify, R.id.vCity, "深圳市");
        pick(modify, R.id.vBranch, "招商银行深圳分行营业部");
        type(modify, R.id.etCardNo, "6214830200556677");
        type(modify, R.id.etMsgCode, sendCode(modify));
        click(modify, R.id.btnModifyBankCard);
        waitForToast("修改银行号成功");
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // The server now records the code belonging to the newly picked branch.
        assertEquals("308584000013", commission().card(UID).bankCode);

        // receiveResult replays RESULT_OK into toMoney, which must query again and show the new
        // card masked as 6214****6677.
        shadowOf(toMoney).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        waitForText(toMoney, R.id.tvBankInfo, "招商银行(6214****6677)");
    }

    @Test
    public void historyTabsShowTheLedgerAndTheMonthsSettlement() throws Exception {
        arrangeCard("450.00");
        CommissionActivity home = openHome();
        // Withdrawals go through CommissionApi directly instead of the UI, so the ledger grows
        // while the tabs screen stays open.
        withdrawThroughApi(home, "200");
        click(home, R.id.tvDetail);
        CommissionHistoryTabActivity tabs = open(home, CommissionHistoryTabActivity.class);
        // Newest first: the withdrawal row sits above the existing commission entry.
        waitForRows(tabs, "提现到银行卡", "直播佣金");

        withdrawThroughApi(home, "100");
        // The second withdrawal only shows after a pull-to-refresh on the list.
        pullDown(tabs.findViewById(R.id.lvist));
        waitForRows(tabs, "提现到银行卡", "提现到银行卡", "直播佣金");

        click(tabs, R.id.rbSettle);
        // Switching tabs commits a fragment transaction; executing it now makes the SETTLE
        // fragment and its view findable by tag.
        tabs.getSupportFragmentManager().executePendingTransactions();
        final View settle = tabs.getSupportFragmentManager().findFragmentByTag("SETTLE").getView();
        // The settlement total follows the withdrawals: 200 + 100 = 300.00 here, and 400.00 after
        // one more 100 and a pull on the scroll view.
        waitForText(settle, R.id.tvAmount, "300.00元");
        assertEquals("中国工商银行", text(settle, R.id.tvBankName));
        assertEquals("6222****3445", text(settle, R.id.tvCardNo));
        assertEquals("处理中", text(settle, R.id.tvStatus));
        withdrawThroughApi(home, "100");
        pullDown(settle.findViewById(R.id.prsv));
        waitForText(settle, R.id.tvAmount, "400.00元");
    }

    @Test
    public void exchangeAmountLimitsAndSmsCodeCheck() throws Exception {
        CommissionActivity home = openHome();
        click(home, R.id.btnToYQ);
        CommissionToYBActivity toYb;
        // Opening the screen, clicking 全部 and checking the amount all run while this thread holds
        // the server state's monitor; the balance is awaited only after it is released.
        synchronized (server.getState()) {
            toYb = open(home, CommissionToYBActivity.class);
            // 全部 before the commission has arrived leaves the amount empty
            click(toYb, R.id.btnChangeAll);
            assertEquals("", text(toYb, R.id.etAmount));
        }
        waitForText(toYb, R.id.tvCommission, "12.50");
        // Refusals are checked in order by their toast: empty, non-numeric, zero, above 1000000,
        // above the 12.50 balance (13), then with a valid 12 a missing code and a five-digit code.
        assertRefused(toYb, R.id.btnToYB, "", "", "请输入兑换数量！");
        assertRefused(toYb, R.id.btnToYB, "abc", "", "兑换数据输入有误！");
        assertRefused(toYb, R.id.btnToYB, "0", "", "兑换数量输入有误！");
        assertRefused(toYb, R.id.btnToYB, "1000001", "", "一次兑换不能超过1000000元");
        assertRefused(toYb, R.id.btnToYB, "13", "", "佣金余额不足兑换");
        assertRefused(toYb, R.id.btnToYB, "12", "", "请输入验证码！");
        assertRefused(toYb, R.id.btnToYB, "12", "12345", "请输入正确的验证码！");

        // A six-digit code that differs from the texted one passes the screen's own checks, so no
        // toast comes at once; the server refuses it later and the balance stays 12.50.
        String code = sendCode(toYb);
        assertRefused(toYb, R.id.btnToYB, "12", otherCode(code), null);
        waitForToast("兑换Y币失败，短信验证码错误");
        assertEquals(new BigDecimal("12.50"), server.getState().account(UID).commission);
    }

    @Test
    public void withdrawalAmountLimitsAndSmsCodeCheck() throws Exception {
        arrangeCard("350.00");
        CommissionActivity home = openHome();
        click(home, R.id.btnToMoney);
        CommissionToMoneyActivity toMoney = open(home, CommissionToMoneyActivity.class);
        waitForText(toMoney, R.id.tvBalance, "350.00");
        // The hint gives the whole-yuan maximum: a balance of 350.00 gives 350.
        assertEquals("提现金额须为整数，最多可提350元", text(toMoney, R.id.tvMostAmountTip));
        assertRefused(toMoney, R.id.btnToMoney, "", "", "请输入提现金额！");
        // Refusals in order: a fraction (1.5), below 100, above 20000000, above the 350 balance,
        // then a valid 100 without a code.
        assertRefused(toMoney, R.id.btnToMoney, "1.5", "", "提现金额输入有误！");
        assertRefused(toMoney, R.id.btnToMoney, "99", "", "提现金额输入有误！必须100元或以上");
        assertRefused(toMoney, R.id.btnToMoney, "20000001", "", "提现金额输入有误！必须少于2千万元");
        assertRefused(toMoney, R.id.btnToMoney, "351", "", "佣金余额不足兑换");
        assertRefused(toMoney, R.id.btnToMoney, "100", "", "请输入验证码！");

        String code = sendCode(toMoney);
        // A wrong but well-formed code is refused only by the server; afterwards the balance is
        // untouched and no withdrawal is recorded.
        assertRefused(toMoney, R.id.btnToMoney, "100", otherCode(code), null);
        waitForToast("佣金提现失败，短信验证码错误");
        assertEquals(new BigDecimal("350.00"), server.getState().account(UID).commission);
        assertTrue(commission().withdrawals(UID).isEmpty());
    }

    @Test
    public void bindingChecksTheIdentityAndTheCardNumber() throws Exception {
        CommissionActivity home = openHome();
        click(home, R.id.btnToMoney);
        CommissionBindBankCardActivity step1 = open(home, CommissionBindBankCardActivity.class);
        // A 14-character ID is refused before the name is looked at; a well-formed 18-character ID
        // then gets through to the name check.
        type(step1, R.id.etIdCard, "11010119900101");
        click(step1, R.id.btnNext);
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.etIdCard, "440101199202023456");
        click(step1, R.id.btnNext);
        assertEquals("请输入持卡人姓名", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.etCardName, "张三");
        type(step1, R.id.etMsgCode, sendCode(step1));
        // With ID, name and code filled, the 440101… ID comes back refused by the server, while
        // the 110101… ID lets step 2 open using the same code.
        click(step1, R.id.btnNext);
        waitForToast("添加银行卡失败,身份信息与实名信息不一致");
        type(step1, R.id.etIdCard, "110101199001011234");
        click(step1, R.id.btnNext);

        CommissionBindBankCardNextActivity step2 = open(step1, CommissionBindBankCardNextActivity.class);
        click(step2, R.id.cbCheck);
        // Step 2 checks the card number, then each picker in turn; every later line fills one more
        // field so the next message appears.
        assertRefused(step2, R.id.btnBind, R.id.etCardNo, "", "请输入银行卡号码");
        assertRefused(step2, R.id.btnBind, R.id.etCardNo, "622202020011223", "银行卡号码长度不正确");
        assertRefused(step2, R.id.btnBind, R.id.etCardNo, "6222020200112233445566778", "银行卡号码长度不正确");
        assertRefused(step2, R.id.btnBind, R.id.etCardNo, CARD, "请选择开户银行");
        pick(step2, R.id.vBankName, "中国工商银行");
        assertRefused(step2, R.id.btnBind, R.id.etCardNo, CARD, "请选择省份");
        pick(step2, R.id.vProvince, "广东省");
        assertRefused(step2, R.id.btnBind, R.id.etCardNo, CARD, "请选择城市");
        pick(step2, R.id.vCity, "广州市");
        assertRefused(step2, R.id.btnBind, R.id.etCardNo, CARD, "请选择银行的开户分行");
        pick(step2, R.id.vBranch, "中国工商银行广州天河支行");
        // A 19-character number with letters passes the length checks and is refused only by the
        // server, so no card is recorded.
        assertRefused(step2, R.id.btnBind, R.id.etCardNo, "6222abcd00112233445", null);
        waitForToast("绑定银行号失败  银行卡号格式不正确");
        assertNull(commission().card(UID));
    }

    // ---- helpers ----

    private CommissionEndpoints commission() {
        // Helpers read SMS codes, texts, cards and withdrawals through this view of the server
        // state.
        return CommissionEndpoints.of(server.getState());
    }

    /** Signs in and opens the commission home as the home menu item "yongjin" does, once its data is in. */
    private CommissionActivity openHome() throws Exception {
        signIn();
        // A bare activity hosts the menu action so the intent it starts can be captured and
        // replayed into CommissionActivity.
        Activity menuHost = Robolectric.buildActivity(Activity.class).setup().get();
        ActionBean yongjin = new ActionBean();
        yongjin.setAction("yongjin");
        yongjin.execute(menuHost);
        homeController = Robolectric.buildActivity(CommissionActivity.class, started(menuHost, CommissionActivity.class)).setup();
        final CommissionActivity home = homeController.get();
        // Returning before mCommissionInfo is set would let later clicks run against a home with
        // no balance.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.mCommissionInfo != null;
            }
        });
        return home;
    }

    /** Leaves the commission home and comes back, as after a screen it opened; waits for the new query. */
    private void reloadHome(final CommissionActivity home) throws Exception {
        // Identity, not equality, is compared: any newly assigned object ends the wait, even one
        // with equal contents.
        final Object before = home.mCommissionInfo;
        // Pausing and resuming makes the home query again, as the wait below expects.
        homeController.pause().resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.mCommissionInfo != before;
            }
        });
    }

    /** Authenticated hjbtest with this commission and a signed contract for a card at BRANCH. */
    private void arrangeCard(String commission) {
        // The balance is set directly on the account, then CARD is bound at BRANCH through the
        // endpoints helper.
        server.getState().account(UID).commission = new BigDecimal(commission);
        commission().bindCard(UID, BRANCH, CARD);
    }

    /** A withdrawal through the app's own API, as CommissionToMoneyActivity sends it. */
    private void withdrawThroughApi(Activity host, String amount) {
        // The code requested here is read back under SMS_WITHDRAW and sent with the masked card
        // number, as the withdraw screen sends it.
        assertTrue(CommissionApi.sendMsgCode(host, String.valueOf(UID), "1").isSuccess());
        assertTrue(CommissionApi.commissionToMoney(host, String.valueOf(UID), "张三", "13800138000", "中国工商银行",
                "6222****3445", amount, commission().lastSmsCode(UID, CommissionEndpoints.SMS_WITHDRAW)).isSuccess());
    }

    /** Waits for from to start a screen and checks that it is this one. */
    private static Intent started(final Activity from, Class<? extends Activity> screen) throws Exception {
        // The wait only peeks, so the started intent is consumed once, by getNextStartedActivity
        // below; a later call sees the next intent.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent i = shadowOf(from).getNextStartedActivity();
        // Class names are compared, so a wrong screen fails here rather than when it is built.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Waits for from to start screen, then starts it with the intent from built. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        // The screen is built from the captured intent so its extras reach it; setup runs it
        // through create, start and resume.
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    private static String text(Activity a, int id) {
        // Searching from the decor view lets the View overload serve both activities and fragment
        // views such as the settlement tab.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void waitForText(Activity a, int id, String expected) throws Exception {
        waitForText(a.getWindow().getDecorView(), id, expected);
    }

    private static void waitForText(final View v, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(v, id));
            }
        });
    }

    private static void waitForToast(final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Asks for an SMS code on this screen and answers the code the server sent. */
    private String sendCode(Activity a) throws Exception {
        // Clearing toasts first keeps an earlier success toast from ending the wait at once.
        ShadowToast.reset();
        // The previous text is kept so an old SMS can't pass as the new one.
        final String before = commission().lastSmsText(UID);
        click(a, R.id.btnSendMsgCode);
        waitForToast("发送短信验证码成功");
        String text = commission().lastSmsText(UID);
        assertTrue(text != null && !text.equals(before));
        // The screen doesn't say which SMS type it asked for, so each type from SMS_WITHDRAW to
        // SMS_MODIFY_CARD is tried and the one whose code appears in the new text wins; if none
        // matches, the test fails with the text.
        for (int type = CommissionEndpoints.SMS_WITHDRAW; type <= CommissionEndpoints.SMS_MODIFY_CARD; type++) {
            String code = commission().lastSmsCode(UID, type);
            if (code != null && text.contains(code)) {
                return code;
            }
        }
        throw new AssertionError(text);
    }

    /** A six-digit code other than this one. */
    private static String otherCode(String code) {
        // Example: "000000" gives "111111", and any other code gives "000000", so the result
        // always differs from the input and has six digits.
        return code.equals("000000") ? "111111" : "000000";
    }

    /** Types the amount and code, clicks button and checks the toast (none expected right away when null). */
    private static void assertRefused(Activity a, int button, String amount, String code, String toast) {
        ((EditText) a.findViewById(R.id.etMsgCode)).setText(code);
        // The code is set first, then the general overload types the amount, clears toasts and
        // clicks.
        assertRefused(a, button, R.id.etAmount, amount, toast);
    }

    private static void assertRefused(Activity a, int button, int field, String value, String toast) {
        // Resetting first means a null expectation asserts no toast at all since the click.
        ShadowToast.reset();
        type(a, field, value);
        click(a, button);
        // The toast is read right after the click without idling, so only refusals raised during
        // the click itself are seen; server refusals need waitForToast.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps a picker field and, once its ListDialog shows, the row with this text. */
    private static void pick(Activity a, int field, final String row) throws Exception {
        // The picker's list may fill only after its data arrives, so the wait scans every shown
        // dialog until a matching row appears.
        click(a, field);
        final ListView[] list = new ListView[1];
        final int[] position = new int[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    // Dialogs no longer showing are skipped, so an earlier picker's list can't be
                    // matched.
                    ListView lv = d.isShowing() ? (ListView) d.findViewById(R.id.lvist) : null;
                    for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
                        // Rows are KeyValuePair items matched on value, the text the field
                        // displays afterwards.
                        if (row.equals(((KeyValuePair) lv.getAdapter().getItem(i)).value)) {
                            list[0] = lv;
                            position[0] = i;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // The row is clicked by position with a null view; the field must then show the chosen
        // text.
        list[0].performItemClick(null, position[0], position[0]);
        assertEquals(row, text(a, field));
    }

    /** The phone receives this SMS: it lands in the inbox and the SMS provider notifies its observers. */
    private static void deliverSms(Activity a, String body) {
        // The list is static and shared between tests, so it is cleared first and holds only this
        // body.
        SmsInbox.bodies.clear();
        SmsInbox.bodies.add(body);
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        a.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
    }

    /** Waits until the detail tab lists exactly these subjects, newest first. */
    private static void waitForRows(final Activity tabs, final String... subjects) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is taken from the list inside the pull-to-refresh wrapper.
                Adapter adapter = ((PullToRefreshListView) tabs.findViewById(R.id.lvist)).getRefreshableView().getAdapter();
                List<String> shown = new ArrayList<String>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    // Placeholder rows flagged isEmptyItem and non-history items are skipped; the
                    // comparison is exact and ordered, so extra or missing rows keep the wait
                    // going.
                    if (item instanceof CommissionHisotryItem && !((CommissionHisotryItem) item).isEmptyItem) {
                        shown.add(((CommissionHisotryItem) item).subject);
                    }
                }
                return shown.equals(Arrays.asList(subjects));
            }
        });
    }

    /** The phone's SMS inbox (content://sms/inbox) holding the message last delivered. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Static so deliverSms can fill it whichever instance Robolectric creates.
         */
        static final List<String> bodies = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns all bodies in a single "body" column, whatever the URI,
            // selection or sort order.
            MatrixCursor c = new MatrixCursor(new String[] {"body"});
            for (String body : bodies) {
                c.addRow(new Object[] {body});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Nothing is written through this provider: insert, delete and update report no effect.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
