/*
 * Checks the MainActivity shell opened after sign-in: the radio bar switching the three tab
 * fragments, the silent session check through OpenUdbSdk that either keeps the user or sends them
 * to login, and the version-check dialog. main() signs in and builds a new activity with the
 * accountId extra each time it is called, so each step gets a fresh instance. Dialogs are found
 * through ShadowDialog, which is reset between the two version cases.
 */
package com.yy.huanjubao.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.user.ui.LoginActivity;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.SharedPreferencesUtil;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Main shell, silent session check, version check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

    @After
    public void resetSignIn() {
        // OpenUdbSdk's accounts, including the banned flag set below, outlive a single test, so
        // they are reset after each one.
        OpenUdbSdk.resetAccounts();
    }

    /** MainActivity as LoginActivity opens it after signing in. */
    private ActivityController<MainActivity> main() {
        signIn();
        return Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("accountId", app().getLoginUser().getAccountId())).setup();
    }

    @Test
    public void radioBarSwitchesTheThreeTabs() {
        MainActivity main = main().get();
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        assertEquals("Home", tabs.getCurrentTabTag());
        // The clicks move away from Home and back, ending on Home. Each tab's fragment must be
        // visible once the switch has run.
        int[] buttons = {R.id.rbTransactionHistory, R.id.rbMyAccount, R.id.rbHome};
        String[] tags = {"TransactionHistory", "MyAccount", "Home"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Idling runs the work the click posted before the tag and the fragment are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tags[i], tabs.getCurrentTabTag());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
        }
    }

    @Test
    public void sessionCheckKeepsAValidSessionAndSendsARefusedOneBackToLogin() {
        MainActivity kept = main().get();
        // Idling lets the session check answer. A valid session starts nothing and leaves the
        // activity open.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(kept).getNextStartedActivity());
        assertFalse(kept.isFinishing());

        // With hjbtest banned, the check is refused. MainActivity starts itself with RELOGIN_EXTRA
        // true, and the YY uid is cleared from both the preferences and the login user.
        OpenUdbSdk.setBanned("hjbtest", true);
        ActivityController<MainActivity> controller = main();
        shadowOf(Looper.getMainLooper()).idle();
        Intent relogin = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relogin.getComponent().getClassName());
        assertTrue(relogin.getBooleanExtra(MainActivity.RELOGIN_EXTRA, false));
        // (the home tab's requests still in flight store their session's accountId again; the YY account stays gone)
        assertEquals("", SharedPreferencesUtil.getYYUid(app()));
        assertTrue(HJBStringUtils.isBlank(app().getLoginUser().getYyUid()));

        // Delivering that intent through newIntent makes the shell open LoginActivity and finish
        // itself.
        controller.newIntent(relogin);
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void versionCheckOffersTheServersNewerVersionAndForcesAnUnsupportedOne() throws Exception {
        // With 2.4.0 and 2.0.0, the dialog names 2.4.0 and its negative button reads 暂不更新. That
        // button dismisses the dialog and leaves MainActivity running.
        server.getState().setVersions("2.4.0", "2.0.0");
        MainActivity main = main().get();
        AlertDialog dialog = updateDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("2.4.0"));
        assertEquals("暂不更新", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // Without the reset, updateDialog could return the first case's dialog.
        ShadowDialog.reset();
        // With 3.0.0 and 2.5.0, the update is forced: the negative button reads 退出, and clicking
        // it finishes MainActivity.
        server.getState().setVersions("3.0.0", "2.5.0");
        main = main().get();
        dialog = updateDialog();
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** The "软件更新" dialog once the version check has answered. */
    private AlertDialog updateDialog() throws Exception {
        // A one-element array lets the anonymous Callable hand out the dialog it finds. The loop
        // keeps the last showing dialog titled 软件更新.
        final AlertDialog[] found = new AlertDialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof AlertDialog && d.isShowing() && "软件更新".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                        found[0] = (AlertDialog) d;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
