/*
 * Walks a purchase from the buy page through the cashier's choose and confirm screens to the
 * result page, then checks the server state. It compares the balance, the order the shop recorded,
 * and the round's draw recomputed with ruleSum. Each screen is reached with follow on the intent
 * its predecessor started, except the result page, whose intent has to be kept and replayed. The
 * other tests open the result and buy pages directly with hand-built extras to check their buttons
 * and the share-count limits.
 */
package com.yy.huanjubao.eyjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.app.ui.CashierPayConfirmActivity;
import com.yy.huanjubao.eyjb.ui.EyjbBuyActivity;
import com.yy.huanjubao.eyjb.ui.EyjbCashierpayRemindActivity;
import com.yy.huanjubao.eyjb.ui.EyjbJoinedListActivity;
import com.yy.huanjubao.eyjb.ui.EyjbMainActivity;
import com.yy.huanjubao.eyjb.ui.EyjbRuleActivity;
import com.yy.huanjubao.pay.ui.CashierPayChooseActivity;
import com.yy.huanjubao.stub.server.DuobaoShop;
import com.yy.huanjubao.stub.server.ServerState.Activity;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Buying shares through the cashier, the payment result, the rules; the share-count limits. */
@RunWith(RobolectricTestRunner.class)
public class EyjbBuyTest extends EyjbTestBase {

