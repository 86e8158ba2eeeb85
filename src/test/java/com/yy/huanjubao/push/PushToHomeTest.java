/*
 * Checks that a custom push message arriving while the main screen is open selects its tvMsg icon.
 * The test starts the program and its push service, signs in, and opens MainActivity for the
 * signed-in account. It waits for the icon's first selection and clears it, then queues and
 * delivers one push through PushTestSupport and waits for the icon to be selected again.
 */
package com.yy.huanjubao.push;

import static com.yy.huanjubao.push.PushTestSupport.push;

import android.content.Intent;
import android.view.View;

import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.entrance.ui.MainActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A message pushed while the program runs marks the home tab's message icon. */
@RunWith(RobolectricTestRunner.class)
public class PushToHomeTest extends ServerTestBase {

    @After
    public void resetPush() throws Exception {
        // Resets PushTestSupport's push state after each test, so the next test starts from its
        // own push setup.
        PushTestSupport.resetPush();
    }

    @Test
    public void customMessageMarksTheHomeMessageIcon() throws Exception {
        HuanJuBaoApp app = PushTestSupport.startProgram();
        PushTestSupport.runPushService(app);
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("accountId", app.getLoginUser().getAccountId())).setup().get();
        final View tvMsg = main.findViewById(R.id.tvMsg);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tvMsg.isSelected();
            }
        });
        // Clearing the selection first means the wait below can pass only because of the delivered
        // push, not because of the state the screen opened with.
        tvMsg.setSelected(false);

        push(8L, new JSONObject().put("pushid", "hjb-8").put("type", 2).put("pushTime", 1500000000L)
                .put("customMsg", "newMessage"));
        PushTestSupport.deliver(app);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tvMsg.isSelected();
            }
        });
    }
}
