/*
 * Shows a web page inside the app and reports chosen navigations back to the caller. onCreate
 * reads the URL, title, HTTP method and flags from the Intent, wires the buttons and configures
 * the WebView in init. It then either loads the URL directly or, when login is needed, first
 * exchanges a ticket through OpenUdbSdk and opens the URL with ms1, yyuid and deviceId added.
 * MyWebClient checks every navigation: a pay callback finishes with a result Intent, a
 * certification callback posts EventZmxy and finishes after a background request, and other links
 * open in place or in another app.
 */
package com.yy.huanjubao.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.JumpCode;
import com.yy.android.udbopensdk.utils.Base64Tools;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.event.zmxy.EventZmxy;
import com.yy.huanjubao.user.model.LoginUser;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewActivity extends BaseFragmentActivity {

    /**
     * processPayComplete upper-cases statusCode before returning it, so callers see these
     * upper-case strings under EXTRA_STATUS_CODE.
     */
    public static final String PAY_SUCCESS_STATUS = "CODE_SUCCESS";
    public static final String PAY_PENDING_STATUS = "CODE_PENDING";

    /**
     * These keys are read from the starting Intent, except that the status and order-id keys are
     * written into the result Intent.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_STATUS_CODE = "status_code";
    public static final String EXTRA_STATUS_DESCRIBE = "status_describe";
    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_NEED_LOGIN = "need_login";
    public static final String EXTRA_METHOD = "method";

    private WebView webview;

    private TextView tvWWTitle;

    private ImageButton backBtn;
    private Button btnWebView;
    
    private Activity webActivity;

    private String url;
    private String title;
    private String method;
    private boolean needLogin;
    private String buttonText;
    private LoginUser loginUser;
	/**
	 * Comes from the "setJavaScriptEnabled" extra, is true when that extra is absent, and is
	 * applied in init.
	 */
	private boolean setJavaScriptEnabled;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webActivity = this;

        setContentView(R.layout.a_webview);

        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
        title = intent.getStringExtra(EXTRA_TITLE);
        needLogin = intent.getBooleanExtra(EXTRA_NEED_LOGIN, false);
        method = intent.getStringExtra(EXTRA_METHOD);
        // Any value other than POST, in any letter case, is loaded as a GET with the parameters
        // placed in the query string.
        if (method == null) {
            method = "GET";
        }

        if (HJBStringUtils.isEmpty(title)) {
            title = "欢聚宝";
        }
        buttonText = intent.getStringExtra("buttonText");
        setJavaScriptEnabled = intent.getBooleanExtra("setJavaScriptEnabled", true);
        
        Log.i(WebviewActivity.class.getSimpleName(), "url " + url + "title " + title);
        
        btnWebView = (Button) findViewById(R.id.btnWebView);
        // The extra button appears only when its text is non-blank, and clicking it simply
        // finishes the activity without setting a result.
        if(!HJBStringUtils.isBlank(buttonText)){
        	btnWebView.setVisibility(View.VISIBLE);
        	btnWebView.setText(buttonText);
        	btnWebView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					webActivity.finish();
					
				}
			});
        }else{
        	btnWebView.setVisibility(View.GONE);
        }
        
        View vClose = findViewById(R.id.vClose);
        vClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebviewActivity.this.finish();				
			}
		});

        tvWWTitle = (TextView) findViewById(R.id.tvWWTitle);
        tvWWTitle.setText(title);

        backBtn = (ImageButton) findViewById(R.id.btnWWBack);
        // findViewById returns null when the layout has no such view, hence the check. The button
        // steps back through WebView history before closing, just like the back key.
        if (backBtn != null) {
            backBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (webview.canGoBack()) {
                        webview.goBack();
                    } else {
                        finish();
                    }
                }
            });
        }

        // init must run before any load because it assigns webview, which both branches below use.
        init();

        if (needLogin) {
            // Long.parseLong throws if yyUid is not a decimal number. A JumpCode result has its
            // OTP bytes Base64-encoded into ms1. Any other result, an empty encoding, or onFail
            // still opens the page, only with an empty ms1. Each path goes through
            // UiThreadExecutor because WebView must be driven on the UI thread.
            OpenUdbSdk.INSTANCE.ExchangeTicket(Long.parseLong(mHuanJuBaoApp.getLoginUser().getYyUid()), "5151", new OnResultListener() {
                @Override
                public void onResult(IUdbResult iUdbResult) {
                    if (iUdbResult instanceof JumpCode) {
                        JumpCode jc = (JumpCode) iUdbResult;
                        System.out.println("ms1成功");
                        final String base64str = Base64Tools.encode(jc.getOtps());
                        if(!HJBStringUtils.isEmpty(base64str)){
                        	UiThreadExecutor.runTask(new Runnable() {
       							
       							@Override
       							public void run() {
       								try {
       									openUrlWithMs1(base64str);
       								} catch (UnsupportedEncodingException e) {
       									e.printStackTrace();
       								}
       								
       							}
       						});
						}else{
							openUrlWithMs1OnUiThread("");
						}
                        
                    } else {
                    	openUrlWithMs1OnUiThread("");
                    }
                }

                @Override
                public void onFail(String failMsg) {
                	openUrlWithMs1OnUiThread("");
                }
            });
        } else {
            webview.loadUrl(url);
        }
    }
    
    /**
     * Runs openUrlWithMs1 as a UI-thread task. Its exception can only come from the UTF-8 charset
     * name and is just printed.
     */
    private void openUrlWithMs1OnUiThread(final String ms1) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    openUrlWithMs1(ms1);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openUrlWithMs1(String ms1) throws UnsupportedEncodingException {
		if (method.equalsIgnoreCase("POST")) {
			String s = URLEncoder.encode(ms1, "UTF-8");
			String yyUid = mHuanJuBaoApp.getLoginUser().getYyUid();
			String s1 = URLEncoder.encode(CommonUtils.getImei(), "UTF-8");
			// yyUid goes in without URL encoding, ip is always empty, and the body bytes use the
			// platform default charset.
			webview.postUrl(url, ("ms1=" + s + "&yyuid=" + yyUid+ "&deviceId=" + s1 + "&ip=").getBytes());
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append(url);
			// Chooses & or ? so the parameters extend an existing query string instead of starting
			// a second one.
			if (url.contains("?")) {
				builder.append("&ms1=");
			} else {
				builder.append("?ms1=");
			}
			builder.append(URLEncoder.encode(ms1, "UTF-8"));
			builder.append("&yyuid=");
			builder.append(mHuanJuBaoApp.getLoginUser().getYyUid());
			builder.append("&deviceId=");
			builder.append(URLEncoder.encode(CommonUtils.getImei(), "UTF-8"));
			builder.append("&ip=");
			
			webview.loadUrl(builder.toString());
		}
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        webview = (WebView) findViewById(R.id.webview);

        webview.getSettings().setJavaScriptEnabled(setJavaScriptEnabled);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setAppCacheEnabled(true);

        webview.getSettings().setDomStorageEnabled(true);

        webview.setWebViewClient(new MyWebClient());
    }


    private boolean verifyData(String url) {
        return true;
    }

    /**
     * Splits the text after the first ? on &, then each pair on =, and keeps only pairs with
     * exactly two parts; a later duplicate key overwrites an earlier one.
     * "u?data=%7B%7D&flag&k=a=b" yields {data={}}. A url with no ? or ending in ? gives an empty
     * map, and a #fragment stays on the last value.
     */
    private Map<String, String> getParamByUrl(String url) {

        Map<String, String> ret = new HashMap<String, String>();

        int pos = url.indexOf('?');
        if (pos >= 0 && pos < url.length() - 1) {
            String params = url.substring(pos + 1);
            String[] args = params.split("&");
            for (String arg : args) {
                String[] temp = arg.split("=");
                if (temp.length == 2) {
                    String key = temp[0];
                    String value = temp[1];
                    try {
                        key = URLDecoder.decode(key,"UTF-8");
                        // Malformed % escapes make URLDecoder throw IllegalArgumentException,
                        // which is not caught here.
                        value = URLDecoder.decode(temp[1],"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    ret.put(key, value);
                }
            }
        }

        return ret;
    }

    /**
     * Requests the certification return URL through AbstractApi.getExternUrl off the UI thread,
     * logs the reply, then finishes the activity whatever the reply is.
     */
    class ZMXYTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return AbstractApi.getExternUrl(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(WebviewActivity.class.getSimpleName(), "zmxy result:" + result);

            WebviewActivity.this.finish();
        }
    }

    private class MyWebClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时拒绝加载
            handler.cancel();
        }

        /**
         * Always returns true, so the WebView never navigates by itself. http, https and ftp links
         * are reloaded into the same view. Other schemes go to an ACTION_VIEW Intent, and a
         * missing handler is silently ignored.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(WebviewActivity.class.getSimpleName(), "load : " + url);

            // The pay check runs first and short-circuits, so a URL matching both callbacks is
            // treated only as a payment.
            if (!processPayComplete(url) && !zmxyComplete(url)) {
                String p = url.toLowerCase();
                if (p.startsWith("http://") || p.startsWith("https://") || p.startsWith("ftp://")) {
                    webview.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Throwable e) {
                    }
                }
            }

            return true;
        }

        private boolean zmxyComplete(String url) {
            // Matches the path anywhere in the URL. The event is posted before the task starts, so
            // subscribers hear of the certification before the request completes.
            if (url.contains("callback/gateWay/applyRealName/zmCertifyReturnUrl")) {
                EventBus.getDefault().post(new EventZmxy(true));
                new ZMXYTask().execute(url);
                return true;
            }
            return false;
        }

        private boolean processPayComplete(String url) {
            if (url.startsWith("https://pay.yy.com/hjb/cashier/callback/gpay/gui") || url.startsWith("http://pay.yy.com/hjb/cashier/callback/gpay/gui")) {
                verifyData(url);

                Map<String, String> param = getParamByUrl(url);
                // A missing key or bad JSON is caught, returns false, and the URL then loads
                // normally, as it does for an empty statusCode. For data
                // {"statusCode":"code_success","appOrderId":"42","statusMsg":"ok"} the result is
                // RESULT_OK with status_code CODE_SUCCESS and order_id 42.
                String data = param.get("data");
                if(data != null){
                	JSONObject o;
                	try {
                		o = new JSONObject(data);
                		String status = o.getString("statusCode");
                		String orderId = o.getString("appOrderId");
                		String statusMsg = o.getString("statusMsg");
                		
                		if(!HJBStringUtils.isEmpty(status)){
                			Intent data_i = new Intent();
                			data_i.putExtra(WebviewActivity.EXTRA_STATUS_CODE, status.toUpperCase());
                			if (orderId == null) {
                				orderId = "";
                			}
                			data_i.putExtra(WebviewActivity.EXTRA_ORDER_ID, orderId);

                			if (statusMsg == null) {
                				statusMsg = "";
                			}
                			data_i.putExtra(WebviewActivity.EXTRA_STATUS_DESCRIBE, statusMsg);
                			setResult(RESULT_OK, data_i);
                			finish();
                			return true;
                		}
                	} catch (JSONException e) {
                		
                	}
                }
            }

            return false;
        }
    }

  

    /**
     * The back key steps back through WebView history and closes only at its start. The return
     * value is taken from super.onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                finish();
            }
        }

        return super.onKeyUp(keyCode, event);
    }
}
