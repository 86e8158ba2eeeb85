/*
 * Drives each recharge screen through the app against a stub server and checks prices, the wallet
 * balance and what the server records afterwards. The buying tests follow the started activities
 * from the recharge screen to the cashier's choose and confirm screens, pay with the password and
 * read the remind screen. From the balances asserted, each test starts with 200.00 in the wallet
 * and 50.00 Y币 on the signed-in account. Two tests feed bad input to every screen and check that
 * each refusal shows its message and creates no order or credit. Local helpers pick amounts,
 * address price grids by position and reach views that are found by tag rather than by id.
 */
package com.yy.huanjubao.ybrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.app.ui.CashierPayConfirmActivity;
import com.yy.huanjubao.common.hjbview.MultiLineRadioGroup;
import com.yy.huanjubao.common.hjbview.RadioGroupLayout;
import com.yy.huanjubao.pay.CashierTestBase;
import com.yy.huanjubao.pay.ui.CashierPayChooseActivity;
import com.yy.huanjubao.pay.ui.CashierPayRemindActivity;
import com.yy.huanjubao.stub.server.ServerState.Order;
import com.yy.huanjubao.stub.server.ServerState.Trade;
import com.yy.huanjubao.user.api.LoginApi;
import com.yy.huanjubao.ybrecharge.ui.CardCollectionActivity;
import com.yy.huanjubao.ybrecharge.ui.CardCollectionResultActivity;
import com.yy.huanjubao.ybrecharge.ui.PhoneRechargeActivity;
import com.yy.huanjubao.ybrecharge.ui.QBRechargeActivity;
import com.yy.huanjubao.ybrecharge.ui.YBRechargeActivity;
import com.yy.huanjubao.ybrecharge.ui.YQConvertActivity;
import com.yy.huanjubao.ybrecharge.ui.YYMemberActivity;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Y币, Q币, phone bill, YY会员 / 紫钻, phone cards, exchange coupons. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends CashierTestBase {

    /** Picks the amount at this position of a recharge screen's amount group (as a tap focuses it). */
    private static void pick(RadioGroupLayout rg, int position) {
        // The position counts the group's children. Position 7 is used below as a text view whose
        // text the tests set by hand, giving the amount typed.
        rg.getChildAt(position).requestFocus();
    }

    /** Y币 for a friend's YY number, paid from the balance; the friend's Y币 grow on the server. */
    @Test
    public void ybForAFriendIsPaidFromTheBalance() throws Exception {
        YBRechargeActivity yb = fromMenu("ybRecharge", YBRechargeActivity.class);
        // The account's Y币 balance loads asynchronously, so the test waits for it.
        waitForText(yb, R.id.tvYBBalance, "50.00Y币");
        type(yb, R.id.etBenfitNum, "900000010");
        // Advances the paused main looper's clock by 1.5 seconds, so work the screen posts with a
        // delay after typing runs, and the typed YY number's name then arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitForText(yb, R.id.vYYName, "好友小明");
        // Position 2 is the 20 Y币 amount, priced at 20元.
        pick((RadioGroupLayout) yb.findViewById(R.id.rg), 2);
        assertEquals("20元", text(yb, R.id.tvTotalPay));
        click(yb, R.id.btnNext);

        CashierPayChooseActivity choose = follow(yb, CashierPayChooseActivity.class);
        assertEquals("20.00", text(choose, R.id.tvOrderAmount));
        assertEquals("900000010", text(choose, R.id.tvBenfitAccount));
        CashierPayConfirmActivity confirm = confirm(choose);
        // The wallet balance before paying, which the payment then reduces.
        assertEquals("(200.00)", text(confirm, R.id.tvBalanceAmount));
        payWithPassword(confirm, "123456");
        CashierPayRemindActivity done = follow(confirm, CashierPayRemindActivity.class);

        assertEquals("成功付款:20.00元,购买:Y币 X 20", text(done, R.id.textSuccessDetail));
        // 200.00 − 20.00 = 180.00.
        assertEquals(new BigDecimal("180.00"), balance());
        // The YY number 900000010 belongs to server account 50000010. 28.00 is its earlier 8.00
        // plus the 20 bought.
        assertEquals(new BigDecimal("28.00"), server.getState().yb(50000010L));
    }

    /** 100 Q币 for a QQ number cost 98.00 at the cashier; the order the server keeps is for that QQ. */
    @Test
    public void qbForAQqNumberCostsNinetyEightPercent() throws Exception {
        QBRechargeActivity qb = fromMenu("qbRecharge", QBRechargeActivity.class);
        type(qb, R.id.etQQNum, "10001");
        // Position 4 is 100 Q币. At 98% that is 98.00元.
        pick((RadioGroupLayout) qb.findViewById(R.id.rg), 4);
        assertEquals("98.00元", text(qb, R.id.tvPay));
        click(qb, R.id.btnNext);

        CashierPayConfirmActivity confirm = confirm(follow(qb, CashierPayChooseActivity.class));
        assertEquals("98.00", text(confirm, R.id.tvConfirmOrderAmount));
        payWithPassword(confirm, "123456");
        CashierPayRemindActivity done = follow(confirm, CashierPayRemindActivity.class);

        assertEquals("成功付款:98.00元,购买:Q币 X 100", text(done, R.id.textSuccessDetail));
        // 200.00 − 98.00 = 102.00.
        assertEquals(new BigDecimal("102.00"), balance());
        Order order = server.getState().lastOrder();
        // Joining the four fields lets one assertion show them all on a failure. 02 is the Q币
        // product.
        assertEquals("02|10001|100|PAID", order.productId + "|" + order.benefitAccount + "|" + order.productNum + "|" + order.status);
    }

    /** Another number's phone bill, at the discounted price the server quotes for the face value. */
    @Test
    public void phoneBillForAnotherNumberAtTheQuotedDiscount() throws Exception {
        PhoneRechargeActivity phone = fromMenu("phoneRecharge", PhoneRechargeActivity.class);
        // The field starts with the user's bound mobile number. The swap button switches it to
        // another number that can be typed.
        waitForText(phone, R.id.textPhoneRechargeNum, "13800138000");
        click(phone, R.id.btnPhoneRechargeSwap);
        type(phone, R.id.textPhoneRechargeNum, "13912345678");
        final MultiLineRadioGroup rg = (MultiLineRadioGroup) phone.findViewById(R.id.rg);
        // The first price button gains a 售价 line once the server's quote for the typed number has
        // arrived.
        Callable<Boolean> priced = new Callable<Boolean>() {
            public Boolean call() {
                return item(rg, 0).getText().toString().contains("售价");
            }
        };
        waitFor(priced);
        // edited and typed in again, the same number is priced again
        type(phone, R.id.textPhoneRechargeNum, "1391234567");
        type(phone, R.id.textPhoneRechargeNum, "13912345678");
        waitFor(priced);
        // The button's text breaks on the platform line separator. It is turned into \n so the
        // comparison holds on any platform. The 50元 face value sells for 49.00.
        assertEquals("50元\n售价 49.00元", item(rg, 1).getText().toString().replace(System.getProperty("line.separator"), "\n"));
        item(rg, 1).performClick();
        click(phone, R.id.btnPhoneRechargeNext);

        CashierPayChooseActivity choose = follow(phone, CashierPayChooseActivity.class);
        assertEquals("13912345678", text(choose, R.id.tvBenfitAccount));
        CashierPayConfirmActivity confirm = confirm(choose);
        assertEquals("49.00", text(confirm, R.id.tvConfirmOrderAmount));
        payWithPassword(confirm, "123456");
        CashierPayRemindActivity done = follow(confirm, CashierPayRemindActivity.class);

        assertEquals("成功付款:49.00元,购买:充话费 X 1", text(done, R.id.textSuccessDetail));
        // 200.00 − 49.00 = 151.00. 03 below is the phone-bill product.
        assertEquals(new BigDecimal("151.00"), balance());
        assertEquals("03|13912345678", server.getState().lastOrder().productId + "|" + server.getState().lastOrder().benefitAccount);
    }

    /** Three months of YY会员 for myself paid at 9.5折; YY紫钻 for a friend priced at 9折. */
    @Test
    public void yyVipAndPurpleDiamondAtTheirDiscounts() throws Exception {
        YYMemberActivity vip = fromMenu("yyvip", YYMemberActivity.class);
        // The first fragment is the YY会员 tab and the second, used later, the 紫钻 tab.
        View member = vip.getSupportFragmentManager().getFragments().get(0).getView();
        final MultiLineRadioGroup memberTiers = (MultiLineRadioGroup) member.findViewById(R.id.rg);
        // A tier is checked once the prices have loaded, so waiting on it waits for the server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return memberTiers.getCheckedItems().length > 0;
            }
        });
        assertEquals("3个月", item(memberTiers, 1).getText().toString());
        item(memberTiers, 1).performClick();
        // 85.50 is 9.5折 of 90.00, and the YY number defaults to the user's own.
        assertEquals("85.50元", ((TextView) member.findViewById(R.id.tvPayMoney)).getText().toString());
        assertEquals("900000001", ((TextView) member.findViewById(R.id.etYYNumber)).getText().toString());
        member.findViewById(R.id.tvBuy).performClick();

        CashierPayConfirmActivity confirm = confirm(follow(vip, CashierPayChooseActivity.class));
        assertEquals("85.50", text(confirm, R.id.tvConfirmOrderAmount));
        payWithPassword(confirm, "123456");
        CashierPayRemindActivity done = follow(confirm, CashierPayRemindActivity.class);
        assertEquals("成功付款:85.50元,购买:YY会员", text(done, R.id.textSuccessDetail));
        // 200.00 − 85.50 = 114.50. The member screen closes itself after the payment.
        assertEquals(new BigDecimal("114.50"), balance());
        assertTrue(vip.isFinishing());

        vip = menu("yyvip", YYMemberActivity.class);
        final View purple = vip.getSupportFragmentManager().getFragments().get(1).getView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((MultiLineRadioGroup) purple.findViewById(R.id.rg)).getCheckedItems().length > 0;
            }
        });
        // Swapping away from the user's own YY number leaves a field that takes the friend's
        // number.
        purple.findViewById(R.id.btnSwapYY).performClick();
        ((TextView) purple.findViewById(R.id.etYYNumber)).setText("900000010");
        item((MultiLineRadioGroup) purple.findViewById(R.id.rg), 1).performClick();
        purple.findViewById(R.id.tvBuy).performClick();
        CashierPayChooseActivity choose = follow(vip, CashierPayChooseActivity.class);
        // 81.00 is 9折 of the same 90.00. The test stops at the choose screen without paying.
        assertEquals("81.00", text(choose, R.id.tvOrderAmount));
        assertEquals("900000010", text(choose, R.id.tvBenfitAccount));
        assertEquals("YY紫钻", text(choose, R.id.tvProductName));
    }

    /** A 50元 China Mobile card sold into the wallet: 47.50 credited, shown on the result screen. */
    @Test
    public void phoneCardSoldIntoTheWallet() throws Exception {
        final CardCollectionActivity cards = fromMenu("cardColletion", CardCollectionActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The card types load asynchronously, and three arrive from the stub server.
                return cards.cardCollectionData.size() == 3;
            }
        });
        click(cards, R.id.rlChooseCardDen);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The denomination list exists only once the chooser opened by the tap above is
                // showing.
                return cards.findViewById(R.id.lvCardDen) != null;
            }
        });
        ListView dens = (ListView) cards.findViewById(R.id.lvCardDen);
        // Clicks position 1, the 50元 denomination, with a freshly built row view and id 1.
        dens.performItemClick(dens.getAdapter().getView(1, null, dens), 1, 1);
        waitForText(cards, R.id.tvCardDenVal, "50元");
        // 47.50 is 95% of the 50元 face value.
        assertEquals("47.50", text(cards, R.id.tvCardDenRealVal));
        type(cards, R.id.edCardNo, "13800000000000001");
        type(cards, R.id.edCardPwd, "123456789012345678");
        // The first commit shows a confirmation of the card, the second submits it, and the third
        // is refused with the toast.
        click(cards, R.id.tvCommit);
        waitForText(cards, R.id.tvProductDenReal, "实际到账47.50元");
        assertEquals("移动充值卡50元", text(cards, R.id.tvProductHead));
        click(cards, R.id.tvCommit);
        click(cards, R.id.tvCommit);
        assertEquals("已提交，请勿重复提交", ShadowToast.getTextOfLatestToast());

        CardCollectionResultActivity result = follow(cards, CardCollectionResultActivity.class);
        assertEquals("50", text(result, R.id.tvCardden));
        assertEquals("47.5", text(result, R.id.tvTotalPric));
        // 200.00 + 47.50 = 247.50.
        assertEquals(new BigDecimal("247.50"), balance());

        // opened as the recharge's notification opens it, the screen asks the server and shows
        // the success screen, whose detail block is hidden as no denomination came with it
        List<Trade> trades = server.getState().account(ME).trades;
        // The last trade's order number stands for the id a recharge notification carries.
        String rechargeId = trades.get(trades.size() - 1).orderNo;
        CardCollectionResultActivity queried = open(new Intent(app(), CardCollectionResultActivity.class)
                .putExtra("rechargeId", rechargeId), CardCollectionResultActivity.class);
        // The screen opened with only an id queries the server, starts a second result screen and
        // finishes itself.
        CardCollectionResultActivity queriedResult = follow(queried, CardCollectionResultActivity.class);
        assertTrue(queried.isFinishing());
        assertFalse(shown(queriedResult, R.id.lldetail));
    }

    /** Two exchange coupons redeemed for my own YY number, on the screen as the host starts it. */
    @Test
    public void couponsRedeemedForYb() throws Exception {
        // The screen is opened directly rather than from a menu, so the user signs in first.
        signIn();
        YQConvertActivity convert = open(new Intent(app(), YQConvertActivity.class), YQConvertActivity.class);
        // Runs the work the screen posted while starting, before its fields are filled.
        idle();
        type(convert, "cardConvertNo1", "YQ0000000001");
        type(convert, "cardConvertPwd1", "A1B2C3D4E5F6");
        // Adds a second coupon row, whose fields carry tags ending in 2.
        click(convert, R.id.flAdd);
        type(convert, "cardConvertNo2", "YQ0000000002");
        type(convert, "cardConvertPwd2", "wrong");
        click(convert, R.id.btnNext);
        // The error shows next to the second coupon, tagged hit2, and nothing is redeemed yet.
        waitForText(convert, "hit2", "卡号或密码错误");

        type(convert, "cardConvertPwd2", "B1C2D3E4F5G6");
        click(convert, R.id.btnNext);
        // The two coupons total 30.00 Y币, for the signed-in account's own YY number.
        waitForText(convert, R.id.tvSumYb, "30.00");
        assertEquals("900000001(聚宝测...)", text(convert, R.id.tvAccount));
        click(convert, R.id.btnCommit);
        // 50.00 + 30.00 = 80.00 Y币. The screen shows the amount added as 30.0.
        waitForText(convert, R.id.tvCurrentYB, "80.00");
        assertEquals("30.0", text(convert, R.id.tvRechargeYB));
        assertEquals(new BigDecimal("80.00"), server.getState().yb(ME));
    }

    /** The Y币, Q币, phone-bill and YY会员 screens' own checks of what was typed. */
    @Test
    public void rechargeScreensRefuseBadInputWithTheirMessages() throws Exception {
        // hjbuser2 has no bound mobile: there is no "myself" to switch the phone bill to
        assertEquals(0, new LoginApi(50000002L, "hjbuser2", app().getPushToken(), "900000002").login(app()).getResultCode());
        // The account is now hjbuser2, logged in directly, so swapping to "myself" has no number
        // to use.
        PhoneRechargeActivity phone = menu("phoneRecharge", PhoneRechargeActivity.class);
        click(phone, R.id.btnPhoneRechargeSwap);
        waitForToast("您还没有绑定手机号");

        YBRechargeActivity yb = fromMenu("ybRecharge", YBRechargeActivity.class);
        // Each refusal below is a toast raised before any order is made.
        type(yb, R.id.etBenfitNum, "");
        click(yb, R.id.btnNext);
        waitForToast("充值的账户不能为空");
        type(yb, R.id.etBenfitNum, "123");
        RadioGroupLayout rg = (RadioGroupLayout) yb.findViewById(R.id.rg);
        // The custom amount's text is emptied first, giving zero Y币. It is then set to 600000,
        // priced at 500000元, so the next refusal comes from the account 123 not existing.
        pick(rg, 7);
        ((TextView) rg.getChildAt(7)).setText("");
        click(yb, R.id.btnNext);
        waitForToast("Y币的数量不能为0");
        ((TextView) rg.getChildAt(7)).setText("600000");
        assertEquals("500000元", text(yb, R.id.tvTotalPay));
        click(yb, R.id.btnNext);
        waitForToast("充值账户不存在");

        QBRechargeActivity qb = menu("qbRecharge", QBRechargeActivity.class);
        type(qb, R.id.etQQNum, "10001");
        rg = (RadioGroupLayout) qb.findViewById(R.id.rg);
        // The custom Q币 amount is left empty, so the count is 0. A QQ number with letters is
        // refused after a real amount is picked.
        pick(rg, 7);
        click(qb, R.id.btnNext);
        waitForToast("Q币的数量不能为0");
        type(qb, R.id.etQQNum, "qq10001");
        pick(rg, 0);
        click(qb, R.id.btnNext);
        waitForToast("充值的Q号格式不正确");

        phone = menu("phoneRecharge", PhoneRechargeActivity.class);
        waitForText(phone, R.id.textPhoneRechargeNum, "13800138000");
        click(phone, R.id.btnPhoneRechargeSwap);
        // Ten digits is not a phone number. 154 is a segment the screen refuses as soon as the
        // eleventh digit is typed.
        type(phone, R.id.textPhoneRechargeNum, "1701234567");
        click(phone, R.id.btnPhoneRechargeNext);
        waitForToast("请输入正确的手机号");
        type(phone, R.id.textPhoneRechargeNum, "15412345678");
        waitForToast("暂不支持该手机号段充值");
        // The same unsupported-segment toast is expected again below, so clearing the old toasts
        // keeps that wait from matching the earlier one.
        ShadowToast.reset();
        click(phone, R.id.btnPhoneRechargeNext);
        waitForToast("请选择充值金额");
        // Picking an amount lets the Next button reach the segment check again.
        item((MultiLineRadioGroup) phone.findViewById(R.id.rg), 0).performClick();
        click(phone, R.id.btnPhoneRechargeNext);
        waitForToast("暂不支持该手机号段充值");

        YYMemberActivity vip = menu("yyvip", YYMemberActivity.class);
        final View member = vip.getSupportFragmentManager().getFragments().get(0).getView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((MultiLineRadioGroup) member.findViewById(R.id.rg)).getCheckedItems().length > 0;
            }
        });
        // Swapping away from the user's own number leaves the YY field empty.
        member.findViewById(R.id.btnSwapYY).performClick();
        member.findViewById(R.id.tvBuy).performClick();
        waitForToast("请输入YY号码");
        ((TextView) member.findViewById(R.id.etYYNumber)).setText("123");
        member.findViewById(R.id.tvBuy).performClick();
        waitForToast("充值账户不存在,请检查你的YY号输入是否正确");
        // None of the refusals above reached the point of creating an order.
        assertTrue(server.getState().orders().isEmpty());
    }

    /** The phone-card and coupon screens' own checks, and a card the server does not know. */
    @Test
    public void cardAndCouponScreensRefuseBadInputWithTheirMessages() throws Exception {
        // These card checks show dialogs rather than toasts.
        final CardCollectionActivity cards = fromMenu("cardColletion", CardCollectionActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cards.cardCollectionData.size() == 3;
            }
        });
        // Five digits is too short a password, and 23 digits too long a card number.
        type(cards, R.id.edCardNo, "13800000000000009");
        type(cards, R.id.edCardPwd, "12345");
        click(cards, R.id.tvCommit);
        waitForDialog("密码位数过短");
        type(cards, R.id.edCardPwd, "123456789012345678");
        type(cards, R.id.edCardNo, "13800000000000000009999");
        click(cards, R.id.tvCommit);
        waitForDialog("卡号位数过长");
        type(cards, R.id.edCardNo, "13800000000000009");
        click(cards, R.id.tvCommit);
        waitForDialog("请选择面额");
        click(cards, R.id.rlChooseCardDen);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cards.findViewById(R.id.lvCardDen) != null;
            }
        });
        ListView dens = (ListView) cards.findViewById(R.id.lvCardDen);
        dens.performItemClick(dens.getAdapter().getView(1, null, dens), 1, 1);
        waitForText(cards, R.id.tvCardDenVal, "50元");
        // The screen refuses more than one card at a time.
        click(cards, R.id.tvInputMore);
        waitForDialog("暂不支持提交多张卡密");
        click(cards, R.id.tvCommit);
        waitForText(cards, R.id.tvProductDenReal, "实际到账47.50元");
        // This card number is not one the stub server accepts, so the result screen shows the
        // reason, and the balance stays at 200.00.
        click(cards, R.id.tvCommit);
        CardCollectionResultActivity refused = follow(cards, CardCollectionResultActivity.class);
        assertEquals("卡号或密码错误", text(refused, R.id.tvReason));
        assertEquals(new BigDecimal("200.00"), balance());

        YQConvertActivity convert = open(new Intent(app(), YQConvertActivity.class), YQConvertActivity.class);
        idle();
        type(convert, "cardConvertNo1", "YQ0000000001");
        type(convert, "cardConvertPwd1", "A1B2C3D4E5F6");
        // Swapping the account leaves it empty, so the first refusal asks for an account.
        click(convert, R.id.BTYBRechargeSwap);
        click(convert, R.id.btnNext);
        waitForToast("请输入充值账号");
        // A long press on the only coupon row shows a control tagged 1 that removes the row,
        // leaving no coupon to redeem.
        View row = convert.getWindow().getDecorView().findViewWithTag("flEdit1");
        row.performLongClick();
        row.findViewWithTag("1").performClick();
        click(convert, R.id.btnNext);
        waitForToast("每次至少输入一张兑换券");
        // Neither refusal changed the Y币 on the server.
        assertEquals(new BigDecimal("50.00"), server.getState().yb(ME));
    }

    private static void idle() {
        // Runs every task queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Coupon fields are added at run time and found by tag. A tag with no view fails here on a
     * null.
     */
    private static void type(Activity a, String tag, String s) {
        ((TextView) a.getWindow().getDecorView().findViewWithTag(tag)).setText(s);
    }

    /**
     * Polls until the tagged view exists and shows exactly the expected text. The view may not be
     * added yet, hence the null check.
     */
    private static void waitForText(final Activity a, final String tag, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View v = a.getWindow().getDecorView().findViewWithTag(tag);
                return v != null && expected.equals(((TextView) v).getText().toString());
            }
        });
    }

    /** The radio button at this position of a price group (rows of three). */
    private static RadioButton item(MultiLineRadioGroup rg, int position) {
        // Each row of the group holds three buttons, so position 4 is row 1, column 1.
        return (RadioButton) ((ViewGroup) rg.getChildAt(position / 3)).getChildAt(position % 3);
    }
}
