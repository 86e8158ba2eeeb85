/*
 * Checks where the launcher goes after its splash, and how a flash page fetched through
 * MainActivity changes the next launch. afterSplash advances the paused main looper past the
 * splash delay, expects the splash to have finished itself, and pops the intent it started. The
 * flash test first configures the stub server, then lets MainActivity save flash.json, then builds
 * a new splash that reads it.
 */
package com.yy.huanjubao.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;

import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.entrance.ui.AppStartActivity;
import com.yy.huanjubao.entrance.ui.MainActivity;
import com.yy.huanjubao.rank.ui.RankMainActivity;
import com.yy.huanjubao.user.ui.LoginActivity;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Splash and flash page. */
@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest extends ServerTestBase {

    /** Runs the launcher through its 1.2 s splash and answers the screen it opens. */
    static Intent afterSplash(AppStartActivity splash) {
        // idleFor moves the main looper's clock 1200 ms forward and runs what was posted up to
        // then. A shorter span would leave the splash unfinished and the started intent null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashRoutesToLoginUnlessAnActivatedAccountIsSignedIn() {
        Intent next = afterSplash(Robolectric.buildActivity(AppStartActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // An account id set without a real sign-in is not enough: the splash still routes to
        // login.
        app().getLoginUser().setAccountId("10000");
        next = afterSplash(Robolectric.buildActivity(AppStartActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        signIn();
        next = afterSplash(Robolectric.buildActivity(AppStartActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that this one flag is set, whatever other
        // flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void flashPageDownloadedAtVersionCheckShowsOnNextStartAndItsButtonOpensTheTarget() throws Exception {
        server.getState().setFlashPage("{\"img\":\"${server}/static/flash_bg.png\",\"intro\":\"${server}/static/intro.html\","
                + "\"btn\":{\"text\":\"立即抢购\",\"bg\":\"#FF6600\",\"target\":{\"activity\":\"" + RankMainActivity.class.getName()
                + "\",\"params\":[{\"key\":\"from\",\"value\":\"flash\"}]}}}");
        signIn();
        // Setting up MainActivity after sign-in triggers the version check, whose answer carries
        // the flash page that ends up in flash.json. The wait ends once that file exists.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("accountId", app().getLoginUser().getAccountId())).setup();
        final File flashJson = new File(app().getFilesDir(), "flash.json");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return flashJson.exists();
            }
        });

        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        assertTrue(splash.findViewById(R.id.bgV).getBackground() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) splash.findViewById(R.id.bgV).getBackground()).getBitmap() != null);
        Button btn = (Button) splash.findViewById(R.id.btnAction);
        assertEquals("立即抢购", btn.getText().toString());
        // The color string #FF6600 has no alpha part, so it parses to the opaque ARGB value
        // 0xFFFF6600.
        assertEquals(0xFFFF6600, ((ColorDrawable) btn.getBackground()).getColor());

        // Clicking the button still goes through the splash delay. The intent it leads to is
        // MainActivity's, and MainActivity then starts the flash target with its from extra.
        btn.performClick();
        Intent toMain = afterSplash(splash);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Intent target = shadowOf(main).getNextStartedActivity();
        assertEquals(RankMainActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("flash", target.getStringExtra("from"));
    }
}
