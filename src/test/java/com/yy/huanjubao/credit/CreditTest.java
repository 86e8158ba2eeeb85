/*
 * Drives the credit-line screens against the stub server from ServerTestBase: the home view with
 * limits and history, activation behind the agreement check, activation offered from the cashier
 * and from the notice dialog, a purchase on credit and its repayment through the two cashier
 * screens, and how the history adapter renders each order type. The helpers open activities with
 * Robolectric, read and click views by id, and pop the next started intent once waitFor's
 * condition holds. Each flow goes screen by screen, opening the intent the previous screen
 * started. Server-side effects are checked directly on the accounts in server.getState().
 */
package com.yy.huanjubao.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.app.ui.CashierPayConfirmActivity;
import com.yy.huanjubao.common.json.JsonManager;
import com.yy.huanjubao.credit.model.UserCreditHistoryInfo;
import com.yy.huanjubao.credit.ui.CreditActiveSucceedActivity;
import com.yy.huanjubao.credit.ui.CreditActiveVerifyActivity;
import com.yy.huanjubao.credit.ui.CreditHomeActivity;
import com.yy.huanjubao.credit.ui.CreditRepayActivity;
import com.yy.huanjubao.credit.ui.CreditRepaySuccessActivity;
import com.yy.huanjubao.credit.ui.NoticeCreditActiveDialog;
import com.yy.huanjubao.credit.ui.UserCreditHistoryListAdapter;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.pay.ui.CashierPayChooseActivity;
import com.yy.huanjubao.pay.ui.CashierPayRemindActivity;
import com.yy.huanjubao.stub.server.ServerState;
import com.yy.huanjubao.user.api.LoginApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The credit line's home, activation, repayment through the cashier and its result. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest extends ServerTestBase {

    /** The intent the my-account tile and the home action build: no values, an empty bundle. */
    public static Intent fromTile(Class<?> screen) {
        // The bundle is present but empty, so screens opened this way get non-null extras that
        // hold no keys.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(new Bundle());
    }

    public static String text(Activity a, int id) {
        // Casts to TextView, so the id must name a TextView or a subclass such as Button or
        // EditText. An id not in the layout fails with a NullPointerException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so the condition can be checked
     * repeatedly. getNextStartedActivity then pops that same intent, and the next call to started
     * waits for a newer one.
     */
    public static Intent started(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * setup runs the activity through create, start, post-create, resume and becoming visible, so
     * whatever it does on those steps has already begun on return.
     */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Signs in hjbuser2, whose credit line is offered but not activated. */
    private void signInUser2() {
        // Logs in through LoginApi directly rather than through screens, and requires result code
        // 0. 50000002 is the account whose server state the activation checks read.
        assertEquals(0, new LoginApi(50000002L, "hjbuser2", app().getPushToken(), "900000002").login(app())
                .getResultCode());
    }

    /** Pays at the cashier opened with this intent, by credit or else as it proposes, with the pay password. */
    private Intent payAtCashier(Intent chooseIntent, boolean byCredit) throws Exception {
        // The choose screen counts as ready once the balance text is filled in. Clicking earlier
        // would act on a screen without its loaded data.
        final CashierPayChooseActivity choose = open(CashierPayChooseActivity.class, chooseIntent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(choose, R.id.TV_account_balance).length() > 0;
            }
        });
        // Without the credit toggle, the cashier keeps the method it proposes. In the repayment
        // flow, that is what pays the debt off.
        if (byCredit) {
            click(choose, R.id.image_xwhf_select);
        }
        click(choose, R.id.btnPayChooseNext);
        // The confirm screen is opened with the very intent the choose screen started, so it
        // receives whatever extras the choose screen passed along.
        final CashierPayConfirmActivity confirm = open(CashierPayConfirmActivity.class, started(choose));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(confirm, R.id.areaPaypwd);
            }
        });
        ((EditText) confirm.findViewById(R.id.textConfirmedPaypwd)).setText("123456");
        click(confirm, R.id.btnCashierConfiremedNext);
        // Returns the intent the confirm screen starts after paying: the remind page for a
        // purchase, the repay-success page for a repayment.
        return started(confirm);
    }

    private static ListAdapter historyOf(CreditHomeActivity home) {
        ListAdapter a = ((ListView) home.findViewById(R.id.creditHomeListView)).getAdapter();
        // With header views, the list wraps its adapter in a HeaderViewListAdapter, whose
        // positions count the headers. Unwrapping makes position 0 the first history record.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static String[] row(ListAdapter adapter, int i) {
        // Inflates a fresh row with no recycled view and no parent. Returns the type name, product
        // name and amount, in that order.
        View v = adapter.getView(i, null, null);
        return new String[]{((TextView) v.findViewById(R.id.textOrderTypeName)).getText().toString(),
                ((TextView) v.findViewById(R.id.textProductName)).getText().toString(),
                ((TextView) v.findViewById(R.id.textOrderAmount)).getText().toString()};
    }

    @Test
    public void creditHomeShowsLimitsAndHistory() throws Exception {
        // Signs in the default account, 50000001 in the state checks below, whose line is already
        // active with 500.00 credit, nothing owed and five history records.
        signIn();
        final CreditHomeActivity home = open(CreditHomeActivity.class, fromTile(CreditHomeActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // All three conditions must hold before the assertions, since each one covers
                // views that are read below.
                return shown(home, R.id.layoutCreditHome22) && historyOf(home).getCount() > 0
                        && text(home, R.id.textCreditHomeCreditAmt).length() > 0;
            }
        });
        assertEquals("500.00", text(home, R.id.textCreditHomeAvailableAmt));
        assertEquals("0.00", text(home, R.id.textCreditHomeRepaymentAmt));
        assertEquals("500.00", text(home, R.id.textCreditHomeCreditAmt));
        // For an active line with nothing owed, both the activation block and the repayment link
        // stay hidden.
        assertEquals(View.GONE, home.findViewById(R.id.layoutCreditHome11).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.textCreditHomeCreditRepayment).getVisibility());
        ListAdapter history = historyOf(home);
        assertEquals(5, history.getCount());
        // Row 0 is a repayment shown with a plus sign. Row 4 is a consumption of 30 Y币, shown with
        // a minus sign.
        assertEquals("还款|+10.00", row(history, 0)[0] + "|" + row(history, 0)[2]);
        assertEquals("消费|Y币 X 30个|-30.00", String.join("|", row(history, 4)));
    }

    @Test
    public void activationNeedsTheAgreementThenActivatesTheLine() throws Exception {
        // hjbuser2's creditState starts at 1 (offered, not active), so the home shows
        // layoutCreditHome11 with its 300.00 line and the activate button.
        signInUser2();
        final CreditHomeActivity home = open(CreditHomeActivity.class, fromTile(CreditHomeActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(home, R.id.layoutCreditHome11) && text(home, R.id.textCreditHomeCreditAmt).length() > 0;
            }
        });
        assertEquals("信用额度  300.00", text(home, R.id.textCreditHomeCreditAmt11));
        click(home, R.id.btnCreditHomeCreditActive);

        final CreditActiveVerifyActivity verify = open(CreditActiveVerifyActivity.class, started(home));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(verify, R.id.txtCreditActiveVerifyYYno).length() > 0;
            }
        });
        assertEquals("hjbuser2", text(verify, R.id.txtCreditActiveVerifyYYno));
        assertEquals("300.00", text(verify, R.id.txtCreditActiveVerifyAmt));
        click(verify, R.id.creditActiveVerifyExcute);
        // Draining the main looper lets the posted toast appear before its text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请先同意 《“欢聚宝-先玩后付”服务协议 v1.0》", ShadowToast.getTextOfLatestToast());
        // Clicking execute without the agreement ticked leaves the server untouched: creditState
        // is still 1.
        assertEquals("1", server.getState().account(50000002L).creditState);

        // With the box ticked, execute succeeds. The result intent carries status as the string
        // true, and the account moves to creditState 2 with the full 300.00 available.
        click(verify, R.id.cbCreditActiveVerifyAgree);
        click(verify, R.id.creditActiveVerifyExcute);
        Intent result = started(verify);
        assertEquals("true", result.getStringExtra("status"));
        ServerState.Account account = server.getState().account(50000002L);
        assertEquals("2", account.creditState);
        assertEquals(new BigDecimal("300.00"), account.availableCredit);

        // Waits until the success screen shows its set-password link before reading the activated
        // amount.
        final CreditActiveSucceedActivity succeed = open(CreditActiveSucceedActivity.class, result);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(succeed, R.id.textCreditActiveSucceedSetPwd);
            }
        });
        assertEquals("300.00", text(succeed, R.id.txtCreditActiveSucceedAmt));
    }

    @Test
    public void activationIsOfferedByTheCashierAndTheNotice() throws Exception {
        signInUser2();
        // These are the extras the Y币 page hands the cashier, here for an account whose line is
        // not active. The cashier therefore shows the llayout_xwhf_active block with its
        // activation link.
        Bundle yb = new Bundle();
        yb.putString("benfitYYUser", "900000002");
        yb.putString("productId", "01");
        yb.putString("productName", "Y币");
        yb.putString("benfitAccount", "50000002");
        yb.putString("productNum", "10");
        final CashierPayChooseActivity choose = open(CashierPayChooseActivity.class,
                new Intent(app(), CashierPayChooseActivity.class).putExtras(yb));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(choose, R.id.llayout_xwhf_active);
            }
        });
        click(choose, R.id.tv_credit_active);
        Intent fromCashier = started(choose);
        assertEquals(CreditActiveVerifyActivity.class.getName(), fromCashier.getComponent().getClassName());
        // The cashier passes the line's total as the string extra totalCredit, with two decimals.
        assertEquals("300.00", fromCashier.getStringExtra("totalCredit"));

        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog starts the verify screen through the activity it is built on, so started
        // reads that host's queue.
        NoticeCreditActiveDialog notice = new NoticeCreditActiveDialog(main, "20000002");
        notice.show();
        notice.findViewById(R.id.btnNoticeActivateCreditA).performClick();
        Intent fromNotice = started(main);
        assertEquals(CreditActiveVerifyActivity.class.getName(), fromNotice.getComponent().getClassName());
        // Dismissing closes the dialog window so it is not left showing over its host after the
        // test.
        notice.dismiss();
    }

    @Test
    public void repaymentThroughTheCashierRestoresTheCredit() throws Exception {
        signIn();
        // a purchase on credit first: 30 Y币, as the Y币 page hands it to the cashier
        Bundle yb = new Bundle();
        yb.putString("benfitYYUser", "900000001");
        yb.putString("productId", "01");
        yb.putString("productName", "Y币");
        yb.putString("benfitAccount", "50000001");
        yb.putString("productNum", "30");
        // Pays for 30 Y币 by credit. creditPayment on the server becomes 30.00, and the home then
        // shows 470.00 of the 500.00 line available, with the repayment link visible.
        Intent paid = payAtCashier(new Intent(app(), CashierPayChooseActivity.class).putExtras(yb), true);
        assertEquals(CashierPayRemindActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals(new BigDecimal("30.00"), server.getState().account(50000001L).creditPayment);

        final CreditHomeActivity home = open(CreditHomeActivity.class, fromTile(CreditHomeActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(home, R.id.textCreditHomeCreditRepayment);
            }
        });
        assertEquals("470.00", text(home, R.id.textCreditHomeAvailableAmt));
        click(home, R.id.textCreditHomeCreditRepayment);
        final CreditRepayActivity repay = open(CreditRepayActivity.class, started(home));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(repay, R.id.tvRepayAll).length() > 0;
            }
        });
        // The repay page shows the 30.00 owed, zero interest, one purchase, and the 30.00 of
        // credit that repaying restores.
        assertEquals("30.00", text(repay, R.id.tvRepayAll));
        assertEquals("0.00", text(repay, R.id.tvRepayInterest));
        assertEquals("1笔", text(repay, R.id.tvConsumeTimes));
        assertEquals("30.00", text(repay, R.id.tvRepayRestore));
        click(repay, R.id.tvCRepay);

        // The repay button's intent goes to the cashier, and paying it without credit ends on the
        // success page. creditPayment drops to 0.00, availableCredit returns to 500.00, and the
        // balance stands at 170.00.
        Intent done = payAtCashier(started(repay), false);
        assertEquals(CreditRepaySuccessActivity.class.getName(), done.getComponent().getClassName());
        ServerState.Account account = server.getState().account(50000001L);
        assertEquals(new BigDecimal("0.00"), account.creditPayment);
        assertEquals(new BigDecimal("500.00"), account.availableCredit);
        assertEquals(new BigDecimal("170.00"), account.balance);

        // The result page shows the credit the server now gives, and leads home
        final CreditRepaySuccessActivity success = open(CreditRepaySuccessActivity.class, done);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(success, R.id.textSuccessDetail).length() > 0;
            }
        });
        assertEquals("已还款30.00元，信用额度恢复为500.00元", text(success, R.id.textSuccessDetail));
        // One click on the confirm button starts MainActivity once.
        click(success, R.id.btnConfiremedSucc);
        assertEquals(MainActivity.class.getName(), started(success).getComponent().getClassName());
        // its five-second countdown then ends without leading home a second time
        Thread.sleep(6000);
        assertNull(shadowOf(success).getNextStartedActivity());
    }

    @Test
    public void cashierHasNoPriceOfItsOwnForARepayment() throws Exception {
        signIn();
        // "还款" tapped before the amount owed has arrived (the server is busy: its state is held)
        // opens no cashier
        final CreditRepayActivity repay;
        // Holding the state's monitor keeps the server from answering while inside the block. The
        // click and its null check must therefore come before the block ends.
        synchronized (server.getState()) {
            repay = open(CreditRepayActivity.class, fromTile(CreditRepayActivity.class));
            click(repay, R.id.tvCRepay);
            assertNull(shadowOf(repay).getNextStartedActivity());
        }
        // The toast is read after the block. It is the one raised by the early click.
        assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(repay, R.id.tvRepayAll).length() > 0;
            }
        });
        // Once tvRepayAll is filled, the same button starts the cashier, with productId 99 where
        // the Y币 purchase used 01.
        click(repay, R.id.tvCRepay);
        Intent intent = started(repay);
        assertEquals("99", intent.getStringExtra("productId"));
        // the cashier shows no amount of its own when it is given none
        Bundle unpriced = new Bundle(intent.getExtras());
        // Each case works on its own copy of the extras, so both start from the repay screen's
        // full set. Without orderAmount, both the amount and the product name show blank.
        unpriced.remove("orderAmount");
        CashierPayChooseActivity choose = open(CashierPayChooseActivity.class,
                new Intent(app(), CashierPayChooseActivity.class).putExtras(unpriced));
        assertEquals("", text(choose, R.id.tvOrderAmount));
        assertEquals("", text(choose, R.id.tvProductName));

        Bundle priced = new Bundle(intent.getExtras());
        // With orderAmount 12.50 the cashier shows that value as given, labels the beneficiary as
        // the repayment account, and shows the signed-in user's 900000001.
        priced.putString("orderAmount", "12.50");
        choose = open(CashierPayChooseActivity.class, new Intent(app(), CashierPayChooseActivity.class).putExtras(priced));
        assertEquals("12.50", text(choose, R.id.tvOrderAmount));
        assertEquals("还款账户", text(choose, R.id.tvBenefiLabel));
        assertEquals("900000001", text(choose, R.id.tvBenfitAccount));
    }

    @Test
    public void historyTypeTextsAndSignsFollowOrderCreditEnum() {
        // Five trades, one for each orderType from 1 to 5, with six-decimal amounts, so the
        // adapter's two-decimal format shows: 0.100000 becomes 0.10.
        ArrayList<UserCreditHistoryInfo.UserCreditHistoryItem> items = JsonManager.parseUserCreditHistory(
                "{\"trades\":["
                        + "{\"orderType\":\"1\",\"productName\":\"Y币 X 5个\",\"orderAmount\":\"5.000000\",\"orderTime\":\"0\"},"
                        + "{\"orderType\":\"2\",\"productName\":\"x\",\"orderAmount\":\"4.000000\",\"orderTime\":\"0\"},"
                        + "{\"orderType\":\"3\",\"productName\":\"x\",\"orderAmount\":\"0.100000\",\"orderTime\":\"0\"},"
                        + "{\"orderType\":\"4\",\"productName\":\"x\",\"orderAmount\":\"3.000000\",\"orderTime\":\"0\"},"
                        + "{\"orderType\":\"5\",\"productName\":\"x\",\"orderAmount\":\"2.000000\",\"orderTime\":\"0\"}]}");
        UserCreditHistoryListAdapter adapter = new UserCreditHistoryListAdapter(app(), items);
        // Only type 1 gets a minus sign and keeps its product name. Types 2 and 5 both read 还款, 4
        // reads 退款, and 3 has no type text. All of these show plus signs and blank product names
        // even though x was sent.
        assertEquals("消费|Y币 X 5个|-5.00", String.join("|", row(adapter, 0)));
        assertEquals("还款||+4.00", String.join("|", row(adapter, 1)));
        assertEquals("||+0.10", String.join("|", row(adapter, 2)));
        assertEquals("退款||+3.00", String.join("|", row(adapter, 3)));
        assertEquals("还款||+2.00", String.join("|", row(adapter, 4)));
    }
}
