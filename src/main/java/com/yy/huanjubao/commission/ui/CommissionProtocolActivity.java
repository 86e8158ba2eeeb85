/*
 * Shows the commission agreement in a WebView that loads a server page. The page URL carries the
 * parties and bank details passed in the launching intent, along with account, channel, version,
 * cookie and a signature. buildUrl packs the intent extras into a JSON string, signs it with
 * AbstractApi.generatePhoneSign and appends every value as a query parameter; on any exception it
 * falls back to the bare ACTION URL. CommissionProtocolWebViewClient catches one back-home URL
 * from the page and closes the activity, the same as the back button.
 */
package com.yy.huanjubao.commission.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.util.SharedPreferencesUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 代理协议界面
 */
public class CommissionProtocolActivity extends Activity {
	
	private WebView webView;
	private View btnBack;
	private String ACTION = "https://pay.payhost.example/hjb/api/phone/phoneAgreements/commission";
	private CommissionProtocolWebViewClient webViewClient = new CommissionProtocolWebViewClient();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_commission_protocol);
		init();
	}

	private void init(){
		webView = (WebView) this.findViewById(R.id.wv);
		btnBack = this.findViewById(R.id.btnBack);
		
		webView.setWebViewClient(webViewClient);
		// JavaScript is enabled for the page. The cache is cleared and disabled, so every open
		// fetches a fresh copy. Form data and history are cleared before the first load.
		webView.getSettings().setJavaScriptEnabled(true); 
		
		webView.clearCache(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.clearFormData();
		webView.clearHistory();
		webView.loadUrl(buildUrl());
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommissionProtocolActivity.this.finish();
			}
		});
	}

	/**
	 * Reached from the WebView client when the page asks to go back home.
	 */
	private void back() {
		finish();
	}

	
	/**
	 * 构建URL，带上参数
	 */
	private String buildUrl(){
		String url;
		try{
			StringBuffer sb = new StringBuffer();
			
			Intent intent = this.getIntent();
			String partyA = intent.getStringExtra("partyA");
			String partyaAddress = intent.getStringExtra("partyaAddress");
			String partyaPerson = intent.getStringExtra("partyaPerson");
			String partyB = intent.getStringExtra("partyB");
			String partybCardId = intent.getStringExtra("partybCardId");
			String partybBankActName = intent.getStringExtra("partybBankActName");
			String partybBankCn = intent.getStringExtra("partybBankCn");
			String partybBankAccount = intent.getStringExtra("partybBankAccount");
			String partybBankAddress = intent.getStringExtra("partybBankAddress");
			String templement = intent.getStringExtra("templement");
			
			// Extras that are missing come back null, and org.json's put with a null value drops
			// the key, so such fields are left out of data rather than sent as null.
			JSONObject dataJson = new JSONObject();
			dataJson.put("partyA", partyA);
			dataJson.put("partyaAddress", partyaAddress);
			dataJson.put("partyaPerson", partyaPerson);
			dataJson.put("partyB", partyB);
			dataJson.put("partybCardId", partybCardId);
			dataJson.put("partybBankActName", partybBankActName);
			dataJson.put("partybBankCn", partybBankCn);
			dataJson.put("partybBankAccount", partybBankAccount);
			dataJson.put("partybBankAddress", partybBankAddress);
			dataJson.put("templement", templement);
			
			String accountId = SharedPreferencesUtil.getAccountId(this);
			String accountName = SharedPreferencesUtil.getAccountName(this);
			String channel = "40";
			String version = "2.3.2";
			String data = dataJson.toString();
			// Only the cookie is URL-encoded. If encoding throws, the catch below loads ACTION
			// with no parameters.
			String HJBCookie =  URLEncoder.encode(SharedPreferencesUtil.getCookie(this), "UTF-8");
			// The signature covers the data string before the escaping below, so the server must
			// decode the query value to the same text to verify it.
			String sign = AbstractApi.generatePhoneSign(data, this);
			
			sb.append(ACTION).append("?");
			sb.append("accountId="+accountId).append("&");
			sb.append("accountName="+accountName).append("&");
			sb.append("channel="+channel).append("&");
			sb.append("version="+version).append("&");
			// Only the characters that break a query value are escaped; the rest is sent as it is signed.
			sb.append("data="+data.replace("%", "%25").replace("&", "%26").replace("#", "%23").replace("+", "%2B")).append("&");
			sb.append("HJBCookie="+HJBCookie).append("&");
			sb.append("sign="+sign);
			
			url = sb.toString();
		}catch(Exception e){
			e.printStackTrace();
			// Falls back to loading the agreement page with no parameters.
			url = ACTION;
		}
		return url;
	}
	

	private class CommissionProtocolWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result;
			// Exact string match only. Returning true keeps the WebView from loading that URL.
			// Every other URL goes to the default handling, which lets the WebView load it itself.
			if ("hjblite://backhome".equals(url)) {
				back();
				result = true;
			}else{
				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;
		}
	}
}
