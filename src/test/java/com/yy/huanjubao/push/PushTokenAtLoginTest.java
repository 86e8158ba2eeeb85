/*
 * Checks that signing in through LoginActivity passes the running push service's token to the stub
 * wallet server. The test reads the token from HJPushService, then fills the user name and
 * password fields and taps login. It waits until the screen starts its next activity, taken as the
 * sign that login finished, and then compares the hiidoToken the server stored for the account.
 */
package com.yy.huanjubao.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.user.ui.LoginActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signing in sends the push token the app received (HuanJuBaoApp.getPushToken) as hiidoToken. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenAtLoginTest extends ServerTestBase {

    @After
    public void resetPush() throws Exception {
        PushTestSupport.resetPush();
    }

    @Test
    public void signInSendsThePushTokenToTheWalletServer() throws Exception {
        HuanJuBaoApp app = PushTestSupport.startProgram();
        // The service is started before login, and its token is kept as the value the server must
        // receive.
        String token = PushTestSupport.runPushService(app).get().getTokenID();

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtras(new Bundle()))
                .setup().get();
        ((EditText) login.findViewById(R.id.etUserNum)).setText("hjbtest");
        ((EditText) login.findViewById(R.id.etUserPwd)).setText("test1234");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).getNextStartedActivity() != null;
            }
        });
        // 50000001 is the account id these tests pair with the hjbtest user.
        assertEquals(token, server.getState().account(50000001L).hiidoToken);
    }
}
