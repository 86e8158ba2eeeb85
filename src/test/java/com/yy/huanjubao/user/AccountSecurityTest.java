/*
 * Drives the wallet's security screens in Robolectric against the stub server and checks both what
 * the screens show and what the server stores. Each test signs in one of the stub's accounts and
 * walks its screens. The account helpers open the settings rows and push through the SMS-code step
 * shared by the pay-password and phone screens. Pay-password hashes are compared through
 * payPwdHash, salted with the passport, as the server keeps them. The shared server state is read
 * back through account() after each flow.
 */
package com.yy.huanjubao.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.pay.api.TradeApi;
import com.yy.huanjubao.setting.ui.SettingActivity;
import com.yy.huanjubao.user.api.ToolApi;
import com.yy.huanjubao.user.ui.ChangePhoneActivity;
import com.yy.huanjubao.user.ui.ChangePwdActivity;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.ybrecharge.ui.ActivateActivity;
import com.yy.huanjubao.ybrecharge.ui.AddInfoActivity;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Activation, the pay password and real name, changing the bound phone and changing the pay
 * password, with the checks their screens and the server make.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest extends AccountTestBase {

    /**
     * Only the last character differs from the number the form test rejects (…1233 accepted, …1234
     * refused), so the identity check looks at that character.
     */
    private static final String ID_CARD = "440304199001011233";

    @Test
    public void firstSignInActivatesTheWalletAndOffersToSetThePayPassword() throws Exception {
        // Before activation the signed-in user carries account id 10000, the same value
        // LoginActivityTest sees when hjbnew signs in.
        signInAs(HJBNEW, "hjbnew", "900000003");
        assertEquals("10000", app().getLoginUser().getAccountId());
        ActivateActivity activate = Robolectric.buildActivity(ActivateActivity.class,
                new Intent(app(), ActivateActivity.class)).setup().get();
        assertEquals("hjbnew", text(activate, R.id.tvYyPassport));
        type(activate, R.id.edRemind, "900000001");
        click(activate, R.id.btnActiveNext);
        // btnA3start belongs to the success step, so its appearance means the server accepted
        // activation.
        waitForView(activate, R.id.btnA3start);

        // Activation gives the stub account a real id, and the app must switch its login user to
        // that same id.
        String accountId = String.valueOf(account(HJBNEW).accountId);
        assertNotEquals("0", accountId);
        assertEquals(accountId, app().getLoginUser().getAccountId());
        assertEquals("设置支付密码  >", text(activate, R.id.tvA3succ));
        AddInfoActivity addInfo = clickOpens(activate, R.id.tvA3succ, AddInfoActivity.class);
        assertEquals(accountId, addInfo.getAccountId());
        // Handing off to AddInfoActivity closes the activation screen, so back does not return to
        // it.
        assertTrue(activate.isFinishing());
    }

    /** Settings of hjbuser2 (no pay password yet) with a bound phone, on the set-pay-password row. */
    private AddInfoActivity openSetPayPassword() throws Exception {
        // Set on the server state before sign-in so the settings screen finds a bound phone; the
        // set-pay-password step sends its code to this number.
        account(HJBUSER2).bindMobile = "13900139002";
        signInAs(HJBUSER2, "hjbuser2", "900000002");
        SettingActivity setting = clickOpens(openMyAccount(), R.id.tvSetting, SettingActivity.class);
        waitForView(setting, R.id.llSetPwd);
        final AddInfoActivity addInfo = clickOpens(setting, R.id.llSetPwd, AddInfoActivity.class);
        // The phone number is filled in after the screen opens, so the test waits for it before
        // asking for a code.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13900139002".equals(text(addInfo, R.id.tvAi1PhoneNum));
            }
        });
        // Callers read the sent code back with smsTo("13900139002").
        click(addInfo, R.id.tvAi1SmsCode);
        waitForToast("短信验证码发送成功");
        return addInfo;
    }

    private static void fillPayPasswordForm(Activity a, String pwd, String again, String name, String idCard) {
        type(a, R.id.etAi2pwdFirst, pwd);
        type(a, R.id.etAi2pwdSecond, again);
        type(a, R.id.etAi2RealName, name);
        type(a, R.id.etAi2IdCard, idCard);
        click(a, R.id.btnAi2NextStep);
    }

    @Test
    public void payPasswordSetFromSettingsIsKeptWithTheRealName() throws Exception {
        // A preset real name is offered in step two; the test then replaces it, to show that the
        // typed name, not the stored one, wins.
        account(HJBUSER2).realName = "王五";
        final AddInfoActivity addInfo = openSetPayPassword();
        type(addInfo, R.id.edAi1SmsCode, smsTo("13900139002"));
        click(addInfo, R.id.btnAi1Next);
        waitForView(addInfo, R.id.btnAi2NextStep);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "王五".equals(text(addInfo, R.id.etAi2RealName));
            }
        });
        // Step two needs the password twice, a Chinese name and a valid identity number.
        fillPayPasswordForm(addInfo, "pay2468", "pay2468", "李四", ID_CARD);
        waitForView(addInfo, R.id.btnAi3start);

        // The server keeps the hash salted with the passport, not the plain password.
        assertEquals(payPwdHash("pay2468", "hjbuser2"), account(HJBUSER2).payPwdHash);
        assertEquals("李四", account(HJBUSER2).realName);
        assertEquals(ID_CARD, account(HJBUSER2).idCard);
    }

    @Test
    public void payPasswordFormMistakesShowTheirMessages() throws Exception {
        AddInfoActivity addInfo = openSetPayPassword();
        // Step one only checks that a code was typed; an empty field is refused locally.
        click(addInfo, R.id.btnAi1Next);
        waitForToast("请输入短信验证码");
        String code = smsTo("13900139002");
        // Picks a code that can never match the one sent: "111111" if the real code is "000000",
        // otherwise "000000". Step one still passes, so the code is only checked by the server at
        // the final submit.
        type(addInfo, R.id.edAi1SmsCode, code.equals("000000") ? "111111" : "000000");
        click(addInfo, R.id.btnAi1Next);
        waitForView(addInfo, R.id.btnAi2NextStep);

        // Each case breaks exactly one field and keeps the others valid, so only that field's
        // message appears.
        fillPayPasswordForm(addInfo, "", "", "李四", ID_CARD);
        waitForToast("请输入支付密码");
        fillPayPasswordForm(addInfo, "pay2468", "pay1357", "李四", ID_CARD);
        waitForToast("两次输入密码不一致，请重新输入");
        fillPayPasswordForm(addInfo, "pay2468", "pay2468", "李四", "440304199001011234");
        waitForToast("身份证号不合法，请重新输入");
        // A name in Latin letters is refused.
        fillPayPasswordForm(addInfo, "pay2468", "pay2468", "Li Si", ID_CARD);
        waitForToast("姓名不合法，请重新输入");
        // All local checks pass here, so the wrong code from step one is finally reported by the
        // server.
        fillPayPasswordForm(addInfo, "pay2468", "pay2468", "李四", ID_CARD);
        waitForToast("短信验证码错误");
        // None of the failed submits stored a pay password.
        assertNull(account(HJBUSER2).payPwdHash);
    }

    /** hjbtest's settings, opening the row's screen. */
    private <T extends Activity> T openFromSettings(int row, Class<T> screen) throws Exception {
        signIn();
        SettingActivity setting = clickOpens(openMyAccount(), R.id.tvSetting, SettingActivity.class);
        // The change-password row appearing means the settings rows are built before any row is
        // clicked.
        waitForView(setting, R.id.llChangePwd);
        return clickOpens(setting, row, screen);
    }

    /** Step one of the phone change: the code sent to the bound phone 13800138000. */
    private ChangePhoneActivity passOldPhoneStep() throws Exception {
        ChangePhoneActivity change = openFromSettings(R.id.llSetPhone, ChangePhoneActivity.class);
        assertEquals("13800138000", text(change, R.id.tvCp1PhoneNum));
        click(change, R.id.tvCp1SmsCode);
        waitForToast("短信验证码发送成功");
        // The code is read from the stub server, the way a user would read the SMS.
        type(change, R.id.edCp1SmsCode, smsTo("13800138000"));
        click(change, R.id.btnCp1Next);
        waitForView(change, R.id.etCp2pwd);
        // showedToast matches any toast since the last reset. Without this, step one's "sent"
        // toast would satisfy the same wait in sendCodeToNewPhone before the new code is sent.
        resetToasts();
        return change;
    }

    private void sendCodeToNewPhone(ChangePhoneActivity change, String mobile) throws Exception {
        type(change, R.id.etCp2UserPhone, mobile);
        click(change, R.id.tvCp2SmsCode);
        waitForToast("短信验证码发送成功");
        type(change, R.id.edCp2SmsCode, smsTo(mobile));
    }

    @Test
    public void changedPhoneIsBoundAndShownOnMyAccount() throws Exception {
        ChangePhoneActivity change = passOldPhoneStep();
        sendCodeToNewPhone(change, "13912345678");
        // 123456 is hjbtest's current pay password, which the phone change requires.
        type(change, R.id.etCp2pwd, "123456");
        click(change, R.id.btnCp2Next);
        waitForView(change, R.id.btnCf3start);

        assertEquals("13912345678", account(HJBTEST).bindMobile);
        Intent changed = new Intent("com.yy.huanjubao.BroadcastReceiver.ACTION_MOBILE_CHANGED");
        // The app must have a receiver registered for the mobile-changed action.
        assertFalse(shadowOf(app()).getReceiversForIntent(changed).isEmpty());
        String broadcast = null;
        // Keeps the mobile extra of the last matching broadcast, if several were sent.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if (changed.getAction().equals(sent.getAction())) {
                broadcast = sent.getStringExtra("mobile");
            }
        }
        // The broadcast and the login user hold the masked form: first three digits, four stars,
        // last four (13912345678 → 139****5678).
        assertEquals("139****5678", broadcast);
        assertEquals("139****5678", app().getLoginUser().getMobile());

        // Pausing and resuming the main screen from openMyAccount is what the test relies on to
        // reload the account; tvPhone must then show the full new number.
        mainController.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13912345678".equals(text(mainController.get(), R.id.tvPhone));
            }
        });
    }

    @Test
    public void phoneChangeMistakesShowTheirMessages() throws Exception {
        ChangePhoneActivity change = passOldPhoneStep();
        // An unusable number is refused when the code is requested, so no code is sent for it.
        type(change, R.id.etCp2UserPhone, "12345678901");
        click(change, R.id.tvCp2SmsCode);
        waitForToast("手机号不存在，请重新输入");
        sendCodeToNewPhone(change, "13912345678");
        // Clears the valid code that sendCodeToNewPhone typed, to reach the empty-code message.
        type(change, R.id.edCp2SmsCode, "");
        click(change, R.id.btnCp2Next);
        waitForToast("请输入短信验证码");
        type(change, R.id.edCp2SmsCode, smsTo("13912345678"));
        // A wrong pay password (hjbtest's is 123456) is refused by the server, and the bound phone
        // stays the old one.
        type(change, R.id.etCp2pwd, "654321");
        click(change, R.id.btnCp2Next);
        waitForToast("支付密码错误");
        assertEquals("13800138000", account(HJBTEST).bindMobile);
    }

    /** Pays 10 Y币 from the balance, as the cashier does: a pay-password challenge, then payaccount. */
    private int payTenYb(Activity a, String pwd) {
        ResponseResult challenge = ToolApi.getPwdPreStr(a, 3, "10.00");
        // The pwdVfyStr from the challenge has to travel with the password into payAccount.
        String vfy = InterfaceUtils.getResponseResult(challenge.getJsonData()).get("pwdVfyStr");
        BigDecimal ten = new BigDecimal("10.00");
        // Returns only the result code; 0 means the payment went through.
        return TradeApi.payAccount(a, "1", "欢聚宝", "1", null, app().getLoginUser().getAccountId(), "hjbtest",
                null, ten, ten, BigDecimal.ZERO, null, null, null, 0, "01", "Y币", 10, BigDecimal.ONE,
                "50000001", vfy, pwd, null, null, "", String.valueOf(System.currentTimeMillis()), null, null,
                null, null).getResultCode();
    }

    @Test
    public void changedPayPasswordIsTheOneTheNextPaymentNeeds() throws Exception {
        ChangePwdActivity change = openFromSettings(R.id.llChangePwd, ChangePwdActivity.class);
        type(change, R.id.edOldPwd, "123456");
        type(change, R.id.edNewPwd, "new8642");
        type(change, R.id.edNewPwdComfirm, "new8642");
        click(change, R.id.btnAi1Next);
        waitForView(change, R.id.btnCf3start);

        assertEquals(payPwdHash("new8642", "hjbtest"), account(HJBTEST).payPwdHash);
        // The old password is refused, with a code other than 0.
        assertEquals(-400007003, payTenYb(change, "123456"));
        assertEquals(0, payTenYb(change, "new8642"));
        // The balance must reflect exactly one 10.00 payment, so the refused attempt charged
        // nothing.
        assertEquals(new BigDecimal("190.00"), account(HJBTEST).balance);
    }

    @Test
    public void payPasswordChangeMistakesShowTheirMessages() throws Exception {
        ChangePwdActivity change = openFromSettings(R.id.llChangePwd, ChangePwdActivity.class);
        type(change, R.id.edOldPwd, "123456");
        type(change, R.id.edNewPwd, "new8642");
        type(change, R.id.edNewPwdComfirm, "new8643");
        click(change, R.id.btnAi1Next);
        waitForToast("两次输入密码不一致，请重新输入");
        // Four characters is below the 6 to 16 length named in the message.
        type(change, R.id.edNewPwd, "n864");
        type(change, R.id.edNewPwdComfirm, "n864");
        click(change, R.id.btnAi1Next);
        waitForToast("支付密码必须是大小写字母或数字或标点符号，不能是纯字母，数字，长度6-16位");
        // Once the format checks pass, a wrong old password is reported; the stored hash stays
        // that of 123456.
        type(change, R.id.edOldPwd, "654321");
        type(change, R.id.edNewPwd, "new8642");
        type(change, R.id.edNewPwdComfirm, "new8642");
        click(change, R.id.btnAi1Next);
        waitForToast("原支付密码错误");
        assertEquals(payPwdHash("123456", "hjbtest"), account(HJBTEST).payPwdHash);
    }
}