    /**
     * Buying the last 40 shares of a round (as "buy now" on its Home row opens the page) and
     * paying from the balance with the pay password: the stand-in hands out the next 40 numbers,
     * the round sells out and is drawn by the calculation rule.
     */
    @Test
    public void buyingTheLastSharesSellsOutAndDrawsTheRound() throws Exception {
        signIn();
        EyjbBuyActivity buy = open(EyjbBuyActivity.class, "activityId", "1005");
        waitForText(buy, R.id.textEYJBProductName, "一元聚宝-50元京东E卡");
        waitForText(buy, R.id.textEyjbRemindPhoneNum, "13800138000");
        ((EditText) buy.findViewById(R.id.editProductNum)).setText("40");
        assertEquals("40.00", text(buy, R.id.textEYJBRechargeRemindAmount));
        click(buy.findViewById(R.id.btnEYJBBuyNext));

        CashierPayChooseActivity choose = follow(buy, CashierPayChooseActivity.class);
        // Waiting for the balance text ensures the account response has arrived before paying.
        waitForText(choose, R.id.TV_account_balance, "(200.00)");
        assertEquals("40.00", text(choose, R.id.tvOrderAmount));
        click(choose.findViewById(R.id.btnPayChooseNext));

        final CashierPayConfirmActivity confirm = follow(choose, CashierPayConfirmActivity.class);
        // The pay-password area only turns visible once the confirm screen is ready, so the test
        // waits for it before typing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return confirm.findViewById(R.id.areaPaypwd).getVisibility() == View.VISIBLE;
            }
        });
        ((EditText) confirm.findViewById(R.id.textConfirmedPaypwd)).setText("123456");
        click(confirm.findViewById(R.id.btnCashierConfiremedNext));
        // A one-element array lets the Callable hand the intent out. getNextStartedActivity
        // removes the intent when it is read, so it must be kept from the first non-null poll.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(confirm).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(EyjbCashierpayRemindActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("1005", next[0].getStringExtra("activityId"));

        // The balance drops from 200.00 to 160.00 by the 40.00 paid.
        assertEquals(new BigDecimal("160.00"), server.getState().balance(50000001L));
        List<DuobaoShop.LotOrder> orders = shop().orders(1005);
        DuobaoShop.LotOrder mine = orders.get(orders.size() - 1);
        assertEquals(ME, mine.player.accountId);
        assertEquals(40, mine.shares);
        // The shop's latest order for round 1005 is mine, and its numbers start 10 above
        // BASE_NUMBER. The 40 shares bought therefore run from BASE_NUMBER + 10 to BASE_NUMBER +
        // 49.
        assertEquals(DuobaoShop.BASE_NUMBER + 10, mine.firstNumber);
        assertEquals("13800138000", mine.mobile);

        // sold out: drawn by the rule over all (fewer than 50) order times
        Activity round = server.getState().activity(1005);
        assertEquals(3, round.status(System.currentTimeMillis() / 1000));
        // With 50 numbers in the round, the winning number is BASE_NUMBER plus the rule sum mod
        // 50; a sum of 140509123 leaves 23.
        assertEquals(DuobaoShop.BASE_NUMBER + ruleSum(orders) % 50, round.dealNumber);
        // My numbers are the top 40, so the deal number falls among them exactly when it is at
        // least my first number. In the example, BASE_NUMBER + 23 ≥ BASE_NUMBER + 10, so the
        // winner must be ME.
        boolean iWon = round.dealNumber >= mine.firstNumber;
        assertEquals(iWon, round.dealAccountId == ME);

        // the result page leads to my records, which show the draw
        EyjbCashierpayRemindActivity remind = Robolectric.buildActivity(EyjbCashierpayRemindActivity.class, next[0])
                .setup().get();
        click(remind.findViewById(R.id.tvCashierShowEyjb));
        EyjbJoinedListActivity records = follow(remind, EyjbJoinedListActivity.class);
        // My records hold at least 4 rows. The row for this round must show its deal number, 40
        // joins, and a won or lost status matching the check above.
        View row = rowWith(waitForRows(records.getWindow().getDecorView(), R.id.vRecycler, 4), R.id.tvProductTitle,
                "50元京东E卡");
        assertEquals(String.valueOf(round.dealNumber), text(row, R.id.tvDealNumber));
        assertEquals("本期参与：40次", text(row, R.id.tvJointCount));
        assertEquals(iWon ? "聚宝成功" : "未获得", text(row, R.id.tvActivityStatus));
    }

    /** The result page the cashier opens after a lottery payment; its buttons lead on. */
    @Test
    public void paymentResultLeadsToMyRecordsOrBackToTheLottery() throws Exception {
        signIn();
        // These are the extras the cashier hands the result page after paying 3.00 for 3 shares.
        Bundle paid = new Bundle();
        paid.putString("productId", "10");
        paid.putString("productName", "一元聚宝-50元京东E卡");
        paid.putString("productNum", "3");
        paid.putString("orderAmount", "3.00");
        paid.putString("activityId", "1005");
        EyjbCashierpayRemindActivity remind = Robolectric.buildActivity(EyjbCashierpayRemindActivity.class,
                new Intent().putExtras(paid)).setup().get();
        assertEquals("订单支付成功！", text(remind, R.id.textSuccessRemind));
        assertTrue(text(remind, R.id.textSuccessDetail).startsWith("成功付款:3.00元,购买:一元聚宝"));
        click(remind.findViewById(R.id.tvCashierShowEyjb));
        Intent mine = shadowOf(remind).getNextStartedActivity();
        assertEquals(EyjbJoinedListActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(String.valueOf(ME), mine.getStringExtra("accountId"));
        // Going to my records also finishes the result page, so the continue button is tried on a
        // freshly built one.
        assertTrue(remind.isFinishing());

        remind = Robolectric.buildActivity(EyjbCashierpayRemindActivity.class, new Intent().putExtras(paid)).setup().get();
        click(remind.findViewById(R.id.btnCashierContinueEyjb));
        assertEquals(EyjbMainActivity.class.getName(), shadowOf(remind).getNextStartedActivity().getComponent().getClassName());
    }

    /** The rules link of the buy page opens the rules. */
    @Test
    public void rulesPageExplainsTheDraw() throws Exception {
        signIn();
        EyjbBuyActivity buy = open(EyjbBuyActivity.class, "activityId", "1002");
        click(buy.findViewById(R.id.tvProtocol));
        EyjbRuleActivity rules = follow(buy, EyjbRuleActivity.class);
        // The rule text must contain this fixed number.
        assertTrue(text(rules, R.id.tvRuleContent).contains("8888000001"));
        click(rules.findViewById(R.id.btnA2Back));
        assertTrue(rules.isFinishing());
    }

    /** The share count: at least 1, at most what is left and the per-person limit; the server refuses more. */
    @Test
    public void shareCountStaysWithinTheRemainingSharesAndTheLimit() throws Exception {
        signIn();
        // The times extra pre-fills the count with 2.
        EyjbBuyActivity buy = open(EyjbBuyActivity.class, "activityId", "1005", "times", "2");
        waitForText(buy, R.id.textEYJBProductName, "一元聚宝-50元京东E卡");
        EditText count = (EditText) buy.findViewById(R.id.editProductNum);
        assertEquals("2", count.getText().toString());
        // 41 is one over the 40 shares left, so a toast is shown and the field is clamped to 40.
        // Then "00" falls below 1 and becomes 1.
        count.setText("41");
        assertEquals("购买份数不能超过40", toast());
        assertEquals("40", count.getText().toString());
        count.setText("00");
        assertEquals("购买份数不能小于1份", toast());
        assertEquals("1", count.getText().toString());
        count.setText("0");
        // Both 0 and an empty field reach the next button, which refuses them with the same toast
        // and starts no screen.
        click(buy.findViewById(R.id.btnEYJBBuyNext));
        waitForToast("参加份数必须大于0");
        count.setText("");
        click(buy.findViewById(R.id.btnEYJBBuyNext));
        waitForToast("参加份数必须大于0");
        assertEquals(null, shadowOf(buy).getNextStartedActivity());

        // a round with a limit of 5 shares per purchase
        buy = open(EyjbBuyActivity.class, "activityId", "1019");
        waitForText(buy, R.id.textEYJBProductName, "一元聚宝-平板电脑保护套");
        count = (EditText) buy.findViewById(R.id.editProductNum);
        // Round 1019 caps one purchase at 5 shares: 9 is clamped to 5, and the plus button leaves
        // 5 unchanged.
        count.setText("9");
        assertEquals("购买份数不能超过5", toast());
        assertEquals("5", count.getText().toString());
        click(buy.findViewById(R.id.ivAmountAdd));
        assertEquals("5", count.getText().toString());
    }

    /** The rule's sum: the last 50 order times of a round, each as HHmmssSSS. */
    static long ruleSum(List<DuobaoShop.LotOrder> orders) {
        long sum = 0;
        Calendar c = Calendar.getInstance();
        // Only the last 50 orders count. With fewer orders, subList starts at 0 and all of them
        // are summed.
        for (DuobaoShop.LotOrder o : orders.subList(Math.max(0, orders.size() - 50), orders.size())) {
            c.setTimeInMillis(o.time);
            // Each time, in the default time zone, becomes the digits HHmmssSSS. For example,
            // 14:05:09.123 gives 14·10000000 + 5·100000 + 9·1000 + 123 = 140509123.
            sum += c.get(Calendar.HOUR_OF_DAY) * 10000000L + c.get(Calendar.MINUTE) * 100000L
                    + c.get(Calendar.SECOND) * 1000L + c.get(Calendar.MILLISECOND);
        }
        return sum;
    }
}
