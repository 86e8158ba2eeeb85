/*
 * Gathers the helpers the lottery tests use on top of the server base class. Screens are built
 * through Robolectric activity controllers recorded in a static list. The @After step can then
 * pause every screen a test opened, and comeBack can replay pause and resume on one of them.
 * Clicks and fragment lookups drain the main looper so posted work has run before views are read,
 * and the wait helpers hand conditions to waitFor until server responses reach the views. Recycler
 * lists are laid out 20000 pixels tall so their rows get view holders that row and rowWith can
 * find.
 */
package com.yy.huanjubao.eyjb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.stub.server.DuobaoShop;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Small helpers the lottery and address tests share. */
public abstract class EyjbTestBase extends ServerTestBase {

    /** hjbtest's wallet accountId (server-data.json). */
    protected static final long ME = 20000001L;

    /**
     * Static and shared across the tests of a run. pauseScreens empties it after each test, so it
     * holds only the current test's screens.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /** Pauses the screens a test opened, as leaving them does: the lottery home's ticker thread stops. */
    @After
    public void pauseScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause();
        }
        screens.clear();
    }

    private static <T extends Activity> T setup(ActivityController<T> screen) {
        // Recorded before setup, so a screen whose setup throws is still paused afterwards.
        screens.add(screen);
        return screen.setup().get();
    }

    /** Brings a screen a test opened back to the front, as returning to it from the screen it started does. */
    protected static void comeBack(Activity screen) {
        for (ActivityController<?> opened : screens) {
            // Matched by identity. Pausing then resuming runs the screen's pause and resume
            // callbacks, as returning to it would.
            if (opened.get() == screen) {
                opened.pause().resume();
            }
        }
    }

    protected DuobaoShop shop() {
        return server.getState().duobaoShop();
    }

    /** Starts a screen with the string extras its caller puts (key, value, key, value...). */
    protected static <T extends Activity> T open(Class<T> screen, String... extras) {
        return setup(Robolectric.buildActivity(screen, intent(extras)));
    }

    protected static Intent intent(String... extras) {
        Bundle b = new Bundle();
        // Pairs are read two at a time, and a trailing key without a value is dropped. For
        // example, ("a", "1", "b") puts only a = "1".
        for (int i = 0; i + 1 < extras.length; i += 2) {
            b.putString(extras[i], extras[i + 1]);
        }
        return new Intent().putExtras(b);
    }

    /** Starts the screen a caller just asked for, with the caller's intent. */
    protected static <T extends Activity> T follow(Activity caller, Class<T> screen) {
        // Reading the next started intent removes it, so each started screen can be followed only
        // once. If nothing was started, next is null and the class check throws.
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return setup(Robolectric.buildActivity(screen, next));
    }

    protected static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View v) {
        // Drains the looper after the click so that handlers and fragment changes posted by it
        // have run before the caller reads views.
        v.performClick();
        idle();
    }

    protected static String text(View root, int id) {
        // The id must name a TextView under root; otherwise a cast or null error is thrown.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String toast() {
        // Returns the latest toast of the test, which may come from an earlier step, or null when
        // none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the view shows this text. */
    protected static void waitForText(final View root, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A view not yet inflated keeps the wait going instead of failing it.
                View v = root.findViewById(id);
                return v != null && expected.equals(((TextView) v).getText().toString());
            }
        });
    }

    protected static void waitForText(Activity a, int id, String expected) throws Exception {
        waitForText(a.getWindow().getDecorView(), id, expected);
    }

    protected static void waitForToast(final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until a recycler list holds at least n rows and lays them out. */
    protected static RecyclerView waitForRows(final View root, final int id, final int n) throws Exception {
        final RecyclerView list = (RecyclerView) root.findViewById(id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for at least n rows, so later pages may already be present when it
                // returns.
                return list.getAdapter().getItemCount() >= n;
            }
        });
        layoutTall(list);
        return list;
    }

    /** Lays a list out tall enough to show all its rows. */
    protected static void layoutTall(View list) {
        // Exact 1080 by 20000 sizes give the recycler room to bind every row, which
        // findViewHolderForAdapterPosition needs to return a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** The row view of a recycler list at this adapter position. */
    protected static View row(RecyclerView list, int position) {
        layoutTall(list);
        // Throws a null error if the position has no laid-out holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row whose text view shows this text. */
    protected static View rowWith(RecyclerView list, int id, String shown) {
        layoutTall(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            // Holders for positions not laid out are null and are skipped; the first matching row
            // is returned.
            if (h != null && shown.equals(text(h.itemView, id))) {
                return h.itemView;
            }
        }
        throw new AssertionError("no row shows " + shown);
    }

    protected static void waitForChildren(final ViewGroup group, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for exactly n children, so extra children keep the wait going.
                return group.getChildCount() == n;
            }
        });
    }

    /** A finger dragging the list upwards, as when scrolling to its end. */
    protected static void dragUp(View v) {
        layoutTall(v);
        long t = SystemClock.uptimeMillis();
        // Touches down at y 900, moves to 500 after 50 ms and lifts at 100 after 100 ms: an
        // 800-pixel upward drag at x 100.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
    }

    /** The view of the latest dialog that shows this text. */
    protected static View dialogView(String shown) {
        // Searches the latest dialog's whole view tree; if no dialog has been shown, this throws a
        // null error.
        View found = viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        if (found == null) {
            throw new AssertionError("the dialog shows no " + shown);
        }
        return found;
    }

    /** Taps a button of the latest (Z)AlertDialog by its label. */
    protected static void dialogButton(String label) {
        click(dialogView(label));
    }

    protected static View viewWithText(View v, String shown) {
        // Searches depth first in child order, so the first matching TextView wins. Buttons are
        // TextViews, so dialogButton finds them too.
        if (v instanceof TextView && shown.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = viewWithText(g.getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
