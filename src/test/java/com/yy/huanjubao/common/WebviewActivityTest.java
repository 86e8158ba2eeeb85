/*
 * Opens the in-app web page the way a message row with an h5 action and needLogin does, by seeding
 * that message on the server, signing in and tapping the first message row. One test checks that
 * the loaded URL gets the sign-in parameters appended, and that the payment callback page ends the
 * screen with the parsed result. The other checks that the real-name return page posts one
 * EventZmxy and finishes the screen.
 */
package com.yy.huanjubao.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshListView;
import com.yy.huanjubao.event.zmxy.EventZmxy;
import com.yy.huanjubao.msg.ui.HJBMessageActivity;
import com.yy.huanjubao.stub.server.ServerState;
import com.yy.huanjubao.user.AccountTestBase;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-app web page, opened by a message's h5 action that needs the sign-in ticket. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest extends AccountTestBase {

    /**
     * Filled by onZmxy only while this test object is registered on the default EventBus.
     */
    private final List<EventZmxy> zmxyEvents = new ArrayList<EventZmxy>();

    @Subscribe
    public void onZmxy(EventZmxy e) {
        // EventBus delivers on the posting thread by default, so the event is already in the list
        // when the posting call returns.
        zmxyEvents.add(e);
    }

    /** The web page a message row opens: its action is h5 with this URL and needLogin. */
    private WebviewActivity openFromMessage(String url) throws Exception {
        JsonObject param = new JsonObject();
        param.addProperty("url", url);
        param.addProperty("title", "充值有礼");
        param.addProperty("needLogin", true);
        JsonObject action = new JsonObject();
        action.addProperty("action", "h5");
        action.add("param", param);
        ServerState.Message m = new ServerState.Message();
        m.title = "活动";
        m.content = "充值有礼";
        // The time is in seconds and set one minute in the past.
        m.createTime = System.currentTimeMillis() / 1000 - 60;
        m.action = action;
        // The message must be on the server before sign-in, so that the message list loads it.
        account(HJBTEST).messages.add(m);

        signIn();
        HJBMessageActivity messages = clickOpens(openMain(), R.id.tvMsg, HJBMessageActivity.class);
        final ListView list = ((PullToRefreshListView) messages.findViewById(R.id.lvist)).getRefreshableView();
        // the messages' adapter, which the list wraps with its loading footer
        final Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waits until the first message row exists before tapping it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getCount() > 0;
            }
        });
        rows.getView(0, null, list).performClick();
        return open(messages, WebviewActivity.class);
    }

    @Test
    public void pageLoadsWithTheSignInTicketAndItsCallbacksEndIt() throws Exception {
        final WebviewActivity web = openFromMessage("https://pay.example/hjb/page/activity?from=msg");
        assertEquals("充值有礼", text(web, R.id.tvWWTitle));
        final WebView view = (WebView) web.findViewById(R.id.webview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(view).getLastLoadedUrl() != null;
            }
        });
        // The page URL keeps its own query and gets ms1 (URL-encoded), yyuid, deviceId and an
        // empty ip appended.
        assertEquals("https://pay.example/hjb/page/activity?from=msg&ms1=" + URLEncoder.encode("b3RwLTUwMDAwMDAx", "UTF-8")
                + "&yyuid=50000001&deviceId=000000000000000&ip=", shadowOf(view).getLastLoadedUrl());

        // the cashier's callback page ends the screen with the payment result
        String data = "{\"statusCode\":\"code_success\",\"appOrderId\":\"P1001\",\"statusMsg\":\"支付成功\"}";
        // Returning true means the page handles this callback itself. The JSON in the data
        // parameter becomes the result extras, with statusCode upper-cased: "code_success" becomes
        // "CODE_SUCCESS".
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "https://pay.yy.com/hjb/cashier/callback/gpay/gui?data=" + URLEncoder.encode(data, "UTF-8")));
        assertTrue(web.isFinishing());
        Intent result = shadowOf(web).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("CODE_SUCCESS", result.getStringExtra(WebviewActivity.EXTRA_STATUS_CODE));
        assertEquals("P1001", result.getStringExtra(WebviewActivity.EXTRA_ORDER_ID));
        assertEquals("支付成功", result.getStringExtra(WebviewActivity.EXTRA_STATUS_DESCRIBE));
    }

    @Test
    public void realNameReturnPageTellsTheAppAndEndsTheScreen() throws Exception {
        // The finally block unregisters this object so it does not stay subscribed after the test.
        EventBus.getDefault().register(this);
        try {
            final WebviewActivity web = openFromMessage("https://pay.example/hjb/page/zmxy");
            WebView view = (WebView) web.findViewById(R.id.webview);
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                    "https://pay.yy.com/hjb/callback/gateWay/applyRealName/zmCertifyReturnUrl?biz_no=ZM1"));
            // The event is posted during shouldOverrideUrlLoading itself, while the finish is
            // awaited below.
            assertEquals(1, zmxyEvents.size());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return web.isFinishing();
                }
            });
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
