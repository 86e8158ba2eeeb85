package com.yy.huanjubao.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.user.ui.LoginActivity;
import com.yy.huanjubao.ybrecharge.ui.ActivateActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in: LoginActivity through the sign-in stand-in and LoginApi. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

    @After
    public void resetSignIn() {
        OpenUdbSdk.resetAccounts();
    }

    /** LoginActivity as the launcher opens it. */
    private static LoginActivity loginScreen() {
        // Opened with an intent whose extras are an empty Bundle.
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtras(new android.os.Bundle())).setup().get();
    }

    private static void signIn(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.etUserNum)).setText(account);
        ((EditText) login.findViewById(R.id.etUserPwd)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // Runs the work the click posted to the main thread before the test reads toasts or
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the login screen opens once the wallet server has answered. */
    private Intent nextScreen(final LoginActivity login) throws Exception {
        // A one-slot array lets the anonymous Callable hand out the intent it found.
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(login).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @Test
    public void accountAndPasswordSignInOpensMainWithTheWalletAccount() throws Exception {
        LoginActivity login = loginScreen();
        signIn(login, "hjbtest", "test1234");
        Intent main = nextScreen(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // hjbtest's wallet account is 20000001; its yy uid 50000001 is AccountTestBase.HJBTEST.
        assertEquals("20000001", main.getStringExtra("accountId"));
        assertEquals("20000001", app().getLoginUser().getAccountId());
        assertEquals("50000001", app().getLoginUser().getYyUid());
        // The login screen closes once it has opened the main screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void walletNotActivatedOpensActivation() throws Exception {
        LoginActivity login = loginScreen();
        signIn(login, "hjbnew", "new12345");
        assertEquals(ActivateActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        // A wallet that is not yet activated leaves the login user with account id 10000, and
        // activation opens instead of the main screen.
        assertEquals("10000", app().getLoginUser().getAccountId());
    }

    @Test
    public void emptyFieldsWrongPasswordPictureCodeAndBanAreHandled() throws Exception {
        LoginActivity login = loginScreen();
        signIn(login, "hjbtest", "");
        // An empty password is refused locally with a toast.
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 3; i++) {
            signIn(login, "hjbtest", "wrong");
            assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
            // After each failed attempt, no dialog is left showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertNull(shadowOf(login).getNextStartedActivity());

        // resCode 1: after three wrong passwords the picture-code dialog asks for the code drawn
        signIn(login, "hjbtest", "test1234");
        // With the correct password the dialog now asks for the picture code, and the user is not
        // signed in yet.
        Dialog picDialog = ShadowDialog.getLatestDialog();
        assertTrue(picDialog.isShowing());
        assertTrue(picDialog.findViewById(R.id.ivPicCode) != null);
        ((EditText) picDialog.findViewById(R.id.etDynamicToken)).setText(OpenUdbSdk.getPicCode(OpenUdbSdk.lastPicId()));
        picDialog.findViewById(R.id.tvOk).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(login).getComponent().getClassName());

        // A fresh login screen, so the banned account's attempt is read from its own started
        // activities.
        LoginActivity banned = loginScreen();
        signIn(banned, "hjbbanned", "ban12345");
        assertEquals("您的YY账号已被封禁，请解除后再登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(banned).getNextStartedActivity());
    }
}
