/*
 * Runnable walkthrough, written as a Robolectric test, that drives the splash, login and main
 * screens against the local HjbServer. It prints each screen's visible texts instead of asserting
 * anything. Each step uses waitFor to wait for a visible result of the previous action before
 * moving on. The printed lines come from a depth-first walk of the view tree in collect, with list
 * items expanded whole.
 */
package com.yy.huanjubao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.entrance.ui.AppStartActivity;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.user.ui.LoginActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the launcher under Robolectric against the server stand-in, prints what
 * the login screen shows, signs in as hjbtest / test1234 and prints what the main screen's home and
 * my-account tabs show. Grids and lists are printed whole, one line per item.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCommand extends ServerTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + System.getProperty("hjb.server") + "  (* marks a selected or checked view)");
        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // Advancing the main looper's clock by 1.2 s lets the splash screen's timed launch run;
        // the intent it started then opens LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        print("login screen", login);

        ((EditText) login.findViewById(R.id.etUserNum)).setText("hjbtest");
        ((EditText) login.findViewById(R.id.etUserPwd)).setText("test1234");
        System.out.println(">> typed hjbtest / test1234, clicked 登录");
        login.findViewById(R.id.btnLogin).performClick();
        // One-element array, because the anonymous Callable can only pass the intent out through a
        // final reference.
        final Intent[] toMain = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                toMain[0] = shadowOf(login).getNextStartedActivity();
                return toMain[0] != null;
            }
        });

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain[0]).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The home tab counts as loaded only when the grid has items, llEyjb and the ad
                // container have children, and tvMsg is selected.
                return ((AdapterView<?>) main.findViewById(R.id.gv)).getCount() > 0
                        && ((ViewGroup) main.findViewById(R.id.llEyjb)).getChildCount() > 0
                        && ((ViewGroup) main.findViewById(R.id.vAdContainer)).getChildCount() > 0
                        && main.findViewById(R.id.tvMsg).isSelected();
            }
        });
        print("main screen, home tab (account " + app().getLoginUser().getAccountId() + ")", main);

        // Switching tabs loads asynchronously, so the wait watches the text dump for a label that
        // only the account tab shows.
        main.findViewById(R.id.rbMyAccount).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Uses the same walk as print; List.toString joins the items, so contains finds
                // the label in any of them.
                return texts(main.getWindow().getDecorView()).toString().contains("Y币余额");
            }
        });
        print("main screen, my account tab", main);
    }

    private static void print(String title, Activity a) {
        System.out.println("== " + title + ": " + a.getClass().getSimpleName());
        for (String t : texts(a.getWindow().getDecorView())) {
            System.out.println("  " + t);
        }
    }

    /** The texts of the visible views in layout order (an empty field shows its hint). */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // An empty EditText prints its hint in brackets, as in [hint]; texts that are empty
            // after trimming are dropped.
            CharSequence s = tv instanceof EditText && tv.length() == 0 ? "[" + tv.getHint() + "]" : tv.getText();
            if (s.toString().trim().length() > 0) {
                // Checkable views report isChecked and other views report isSelected; either one
                // adds the * marker.
                boolean marked = v instanceof Checkable ? ((Checkable) v).isChecked() : v.isSelected();
                out.add(s.toString().trim() + (marked ? " *" : ""));
            }
        }
        if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
            // Only the page count is printed here; a ViewPager's attached pages are still walked
            // below as a ViewGroup.
            out.add("(" + ((ViewPager) v).getAdapter().getCount() + " pages)");
        }
        if (v instanceof AdapterView) {
            // every item, not only the rows the small Robolectric screen has room for
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getCount(); i++) {
                // getView with a null convertView builds a fresh view for every item, so rows off
                // the screen are printed too, each as its texts joined by spaces.
                List<String> item = texts(list.getAdapter().getView(i, null, list));
                if (!item.isEmpty()) {
                    out.add(String.join(" ", item));
                }
            }
        } else if (v instanceof ViewGroup) {
            // Because of the else, an AdapterView's laid-out rows are not printed a second time.
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
