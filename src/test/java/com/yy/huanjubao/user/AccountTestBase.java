/*
 * Shared helpers for the account tests, built on ServerTestBase's stub server and waitFor polling.
 * signInAs puts a login user into the app, and the screen helpers rely on it: openMain takes its
 * account id and openMyAccount waits for the account to load. clickOpens and open turn a
 * started-activity intent into a live activity, so a test can follow a flow from screen to screen.
 * Later waits may only be satisfied by toasts shown since the last resetToasts.
 */
package com.yy.huanjubao.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.stub.server.ServerState;
import com.yy.huanjubao.user.api.LoginApi;
import com.yy.huanjubao.util.MD5Util;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account, settings and security tests: sign-in, the main screen, typing, toasts. */
public abstract class AccountTestBase extends ServerTestBase {

    /**
     * yy uids of the stub's accounts; HJBTEST's 50000001 is the yyUid LoginActivityTest sees after
     * signing in hjbtest.
     */
    protected static final long HJBTEST = 50000001L;
    protected static final long HJBUSER2 = 50000002L;
    protected static final long HJBNEW = 50000003L;

    /** Signs in one of the sign-in stand-in's accounts through LoginApi, as LoginActivity does. */
    protected void signInAs(long yyUid, String passport, String yyno) {
        // Fails the test unless the login call returns 0; on success the app's login user is set
        // for the screens opened afterwards.
        assertEquals(0, new LoginApi(yyUid, passport, app().getPushToken(), yyno).login(app()).getResultCode());
    }

    protected ServerState.Account account(long yyUid) {
        // The live server state, so changes made here (a bound mobile, a real name) are seen by
        // the next request.
        return server.getState().account(yyUid);
    }

    /** The main screen of the last openMyAccount, to pause and resume it. */
    protected ActivityController<MainActivity> mainController;

    /** The main screen as LoginActivity opens it (on its home tab). */
    protected MainActivity openMain() {
        // Needs a signed-in user, because the account id extra comes from the login user.
        Intent i = new Intent(app(), MainActivity.class).putExtra("accountId", app().getLoginUser().getAccountId());
        // setup() takes the activity through create, start and resume.
        mainController = Robolectric.buildActivity(MainActivity.class, i).setup();
        return mainController.get();
    }

    /** The main screen on the "my account" tab once the account is loaded. */
    protected MainActivity openMyAccount() throws Exception {
        final MainActivity main = openMain();
        // The tab loads the account asynchronously; a non-empty tvName marks the load as done.
        main.findViewById(R.id.rbMyAccount).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView name = (TextView) main.findViewById(R.id.tvName);
                // The name view may not exist until the tab's content is built.
                return name != null && name.getText().length() > 0;
            }
        });
        return main;
    }

    /** Clicks a view and opens the activity that click started, as the system would. */
    protected <T extends Activity> T clickOpens(Activity host, int viewId, Class<T> cls) {
        click(host, viewId);
        return open(host, cls);
    }

    /** Opens the activity the host started last, which must be of this class. */
    protected <T extends Activity> T open(Activity host, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each call follows the next
        // screen started.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Building the activity from the started intent carries its extras over, as a real launch
        // would.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    protected static void click(Activity a, int viewId) {
        View v = a.findViewById(viewId);
        // On a missing view, the message names the view's resource entry.
        assertNotNull("no view " + a.getResources().getResourceEntryName(viewId), v);
        v.performClick();
    }

    protected static void type(Activity a, int viewId, String text) {
        ((TextView) a.findViewById(viewId)).setText(text);
    }

    protected static String text(Activity a, int viewId) {
        return ((TextView) a.findViewById(viewId)).getText().toString();
    }

    /** Waits for a view of this id to be shown (a step fragment replacing another). */
    protected static void waitForView(final Activity a, final int viewId) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = a.findViewById(viewId);
                // isShown is false while the view or any parent is hidden, so a step that is built
                // but not yet on screen does not count.
                return v != null && v.isShown();
            }
        });
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True for any matching toast since the last reset, not only the latest one.
                return ShadowToast.showedToast(text);
            }
        });
    }

    protected static void resetToasts() {
        ShadowToast.reset();
    }

    /** The newest SMS code the server sent to this number. */
    protected String smsTo(final String mobile) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the stub has recorded a code for this number, then returns the
                // newest one.
                return server.getState().lastSmsCode(mobile) != null;
            }
        });
        return server.getState().lastSmsCode(mobile);
    }

    /** The pay password hash the server keeps, as the app makes it (MD5Util.toMD5Pwd). */
    protected static String payPwdHash(String pwd, String passport) {
        return MD5Util.toMD5Pwd(pwd, passport);
    }
}
