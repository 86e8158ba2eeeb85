/*
 * Tests the settings screens of a signed-in account against the stub server and the phone's stored
 * preferences. openSettings and clickOpens reach SettingActivity from the account tab. The helpers
 * below wait for text, for visibility, or for a confirm dialog and answer it; each confirm drains
 * the main looper so the switch's handlers run before the next check. The tests cover each row's
 * target screen and sign-out, the Y币 lock kept on the server, the login lock kept on the phone,
 * and the about screen's update check and version list.
 */
package com.yy.huanjubao.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.db.CurrentLoginDao;
import com.yy.huanjubao.entrance.ui.AppStartActivity;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.setting.ui.AboutActivity;
import com.yy.huanjubao.setting.ui.AccountLockActivity;
import com.yy.huanjubao.setting.ui.SettingActivity;
import com.yy.huanjubao.setting.ui.VersionActivity;
import com.yy.huanjubao.stub.server.AccountEndpoints;
import com.yy.huanjubao.user.AccountTestBase;
import com.yy.huanjubao.user.ui.AddressActivity;
import com.yy.huanjubao.user.ui.ChangePhoneActivity;
import com.yy.huanjubao.user.ui.ChangePwdActivity;
import com.yy.huanjubao.user.ui.LoginActivity;
import com.yy.huanjubao.util.SharedPreferencesUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings and sign-out, the account lock, and about, update check and versions. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AccountTestBase {

    private SettingActivity openSettings(MainActivity main) throws Exception {
        SettingActivity setting = clickOpens(main, R.id.tvSetting, SettingActivity.class);
        // Waits for the change-password row as the sign that the screen's content is in place.
        waitForView(setting, R.id.llChangePwd);
        return setting;
    }

    private void assertOpens(SettingActivity setting, int row, Class<?> screen) {
        click(setting, row);
        // getNextStartedActivity removes the intent it returns, so each call sees only the screen
        // the last click opened.
        assertEquals(screen.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsRowsOpenTheirScreensAndSignOutReturnsToSignIn() throws Exception {
        signIn();
        MainActivity main = openMyAccount();
        SettingActivity setting = openSettings(main);
        // The set-password row stays hidden for this account.
        assertFalse(setting.findViewById(R.id.llSetPwd).isShown());
        assertOpens(setting, R.id.llSetPhone, ChangePhoneActivity.class);
        assertOpens(setting, R.id.llChangePwd, ChangePwdActivity.class);
        assertOpens(setting, R.id.llAccountLock, AccountLockActivity.class);
        assertOpens(setting, R.id.llAddress, AddressActivity.class);

        // Stores a current login first, so that sign-out can be seen clearing it.
        new CurrentLoginDao(app()).saveCurrentLoginUser("50000001", "hjbtest");
        click(setting, R.id.btnLogout);
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertTrue(main.isFinishing());
        assertNull(new CurrentLoginDao(app()).getCurrentLoginYYUid());
        assertEquals("", SharedPreferencesUtil.getAccountId(app()));
        assertNull(app().getLoginUser().getAccountId());

        // Advances the main looper by two seconds so the start screen's delayed step runs; with no
        // one signed in, it goes to LoginActivity.
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ybLockConfirmedOnTheLockScreenIsKeptAndReadBack() throws Exception {
        signIn();
        SettingActivity setting = openSettings(openMyAccount());
        final AccountLockActivity lock = clickOpens(setting, R.id.llAccountLock, AccountLockActivity.class);
        waitForText(lock, R.id.tvYBLockRemind, "可消费Y币及佣金提现");

        click(lock, R.id.ybLock);
        confirm(true);
        waitForText(lock, R.id.tvYBLockRemind, "不可消费Y币及佣金提现");
        // The lock is read from the server's state rather than the screen, which shows the request
        // was sent.
        assertTrue(AccountEndpoints.of(server.getState()).isYbLocked(HJBTEST));

        // A fresh AccountLockActivity built with the same intent must read the lock back from the
        // server.
        AccountLockActivity again = Robolectric.buildActivity(AccountLockActivity.class, lock.getIntent()).setup().get();
        waitForText(again, R.id.tvYBLockRemind, "不可消费Y币及佣金提现");
        assertTrue(((Switch) again.findViewById(R.id.ybLock)).isChecked());
    }

    @Test
    public void lockSwitchesAskFirstAndUndoWhatIsCancelledOrRefused() throws Exception {
        signIn();
        SettingActivity setting = openSettings(openMyAccount());
        AccountLockActivity lock = clickOpens(setting, R.id.llAccountLock, AccountLockActivity.class);
        waitForText(lock, R.id.tvYBLockRemind, "可消费Y币及佣金提现");
        Switch yb = (Switch) lock.findViewById(R.id.ybLock);
        Switch login = (Switch) lock.findViewById(R.id.SWAutoLoginLock);
        AccountEndpoints accounts = AccountEndpoints.of(server.getState());

        // cancelling the Y币 lock puts the switch back and changes nothing
        click(lock, R.id.ybLock);
        confirm(false);
        assertFalse(yb.isChecked());
        assertFalse(accounts.isYbLocked(HJBTEST));

        // the login lock is a setting on the phone, set and kept only when confirmed
        click(lock, R.id.SWAutoLoginLock);
        confirm(true);
        // The login lock is kept in shared preferences as the string "true".
        assertEquals("true", SharedPreferencesUtil.getLoginLock(lock));
        assertEquals("APP登录密码生效", text(lock, R.id.tvAutoLoginLockRemind));
        click(lock, R.id.SWAutoLoginLock);
        confirm(false);
        // Cancelling the switch-off leaves the switch on and the stored value unchanged.
        assertTrue(login.isChecked());
        assertEquals("true", SharedPreferencesUtil.getLoginLock(lock));

        // locked meanwhile elsewhere: the server refuses, the switch goes back and the code is shown
        accounts.setYbLocked(HJBTEST, true);
        // Clears earlier toasts so the wait below can only match the refusal.
        resetToasts();
        click(lock, R.id.ybLock);
        confirm(true);
        waitForToast("更新失败，请勿频繁操作，错误码2");
        assertFalse(yb.isChecked());
    }

    @Test
    public void aboutChecksForUpdatesAndListsTheVersionsReleased() throws Exception {
        signIn();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor(visibilityIs(about, R.id.ivUpdateRed, false));
        click(about, R.id.llUpdate);
        waitForToast("当前版本为最新版本");

        VersionActivity versions = clickOpens(about, R.id.llVersion, VersionActivity.class);
        final ListView list = (ListView) versions.findViewById(R.id.lvVersion);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("2.3.2", ((com.yy.huanjubao.entrance.model.VersionInfo) list.getAdapter().getItem(0)).getVersion());

        // Raising the server's versions makes the next check open the update dialog titled 软件更新.
        server.getState().setVersions("2.4.0", "2.0.0");
        click(about, R.id.llUpdate);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && "软件更新".equals(shadowOf(d).getTitle().toString());
            }
        });
    }

    /**
     * Builds a wait condition that compares isShown, which also counts the ancestors' visibility,
     * with the wanted state.
     */
    private static Callable<Boolean> visibilityIs(final android.app.Activity a, final int id, final boolean shown) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(id).isShown() == shown;
            }
        };
    }

    private static void waitForText(final android.app.Activity a, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(a, id));
            }
        });
    }

    /** Answers the confirm dialog the switch opened. */
    private static void confirm(final boolean yes) throws Exception {
        // Polls until an alert dialog is showing, because the switch's handler may open it only
        // after the click has been processed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing();
            }
        });
        // yes presses the positive button; otherwise the negative one is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
                .performClick();
        // Runs the handlers the button posted, so the switch and stored values are updated before
        // the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
