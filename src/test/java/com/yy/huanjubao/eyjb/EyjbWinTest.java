/*
 * Drives the won-round screens through Robolectric against the test server inherited from
 * EyjbTestBase. Each test signs in, opens the joined-records list for ME, waits for its
 * asynchronously filled rows and then follows the intents those screens start. Expected draw
 * numbers and delivery statuses are read from the same server state through round() and shop(), so
 * the assertions track the data the screens were actually served. The private helpers at the
 * bottom open the records list, turn a row into its order detail and search a dialog's view tree
 * for its list.
 */
package com.yy.huanjubao.eyjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.eyjb.api.DuobaoAddressApi;
import com.yy.huanjubao.eyjb.ui.EyjbCalcRuleActivity;
import com.yy.huanjubao.eyjb.ui.EyjbJoinedListActivity;
import com.yy.huanjubao.eyjb.ui.EyjbMainActivity;
import com.yy.huanjubao.eyjb.ui.EyjbOrderDetailActivity;
import com.yy.huanjubao.eyjb.ui.EyjbProductDetailActivity;
import com.yy.huanjubao.stub.server.DuobaoShop;
import com.yy.huanjubao.stub.server.ServerState.Activity;
import com.yy.huanjubao.user.ui.AddressAddActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My records, claiming a prize, the draw's calculation; the delivery status rules. */
@RunWith(RobolectricTestRunner.class)
public class EyjbWinTest extends EyjbTestBase {

