/*
 * Exercises the quick-pay card screen against the stub server. It covers the bound card's details,
 * unbinding through the popup menu, and binding a new card through the web cashier page.
 * bindOnWebCashier opens the bind dialog and the WebviewActivity it starts. fillCashierPage then
 * acts as the browser over real HTTP and returns the redirect target, which is fed to the web view
 * client so the page finishes and its result reaches QuickPayActivity. A second test tries two
 * refused cards and checks the toasts, and that the server's card count and balance stay as they
 * were.
 */
package com.yy.huanjubao.quickpay;

import static com.yy.huanjubao.credit.CreditTest.click;
import static com.yy.huanjubao.credit.CreditTest.fromTile;
import static com.yy.huanjubao.credit.CreditTest.open;
import static com.yy.huanjubao.credit.CreditTest.shown;
import static com.yy.huanjubao.credit.CreditTest.started;
import static com.yy.huanjubao.credit.CreditTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.yy.huanjubao.ServerTestBase;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.WebviewActivity;
import com.yy.huanjubao.quickpay.ui.QuickPayActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The quick-pay bank card, shown, unbound and bound through the web cashier. */
@RunWith(RobolectricTestRunner.class)
public class QuickPayTest extends ServerTestBase {

    /**
     * Plays the web cashier page in the browser: loads it, types the card into its form and sends
     * it; answers where the page then sends the browser.
     */
    private static String fillCashierPage(String pageUrl, String cardNo, String phoneNo) throws Exception {
        // Fetches the page over HTTP from the same URL the WebView was asked to load, outside the
        // WebView.
        HttpURLConnection get = (HttpURLConnection) new URL(pageUrl).openConnection();
        InputStream in = get.getInputStream();
        // The \A delimiter makes Scanner return the whole stream as a single token.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        StringBuilder form = new StringBuilder();
        // Copies every hidden input into the form body. The pattern matches only word characters
        // in names and values, with the attributes in exactly this order.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"(\\w+)\"").matcher(html);
        while (hidden.find()) {
            form.append(hidden.group(1)).append('=').append(hidden.group(2)).append('&');
        }
        // Card and phone fields go last and are appended without URL encoding, so they must be
        // plain digits.
        form.append("cardNo=").append(cardNo).append("&phoneNo=").append(phoneNo);
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(action.find());
        // Resolves the action against the page URL, so a relative action posts to the same host.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(pageUrl), action.group(1)).openConnection();
        // Redirects are not followed, because the Location header itself is the callback URL the
        // app must see; following it would lose that header and replace the 302.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        OutputStream out = post.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /** Taps add card and bind, lets the web cashier take the card and hands its answer back to the screen. */
    private void bindOnWebCashier(QuickPayActivity quickPay, String cardNo) throws Exception {
        click(quickPay, R.id.ivAddCard);
        Dialog bind = ShadowDialog.getLatestDialog();
        bind.findViewById(R.id.btnOk).performClick();
        Intent web = started(quickPay);
        assertEquals("欢聚宝收银台", web.getStringExtra("title"));
        WebviewActivity page = open(WebviewActivity.class, web);
        WebView webView = (WebView) page.findViewById(R.id.webview);
        assertEquals(web.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        String callback = fillCashierPage(web.getStringExtra("url"), cardNo, "13900139000");
        // Passes the callback to the web view client as if the page had navigated there; the page
        // must then be finishing.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);
        assertTrue(page.isFinishing());
        // Hands the page's result code and intent to QuickPayActivity, since finishing the page
        // does not deliver them on its own in this test.
        shadowOf(quickPay).receiveResult(web, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void bankCardIsShownUnboundAndBoundAgain() throws Exception {
        signIn();
        final QuickPayActivity quickPay = open(QuickPayActivity.class, fromTile(QuickPayActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(quickPay, R.id.vBinded);
            }
        });
        assertEquals("招商银行", text(quickPay, R.id.tvBankName));
        assertEquals("储蓄卡", text(quickPay, R.id.tvCardType));
        // The number is shown in groups of four, with the middle digits masked.
        assertEquals("6225 88** **** 1237", text(quickPay, R.id.tvCardNo));
        assertEquals("5000.00", text(quickPay, R.id.tvQuota));

        click(quickPay, R.id.btnOP);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.vUnbind).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(quickPay, R.id.vUnbinded);
            }
        });
        assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getState().account(50000001L).bankCards);

        bindOnWebCashier(quickPay, "6217001234567890122");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(quickPay, R.id.vBinded);
            }
        });
        assertEquals("中国建设银行", text(quickPay, R.id.tvBankName));
        assertEquals("6217 00** **** 0122", text(quickPay, R.id.tvCardNo));
        assertEquals(1, server.getState().account(50000001L).bankCards);
        // Binding raised the balance by 1.00, from 200.00, the balance the refused-cards test
        // still sees, to 201.00.
        assertEquals(new BigDecimal("201.00"), server.getState().account(50000001L).balance);
    }

    @Test
    public void cardRefusedByTheWebCashierShowsItsReason() throws Exception {
        signIn();
        final QuickPayActivity quickPay = open(QuickPayActivity.class, fromTile(QuickPayActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(quickPay, R.id.vBinded);
            }
        });
        // a mistyped number (fails the check digit), then a card of a bank the cashier does not take
        bindOnWebCashier(quickPay, "6217001234567890123");
        // Drains the main looper so the toast for the refused card is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("银行卡号不正确", ShadowToast.getTextOfLatestToast());
        bindOnWebCashier(quickPay, "4111111111111111");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂不支持该银行的银行卡", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the one bound card and the 200.00 balance unchanged.
        assertEquals(1, server.getState().account(50000001L).bankCards);
        assertEquals(new BigDecimal("200.00"), server.getState().account(50000001L).balance);
    }
}
