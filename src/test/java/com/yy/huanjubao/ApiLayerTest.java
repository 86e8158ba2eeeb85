/*
 * Robolectric tests of the HTTP API layer against the local HjbServer that ServerTestBase starts
 * for each test. They check four things: a successful login stores session fields in
 * SharedPreferences and in the app's login user, and a refused login wipes them. A reply with a
 * bad sign, or no server at all, maps to the matching ExceptionEnums code. The version check's
 * forceUpdate answer follows the versions the server is given.
 */
package com.yy.huanjubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yy.huanjubao.common.ExceptionEnums;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.user.api.LoginApi;
import com.yy.huanjubao.user.api.ToolApi;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.SharedPreferencesUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The HTTP layer (AbstractApi, LoginApi, ToolApi) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiLayerTest extends ServerTestBase {

    private Activity activity;

    @Before
    public void setUp() {
        // A fresh activity for each test serves as the Context the API calls need.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void acceptedLoginStoresSessionAndSignedRepliesRefreshIt() {
        ResponseResult login = new LoginApi(50000001L, "hjbtest", "push", "900000001").login(activity);
        assertEquals(0, login.getResultCode());
        String accountId = SharedPreferencesUtil.getAccountId(activity);
        assertNotEquals("", accountId);
        assertNotEquals("", SharedPreferencesUtil.getCookie(activity));
        assertEquals("50000001", SharedPreferencesUtil.getYYUid(activity));
        assertEquals("hjbtest", SharedPreferencesUtil.getYyPassport(activity));
        assertEquals("900000001", SharedPreferencesUtil.getYyno(activity));
        assertEquals("900000001", app().getLoginUser().getYyNo());
        assertEquals(accountId, app().getLoginUser().getAccountId());

        String accountName = SharedPreferencesUtil.getAccountName(activity);
        // Planting a stale name proves that the account-info reply rewrote it, instead of leaving
        // the value login stored.
        SharedPreferencesUtil.put(activity, "accountName", "stale");
        ResponseResult info = UserApi.queryAccountInfo(activity, accountId);
        assertTrue(info.isSuccess());
        assertEquals(accountName, SharedPreferencesUtil.getAccountName(activity));
        assertEquals(accountName, app().getLoginUser().getRealName());
    }

    @Test
    public void refusedLoginClearsSavedLogin() {
        // Seeding a saved accountId first shows that a refused login actively clears it, not
        // merely leaves it unset.
        SharedPreferencesUtil.put(activity, "accountId", "123");
        ResponseResult login = new LoginApi(0L, "nobody", "push", "0").login(activity);
        assertNotEquals(0, login.getResultCode());
        assertEquals("", SharedPreferencesUtil.getAccountId(activity));
        assertEquals(null, app().getLoginUser().getAccountId());
    }

    @Test
    public void replyWithWrongSignIsRejected() throws IOException {
        // Port 0 lets the OS pick a free port, which is read back through getAddress below.
        HttpServer forger = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        forger.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A well-formed envelope whose sign does not match its data, so only the sign
                // check can reject it.
                byte[] body = ("{\"data\":\"%7B%22code%22%3A0%7D\",\"sign\":\"0123456789abcdef0123456789abcdef\","
                        + "\"hJBCookie\":\"c\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        forger.start();
        try {
            // Overrides the URL ServerTestBase set; stopServer clears the property afterwards.
            System.setProperty("hjb.server", "http://127.0.0.1:" + forger.getAddress().getPort());
            ResponseResult r = UserApi.queryuser(activity, "1");
            assertEquals(ExceptionEnums.API_CHECK_SIGIN_EXCEPTION.getCode(), r.getResultCode());
        } finally {
            forger.stop(0);
        }
    }

    @Test
    public void noServerGivesNetworkError() throws IOException {
        // Binding port 0 and closing it again yields a port with nothing listening, so the request
        // cannot connect.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        System.setProperty("hjb.server", "http://127.0.0.1:" + port);
        ResponseResult r = UserApi.queryuser(activity, "1");
        assertEquals(ExceptionEnums.API_NETWORK_UNABLE_EXCEPTION.getCode(), r.getResultCode());
    }

    @Test
    public void versionCheckAnswersForTheVersionSent() {
        // The expected answers come from comparing the version the app reports with the two
        // versions set here: 0, then 2, then 1.
        server.getState().setVersions("2.3.2", "2.0.0");
        assertEquals("0", forceUpdate());
        server.getState().setVersions("2.4.0", "2.0.0");
        assertEquals("2", forceUpdate());
        server.getState().setVersions("3.0.0", "2.4.0");
        assertEquals("1", forceUpdate());
    }

    private String forceUpdate() {
        ResponseResult r = ToolApi.checkversion(activity);
        // Asserts that the call itself succeeded before reading the forceUpdate field from the
        // JSON reply.
        assertEquals(0, r.getResultCode());
        return InterfaceUtils.getResponseResult(r.getJsonData()).get("forceUpdate");
    }
}