    /** My rounds, newest first, four a page, with the draw, my numbers and the waiting filter. */
    @Test
    public void myRecordsShowMyRoundsAndNumbers() throws Exception {
        // Signing in comes first; myRecords then passes ME as the accountId extra, so the list
        // belongs to this signed-in account.
        signIn();
        EyjbJoinedListActivity records = myRecords();
        View root = records.getWindow().getDecorView();
        // The list is filled after a server reply, so waitForRows blocks until the adapter holds
        // the four rows of the first page.
        RecyclerView list = waitForRows(root, R.id.vRecycler, 4);
        assertEquals(4, list.getAdapter().getItemCount());

        View lost = rowWith(list, R.id.tvProductTitle, "电影票两张");
        assertEquals("未获得", text(lost, R.id.tvActivityStatus));
        assertEquals("欧皇小王", text(lost, R.id.tvLucker));
        assertEquals("15", text(lost, R.id.tvBuyCount));
        assertEquals("本期参与：5次", text(lost, R.id.tvJointCount));
        // The expected number is read from round 2007 on the server rather than written out, so
        // the check follows whatever number was drawn.
        assertEquals(String.valueOf(round(2007).dealNumber), text(lost, R.id.tvDealNumber));
        // A drawn round hides its progress bar.
        assertFalse(lost.findViewById(R.id.progressBar).isShown());
        View won = rowWith(list, R.id.tvProductTitle, "小米移动电源");
        assertEquals("聚宝成功", text(won, R.id.tvActivityStatus));
        assertEquals("恭喜你成功聚宝！", text(won, R.id.tvLucker));

        // The dialog appears only after the click; the poll checks both that a dialog exists and
        // that it carries the numbers title, since an older dialog could still be the latest one.
        click(won.findViewById(R.id.tvShowNumber));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null
                        && viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我的所有宝号") != null;
            }
        });
        // Six numbers in all, four of them in this round: i runs 1..4, giving BASE_NUMBER+0 to
        // BASE_NUMBER+3, while BASE_NUMBER+4 must be absent.
        dialogView("共6个宝号，本期参与4次");
        ListView numbers = (ListView) findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 1; i <= 4; i++) {
            assertTrue(contains(numbers, "no" + (DuobaoShop.BASE_NUMBER + i - 1)));
        }
        assertFalse(contains(numbers, "no" + (DuobaoShop.BASE_NUMBER + 4)));
        dialogButton("确定");

        // Dragging past the last row asks for the second page, which adds one row, so index 4 is
        // the new, oldest round.
        dragUp(list);
        waitForRows(root, R.id.vRecycler, 5);
        assertEquals("50 Y币", text(row(list, 4), R.id.tvProductTitle));

        // With the waiting filter, ME has no undrawn round, so the empty-record view becomes
        // visible instead of rows.
        click(records.findViewById(R.id.rbWaitting));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return records.findViewById(R.id.laNoRecord).getVisibility() == View.VISIBLE;
            }
        });
        // Switching back to all reloads the first page, so the row views are fetched again before
        // the click.
        click(records.findViewById(R.id.rbAll));
        list = waitForRows(root, R.id.vRecycler, 4);
        click(rowWith(list, R.id.tvProductTitle, "小米移动电源"));
        // The row click starts the order detail with the round id and this round's join count as
        // string extras.
        Intent detail = shadowOf(records).getNextStartedActivity();
        assertEquals(EyjbOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2001", detail.getStringExtra("activityId"));
        assertEquals("4", detail.getStringExtra("invokedTimes"));
    }

    /**
     * A won prize that needs an address, opened from my records: the winning number, my
     * mobile for the order (changed here), and binding the second of my two addresses; the links lead to
     * adding an address and to the calculation.
     */
    @Test
    public void claimingAPrizeBindsAnAddress() throws Exception {
        signIn();
        // wonOrder opens a fresh records screen and follows the tapped row, so the detail gets the
        // same extras a real tap gives it.
        EyjbOrderDetailActivity detail = wonOrder("小米移动电源");
        waitForText(detail, R.id.tvResult1, "恭喜！聚宝成功！");
        assertEquals(String.valueOf(round(2001).dealNumber), text(detail, R.id.tvDealNumber));
        assertEquals("本期参与次数：4次", text(detail, R.id.tvInvokeText));
        // The game-account field stays hidden for a prize that needs an address.
        assertFalse(detail.findViewById(R.id.edaccountHasNotBind).isShown());
        waitForText(detail, R.id.tvPhone, "13800138000");

        // The change-phone link works in two clicks: the first opens the edit field, the second
        // sends the number, which the server then stores on ME's order for round 2001.
        click(detail.findViewById(R.id.tvChangePhone));
        ((EditText) detail.findViewById(R.id.edChangePhone)).setText("13912345678");
        click(detail.findViewById(R.id.tvChangePhone));
        waitForToast("修改手机成功");
        assertEquals("13912345678", text(detail, R.id.tvPhone));
        assertEquals("13912345678", shop().orderMobile(2001, ME));

        // The address list loads asynchronously; it holds the one address ME already has.
        final ListView addresses = (ListView) detail.findViewById(R.id.addresslistView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return addresses.getAdapter() != null && addresses.getAdapter().getCount() == 1;
            }
        });
        // With no address checked, binding is refused on the screen with a toast and no request is
        // made.
        click(detail.findViewById(R.id.bindAddress));
        assertEquals("请先选中地址信息", toast());
        // The address is added through the API, then coming back to the screen makes it reload;
        // the count going from 1 to 2 proves the reload happened.
        DuobaoAddressApi.add(detail, "李四", "北京市海淀区中关村大街27号", "100080", "13711112222", String.valueOf(ME), null, null);
        comeBack(detail);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return addresses.getAdapter().getCount() == 2;
            }
        });
        // Idling lets the list lay out its new row views, so getChildAt(1) returns the second row.
        idle();
        View second = addresses.getChildAt(1);
        assertEquals("李四,13711112222,北京市海淀区中关村大街27号", text(second, R.id.addressUserAddress));
        click(second.findViewById(R.id.addressCheck));
        // the choice stays when the list reuses that row's view for another position
        addresses.getAdapter().getView(0, second, addresses);
        // Confirming sends the bind: the screen shows the bound address and hides the button, and
        // the server sets round 2001 to DELIVER_BIND_ADDRESS with the address text as its receive
        // info.
        click(detail.findViewById(R.id.bindAddress));
        dialogButton("确定");
        waitForText(detail, R.id.tvaddressHasBind, "李四,13711112222,北京市海淀区中关村大街27号");
        assertEquals(View.GONE, detail.findViewById(R.id.bindAddress).getVisibility());
        assertEquals(DuobaoShop.DELIVER_BIND_ADDRESS, shop().deliverStatus(2001));
        assertEquals("北京市海淀区中关村大街27号", shop().virtualRecvInfo(2001));

        // None of these links finishes the detail, so getNextStartedActivity returns each started
        // screen in click order.
        click(detail.findViewById(R.id.tvaddAddress));
        Intent add = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddressAddActivity.class.getName(), add.getComponent().getClassName());
        click(detail.findViewById(R.id.tvLotteryFunction));
        Intent calc = shadowOf(detail).getNextStartedActivity();
        assertEquals(EyjbCalcRuleActivity.class.getName(), calc.getComponent().getClassName());
        assertEquals("2001", calc.getStringExtra("activityId"));
        click(detail.findViewById(R.id.ivProudctDetail));
        Intent product = shadowOf(detail).getNextStartedActivity();
        assertEquals(EyjbProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("2001", product.getStringExtra("activityId"));

        // Share opens an AlertDialog whose message names the prize; it is dismissed before the
        // next click.
        click(detail.findViewById(R.id.btnShare));
        assertTrue(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())
                .contains("我是聚宝帝，1元就中了小米移动电源"));
        ShadowDialog.getLatestDialog().dismiss();
        // This link starts the main screen and finishes the detail.
        click(detail.findViewById(R.id.tvComeOn));
        assertEquals(EyjbMainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    /** A game prize goes to a game account and region; both are checked before anything is sent. */
    @Test
    public void gamePrizeNeedsAnAccountAndARegion() throws Exception {
        signIn();
        final EyjbOrderDetailActivity detail = wonOrder("王者荣耀648点券");
        waitForText(detail, R.id.tvResult1, "恭喜！聚宝成功！");
        // A game prize shows the region picker and hides the address bind button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.regionV).getVisibility());
        assertFalse(detail.findViewById(R.id.bindAddress).isShown());
        // The checks run after the confirm dialog, in order: an empty account is refused first,
        // then a missing region, each with its own toast.
        click(detail.findViewById(R.id.bindRechargeAccount));
        dialogButton("确定");
        assertEquals("请输入账号", toast());
        ((EditText) detail.findViewById(R.id.edaccountHasNotBind)).setText("wzry_0571");
        click(detail.findViewById(R.id.bindRechargeAccount));
        dialogButton("确定");
        assertEquals("请选择区服", toast());

        // The region dialog lists three entries; clicking the view at position 1 picks the second
        // and writes its name into regionV.
        click(detail.findViewById(R.id.regionV));
        ListView regions = (ListView) findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(3, regions.getAdapter().getCount());
        click(regions.getAdapter().getView(1, null, regions));
        assertEquals("微信2区", text(detail, R.id.regionV));
        click(detail.findViewById(R.id.bindRechargeAccount));
        dialogButton("确定");
        // Just after binding, the text joins account and region with no space; reopened, it shows
        // with a space, as the last check expects.
        waitForText(detail, R.id.tvaccountHasBind, "wzry_0571(微信2区)");
        // deliverInfo is looked up by ME and 507 and holds the account as JSON, while round 2002's
        // receive info carries the region name.
        assertEquals("wzry_0571", shop().deliverInfo(ME, 507).get("account").getAsString());
        assertTrue(shop().virtualRecvInfo(2002).contains("\"regionName\":\"微信2区\""));
        assertEquals(DuobaoShop.DELIVER_BIND_ADDRESS, shop().deliverStatus(2002));

        // opened again, the bound account shows as "account (region)"
        EyjbOrderDetailActivity again = wonOrder("王者荣耀648点券");
        waitForText(again, R.id.tvaccountHasBind, "wzry_0571 (微信2区)");
    }

    /** The calculation behind a winning number, opened from the won order. */
    @Test
    public void calculationShowsTheOrderTimesBehindTheNumber() throws Exception {
        signIn();
        EyjbOrderDetailActivity detail = wonOrder("小米移动电源");
        waitForText(detail, R.id.tvResult1, "恭喜！聚宝成功！");
        click(detail.findViewById(R.id.tvLotteryFunction));
        EyjbCalcRuleActivity calc = follow(detail, EyjbCalcRuleActivity.class);
        Activity round = round(2001);
        // The result shown equals round 2001's drawn number.
        waitForText(calc, R.id.tvResult, String.valueOf(round.dealNumber));
        List<DuobaoShop.LotOrder> orders = shop().orders(2001);
        // The rule: the sum of the order times, as EyjbBuyTest.ruleSum gives it, modulo 6, plus
        // BASE_NUMBER; a sum of 20 gives 20 % 6 = 2, so the number is BASE_NUMBER+2 and the screen
        // shows "=2".
        assertEquals(round.dealNumber, DuobaoShop.BASE_NUMBER + EyjbBuyTest.ruleSum(orders) % 6);
        assertEquals("=" + (round.dealNumber - DuobaoShop.BASE_NUMBER), text(calc, R.id.tvCalcNumber));
        ListView times = (ListView) calc.findViewById(R.id.listView);
        // Two orders feed the sum, and the adapter lists the newer order time at position 0.
        assertEquals(2, times.getAdapter().getCount());
        View latest = times.getAdapter().getView(1, null, times);
        assertEquals("101530123", text(latest, R.id.tvRuleTime));
        assertEquals("聚宝测试", text(latest, R.id.tvNickname));
        View newest = times.getAdapter().getView(0, null, times);
        assertEquals("102011456", text(newest, R.id.tvRuleTime));
        assertEquals("欧皇小王", text(newest, R.id.tvNickname));

        // The detail link toggles the breakdown open, and its label changes to the collapse text.
        click(calc.findViewById(R.id.tvDetail));
        assertEquals(View.VISIBLE, calc.findViewById(R.id.llDetailArea).getVisibility());
        assertEquals("收取", text(calc, R.id.tvDetail));
    }

    /**
     * The delivery status decides what a won row offers: 0 confirm an address, 1/2/21/22 shipping,
     * 3 confirm receipt (sent as 4), 4 received.
     */
    @Test
    public void deliveryStatusDecidesWhatAWonRowOffers() throws Exception {
        signIn();
        EyjbJoinedListActivity records = myRecords();
        View root = records.getWindow().getDecorView();
        RecyclerView list = waitForRows(root, R.id.vRecycler, 4);
        // Round 2001 has status 0 and asks for an address; the speaker round has status 3 and
        // offers confirm receipt.
        assertEquals("请确认收货地址", text(rowWith(list, R.id.tvProductTitle, "小米移动电源"), R.id.tvConfirmGot));
        View speaker = rowWith(list, R.id.tvProductTitle, "蓝牙音箱");
        assertEquals("确认收货", text(speaker, R.id.tvConfirmGot));
        dragUp(list);
        waitForRows(root, R.id.vRecycler, 5);
        View yb = rowWith(list, R.id.tvProductTitle, "50 Y币");
        // The Y币 row is in a shipping status: its label shows, but the view is not clickable.
        assertEquals("发货中", text(yb, R.id.tvConfirmGot));
        assertFalse(yb.findViewById(R.id.tvConfirmGot).isClickable());

        // the "confirm address" button opens the won order
        click(rowWith(list, R.id.tvProductTitle, "小米移动电源").findViewById(R.id.tvConfirmGot));
        // The button starts the order detail with the round id, just as tapping the row does.
        Intent claim = shadowOf(records).getNextStartedActivity();
        assertEquals(EyjbOrderDetailActivity.class.getName(), claim.getComponent().getClassName());
        assertEquals("2001", claim.getStringExtra("activityId"));

        // Confirm receipt asks first; committing sets round 2005 to DELIVER_USER_CONFIRM (status
        // 4) on the server, and the list then reloads its first page.
        click(rowWith(list, R.id.tvProductTitle, "蓝牙音箱").findViewById(R.id.tvConfirmGot));
        dialogButton(records.getString(R.string.dialog_commit));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shop().deliverStatus(2005) == DuobaoShop.DELIVER_USER_CONFIRM;
            }
        });
        // The list is looked up again because the reload refills it, and the label changes only
        // after the reply, hence the poll.
        final RecyclerView reloaded = waitForRows(root, R.id.vRecycler, 4);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "已收货".equals(text(rowWith(reloaded, R.id.tvProductTitle, "蓝牙音箱"), R.id.tvConfirmGot));
            }
        });
    }

    /** The won order as my records open it for the row with this title. */
    private EyjbOrderDetailActivity wonOrder(String title) throws Exception {
        // Each call opens a new records screen, so calling it twice builds a second detail
        // activity.
        EyjbJoinedListActivity records = myRecords();
        RecyclerView list = waitForRows(records.getWindow().getDecorView(), R.id.vRecycler, 4);
        click(rowWith(list, R.id.tvProductTitle, title));
        return follow(records, EyjbOrderDetailActivity.class);
    }

    private EyjbJoinedListActivity myRecords() {
        // Both extras are passed as strings, with ME turned into its decimal text.
        return open(EyjbJoinedListActivity.class, "accountId", String.valueOf(ME), "BACK_FLAG_START_MAIN_ACTIVITY", "true");
    }

    private Activity round(long id) {
        // Reads the round straight from the server state, which is the same data the screens were
        // served.
        return server.getState().activity(id);
    }

    /**
     * Returns the first ListView found depth-first in child order, returns a ListView itself
     * without looking inside it, and returns null when the tree holds none.
     */
    private static View findList(View v) {
        if (v instanceof ListView) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A linear scan using equals on the adapter's items; item must be non-null because equals is
     * called on it, and an empty adapter gives false.
     */
    private static boolean contains(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                return true;
            }
        }
        return false;
    }
}
