/*
 * Exercises the profile screen, phone binding, SMS code auto-fill and real-name authentication on
 * ZMXYActivity against the test server, using helpers from AccountTestBase. Robolectric records an
 * activity started for a result but does not run it. Each test therefore takes the recorded
 * intent, builds the next activity from it and passes results back with receiveResult, in the same
 * order as the app's own flow. Server effects are then read from the server state: the account's
 * bound mobile, the count of uploaded ID photos and the recorded real-name requests.
 */
package com.yy.huanjubao.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.eyjb.ui.PhotoPickerActivity;
import com.yy.huanjubao.stub.server.AccountEndpoints;
import com.yy.huanjubao.user.ui.BindPhoneActivity;
import com.yy.huanjubao.user.ui.SuccessActivity;
import com.yy.huanjubao.user.ui.UserInfoActivity;
import com.yy.huanjubao.user.ui.ZMXYActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The profile, binding a phone, SMS code auto-fill and real-name authentication. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountTestBase {

    @Test
    public void profileShowsTheAccountAndLeadsToRealNameAuthentication() throws Exception {
        signIn();
        MainActivity main = openMyAccount();
        UserInfoActivity info = clickOpens(main, R.id.vUserInfoContainer, UserInfoActivity.class);
        assertEquals("张三", text(info, R.id.tvAccountName));
        assertEquals("聚宝测试", text(info, R.id.tvNickName));
        assertEquals("张三", text(info, R.id.tvRealName));
        assertEquals("13800138000", text(info, R.id.tvPhone));
        assertEquals("未实名认证", text(info, R.id.tvRealNameState));
        click(info, R.id.llPhone);
        // The default account already has a phone, so tapping the phone row starts nothing.
        assertNull(shadowOf(info).getNextStartedActivity());
        click(info, R.id.llRealName);
        assertEquals(ZMXYActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    /** hjbuser2 (no bound phone) on the bind-phone screen its profile opens. */
    private BindPhoneActivity openBindPhone(UserInfoActivity[] infoOut) throws Exception {
        // hjbuser2 has no bound phone, as the assertion two lines below confirms.
        signInAs(HJBUSER2, "hjbuser2", "900000002");
        UserInfoActivity info = clickOpens(openMyAccount(), R.id.vUserInfoContainer, UserInfoActivity.class);
        assertEquals("未绑定手机", text(info, R.id.tvPhone));
        click(info, R.id.llPhone);
        // The bind screen is started for a result, so its intent comes from the for-result queue
        // rather than getNextStartedActivity.
        IntentForResult bind = shadowOf(info).getNextStartedActivityForResult();
        // infoOut hands the profile back to the caller, so a test can later deliver the bind
        // screen's result to it.
        infoOut[0] = info;
        return Robolectric.buildActivity(BindPhoneActivity.class, bind.intent).setup().get();
    }

    @Test
    public void phoneBoundFromTheProfileIsKeptAndShown() throws Exception {
        UserInfoActivity[] info = new UserInfoActivity[1];
        BindPhoneActivity bind = openBindPhone(info);
        assertEquals("设置密保手机", text(bind, R.id.navTitle));
        type(bind, R.id.etUserPhone, "13700137002");
        click(bind, R.id.tvSmsCode);
        waitForToast("短信验证码发送成功");
        // smsTo gives the code the server sent to this number, which is typed in as a user would.
        type(bind, R.id.edSmsCode, smsTo("13700137002"));
        click(bind, R.id.btnActiveNext);
        final BindPhoneActivity b = bind;
        // Binding completes asynchronously. peek leaves the SuccessActivity intent in the queue,
        // so the get call further down still finds it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                IntentForResult next = shadowOf(b).peekNextStartedActivityForResult();
                return next != null && next.intent.getComponent().getClassName().equals(SuccessActivity.class.getName());
            }
        });
        // The server has stored the new number before any result reaches the profile.
        assertEquals("13700137002", account(HJBUSER2).bindMobile);

        IntentForResult done = shadowOf(bind).getNextStartedActivityForResult();
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, done.intent).setup().get();
        assertEquals("设置成功", text(success, R.id.tvNotice));
        click(success, R.id.btnSuccess);
        assertTrue(success.isFinishing());
        // Delivering the success screen's result is what makes the bind screen finish.
        shadowOf(bind).receiveResult(done.intent, Activity.RESULT_OK, null);
        assertTrue(bind.isFinishing());
        // The bind screen's own result code and intent go on to the profile, which then shows the
        // number masked: 13700137002 becomes 137****7002, keeping the first three and last four
        // digits.
        shadowOf(info[0]).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("137****7002", text(info[0], R.id.tvPhone));
    }

    @Test
    public void bindPhoneMistakesShowTheirMessages() throws Exception {
        // This test never passes a result back to the profile, so a throwaway array fills the
        // out-parameter.
        BindPhoneActivity bind = openBindPhone(new UserInfoActivity[1]);
        click(bind, R.id.tvSmsCode);
        waitForToast("请输入手机号码");
        // Ten digits, one short of a mobile number; the error shows on the next step.
        type(bind, R.id.etUserPhone, "1370013700");
        click(bind, R.id.btnActiveNext);
        waitForToast("手机号不存在，请重新输入");
        type(bind, R.id.etUserPhone, "13700137002");
        click(bind, R.id.tvSmsCode);
        waitForToast("短信验证码发送成功");
        // No code has been typed yet, so the missing code is reported.
        click(bind, R.id.btnActiveNext);
        waitForToast("请输入短信验证码");
        String code = smsTo("13700137002");
        // Always picks a wrong code: 000000, unless the sent code is 000000, in which case 111111.
        type(bind, R.id.edSmsCode, code.equals("000000") ? "111111" : "000000");
        click(bind, R.id.btnActiveNext);
        waitForToast("短信验证码错误");
        // None of the failed attempts reached the server; the bound mobile stays empty.
        assertEquals("", account(HJBUSER2).bindMobile);
    }

    @Test
    public void smsCodeArrivingOnThePhoneFillsTheCodeField() throws Exception {
        PhoneContent inbox = Robolectric.setupContentProvider(PhoneContent.class, "sms");
        final BindPhoneActivity bind = openBindPhone(new UserInfoActivity[1]);
        type(bind, R.id.etUserPhone, "13700137002");
        click(bind, R.id.tvSmsCode);
        final String code = smsTo("13700137002");
        ContentValues sms = new ContentValues();
        // The code sits inside surrounding text, so the screen has to pull the digits out of the
        // body.
        sms.put("body", "【欢聚宝】您的验证码是" + code + "，10分钟内有效。");
        inbox.insert(Uri.parse("content://sms/inbox"), sms);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes only when the field holds exactly the sent code.
                return code.equals(text(bind, R.id.edSmsCode));
            }
        });
    }

    /**
     * Picks this photo in the picker the ZMXY screen opens from one of its photo views; the screen
     * uploads it at once (the account then has this many uploaded).
     */
    private void pickPhoto(ZMXYActivity zmxy, int photoView, String path, final int uploaded) throws Exception {
        // setupContentProvider builds a fresh provider under media, the authority of
        // EXTERNAL_CONTENT_URI, and the path is inserted as its newest row.
        PhoneContent gallery = Robolectric.setupContentProvider(PhoneContent.class, "media");
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, path);
        gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        click(zmxy, photoView);
        IntentForResult pick = shadowOf(zmxy).getNextStartedActivityForResult();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        final GridView grid = (GridView) picker.findViewById(R.id.gvImages);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The picker fills its grid asynchronously; at two items, position 1 is the one
                // the test clicks.
                return grid.getAdapter().getCount() == 2;
            }
        });
        // Picking finishes the picker at once with its result set.
        grid.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        // Forwarding the picker's result to the ZMXY screen is what starts the upload.
        shadowOf(zmxy).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Photos are counted per YY uid on the server, parsed here from the login user's string
        // id.
        final long yyUid = Long.parseLong(app().getLoginUser().getYyUid());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // uploaded is a running total: 1 after the front photo, 2 after the back.
                return AccountEndpoints.of(server.getState()).idPhotoCount(yyUid) == uploaded;
            }
        });
    }

    private String photoFile(String name) throws Exception {
        File f = new File(app().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        // Writes a real 40×30 PNG, so the chosen path holds a decodable image; the real-name test
        // later checks that both uploaded photos are non-empty.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getPath();
    }

    private ZMXYActivity openRealName() throws Exception {
        // The screen opens from the real-name notice on the my-account tab.
        final ZMXYActivity zmxy = clickOpens(openMyAccount(), R.id.vRealNameNotice, ZMXYActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen's loading dialog has to appear and then close before its fields are
                // filled; while no dialog exists the poll keeps waiting.
                Dialog loading = ShadowDialog.getLatestDialog();
                return loading != null && !loading.isShowing();
            }
        });
        return zmxy;
    }

    @Test
    public void realNameRequestCarriesTheIdPhotosToTheCreditService() throws Exception {
        signIn();
        ZMXYActivity zmxy = openRealName();
        assertEquals("张三", text(zmxy, R.id.etUserName));
        assertEquals("13800138000", text(zmxy, R.id.etphone));
        pickPhoto(zmxy, R.id.vPhoto1, photoFile("front.png"), 1);
        pickPhoto(zmxy, R.id.vPhoto2, photoFile("back.png"), 2);
        click(zmxy, R.id.tvCommit);
        // The screen reports 認证 failure with 认证失败, but the request still reached the server; the
        // lines below check what was sent.
        waitForToast("认证失败");

        // Exactly one request was recorded, carrying the name and phone the screen filled in and
        // both photos' bytes.
        List<AccountEndpoints.RealNameRequest> sent = AccountEndpoints.of(server.getState()).realNameRequests();
        assertEquals(1, sent.size());
        assertEquals("张三", sent.get(0).realName);
        assertEquals("13800138000", sent.get(0).phone);
        assertTrue(sent.get(0).frontPhoto.length > 0 && sent.get(0).backPhoto.length > 0);
    }

    @Test
    public void realNameMistakesShowTheirMessages() throws Exception {
        signInAs(HJBUSER2, "hjbuser2", "900000002");
        ZMXYActivity zmxy = openRealName();
        type(zmxy, R.id.etUserName, "李四");
        // The last character 4 fails the check character, as ParameterUtilsTest shows for this
        // number, so the ID error is the one left once both photos are in.
        type(zmxy, R.id.etUserId, "440304199001011234");
        type(zmxy, R.id.etphone, "13700137002");
        click(zmxy, R.id.tvCommit);
        // Checks run in order: front photo, then back photo, then ID number, one message per
        // commit.
        waitForToast("请上传身份证正面照片");
        pickPhoto(zmxy, R.id.vPhoto1, photoFile("front.png"), 1);
        click(zmxy, R.id.tvCommit);
        waitForToast("请上传身份证反面照片");
        pickPhoto(zmxy, R.id.vPhoto2, photoFile("back.png"), 2);
        click(zmxy, R.id.tvCommit);
        waitForToast("身份证号码不正确");
        // No request is sent while any check fails.
        assertTrue(AccountEndpoints.of(server.getState()).realNameRequests().isEmpty());
    }
}
