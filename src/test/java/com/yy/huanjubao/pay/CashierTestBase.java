/*
 * Test helpers that drive the app's screens under Robolectric for the recharge and cashier tests.
 * menu and fromTile make a screen start another one; open checks which class the started intent
 * targets and builds that activity from the intent, and follow/next first wait for a screen to
 * start one. text, type, click and shown act on views by id, and the waitFor… helpers poll
 * conditions through the inherited waitFor. A cashier test goes signIn, menu or tile, follow
 * through the screens, confirm, payWithPassword, then reads balance(). After each test,
 * resetAlipay clears the results queued on PayTask and WXAPIFactory.
 */
package com.yy.huanjubao.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.app.ui.CashierPayConfirmActivity;
import com.yy.huanjubao.common.base.ActionBean;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.pay.ui.CashierPayChooseActivity;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Helpers of the recharge and cashier tests: the home menu, following screens, typing, the cashier. */
public abstract class CashierTestBase extends ServerTestBase {

    /** hjbtest's yyUid (the server stand-in's key for its balance). */
    protected static final long ME = 50000001L;

    /**
     * Sets both queued results back to null after every test, so a result one test set up is not
     * seen by the next.
     */
    @After
    public void resetAlipay() {
        PayTask.setNextResultStatus(null);
        WXAPIFactory.setNextErrCode(null);
    }

    /** Signs in and opens the screen the home menu item with this action opens (ActionBean). */
    protected <T extends Activity> T fromMenu(String action, Class<T> screen) {
        signIn();
        return menu(action, screen);
    }

    /** Opens the screen the home menu item with this action opens, for whoever is signed in. */
    protected static <T extends Activity> T menu(String action, Class<T> screen) {
        // A bare Activity is the context the ActionBean starts from; the intent it starts is read
        // back from its shadow instead of being launched.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActionBean bean = new ActionBean();
        bean.setAction(action);
        bean.execute(home);
        // getNextStartedActivity takes the intent off the queue, and open fails unless it targets
        // screen.
        return open(shadowOf(home).getNextStartedActivity(), screen);
    }

    /** Signs in and opens the screen the my-account tile at this position opens (main screen, my-account tab). */
    protected <T extends Activity> T fromTile(int position, Class<T> screen) throws Exception {
        signIn();
        // MainActivity is given the signed-in user's account id as the "accountId" extra, so
        // signIn must already have run.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("accountId", app().getLoginUser().getAccountId())).setup().get();
        click(main, R.id.rbMyAccount);
        // Waits until the account tab shows a non-empty name, meaning its data arrived, before the
        // tiles are touched.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.tvName) != null && text(main, R.id.tvName).length() > 0;
            }
        });
        // The grid is looked up through tvName's parent, so the gv found is the one in the account
        // tab's layout.
        GridView tiles = (GridView) ((View) main.findViewById(R.id.tvName).getParent()).findViewById(R.id.gv);
        // Clicks with a freshly built item view; position must be below the adapter's count or
        // getView fails.
        tiles.performItemClick(tiles.getAdapter().getView(position, null, tiles), position, 0);
        return open(shadowOf(main).getNextStartedActivity(), screen);
    }

    protected static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // Needs an explicit intent; a null intent or one without a component throws a
        // NullPointerException before the assert.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen this one starts and opens it with the intent it built. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        return open(next(from), screen);
    }

    protected static Intent next(final Activity from) throws Exception {
        // peek leaves the intent queued, so the next line can still take it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, so only listeners on the text itself see the
     * change.
     */
    protected static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Only VISIBLE counts; both INVISIBLE and GONE give false.
     */
    protected static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static void waitForText(final Activity a, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The null check covers a view that is not inflated yet.
                return a.findViewById(id) != null && expected.equals(text(a, id));
            }
        });
    }

    /** Waits for an alert dialog with this message. */
    protected static void waitForDialog(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // String.valueOf turns the CharSequence message into a String; a null message
                // becomes "null" and never matches.
                return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        // Dismissing it makes isShowing false, so a later wait for the same message only passes on
        // a new dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    protected static void waitForToast(final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(expected);
            }
        });
    }

    /**
     * Reads the server's balance under the key ME.
     */
    protected BigDecimal balance() {
        return server.getState().balance(ME);
    }

    /** At the cashier's choice screen: waits for the balance, takes the proposed split, goes on. */
    protected static CashierPayConfirmActivity confirm(final CashierPayChooseActivity choose) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A non-empty balance text shows the account query has answered and the split is
                // ready.
                return text(choose, R.id.TV_account_balance).length() > 0;
            }
        });
        // Goes on with whatever split the screen proposed, without changing it.
        click(choose, R.id.btnPayChooseNext);
        return follow(choose, CashierPayConfirmActivity.class);
    }

    /** At the confirm screen: waits for the pay-password field, types the password and pays. */
    protected static void payWithPassword(final CashierPayConfirmActivity confirm, String pwd) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The password area only appears once the confirm screen is ready to take the
                // password.
                return shown(confirm, R.id.areaPaypwd);
            }
        });
        type(confirm, R.id.textConfirmedPaypwd, pwd);
        click(confirm, R.id.btnCashierConfiremedNext);
    }
}
