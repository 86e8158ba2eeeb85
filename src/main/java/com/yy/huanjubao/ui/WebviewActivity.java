/*
 * Shows one web page in a WebView under a title bar. The page address, the title and an optional
 * button label all come from the launching Intent's extras. onCreate reads the extras and wires
 * the back button and the optional button to close the screen, then init loads the page. onResume
 * and onPause report page visibility to HiidoSDK.
 */
package com.yy.huanjubao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.model.LoginUser;

public class WebviewActivity extends Activity{
	
	private WebView webview;
	private TextView tvWWTitle;
	private ImageButton backBtn;
	private LoginUser loginUser;
	private String url;
	private String title;
	private Activity webActivity;
	private String buttonText;
	private Button btnWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webActivity = this;
		setContentView(R.layout.a_webview);
		Intent intent =	getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		buttonText = intent.getStringExtra("buttonText");
		Log.i("WebviewActivity", "url "+url+"title "+title);
		btnWebView = (Button) findViewById(R.id.btnWebView);
		
		// The extra button stays hidden unless the caller passed a buttonText extra; when shown it
		// closes the screen just like the back button.
		if(buttonText != null){
			btnWebView.setVisibility(View.VISIBLE);
			btnWebView.setText(buttonText);
			btnWebView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					webActivity.finish();
				}});
		}
		
		tvWWTitle = (TextView) findViewById(R.id.tvWWTitle);
		tvWWTitle.setText(title);
		backBtn = (ImageButton) findViewById(R.id.btnWWBack);
		if(backBtn!=null){
			backBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					webActivity.finish();
				}
			});
		}
		// init must run after setContentView, because it looks the WebView up in the inflated
		// layout.
		init();
	}
	

	private void init() {
		webview = (WebView) findViewById(R.id.webview);
		webview.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The account id string is parsed as a long, so a non-numeric id throws
		// NumberFormatException; without a user, the fixed value 10000L is reported instead.
		if(loginUser != null){
			HiidoSDK.instance().onResume(Long.parseLong(loginUser.getAccountId()), this);
		}else{
			HiidoSDK.instance().onResume(10000L, this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		HiidoSDK.instance().onPause(this, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
	}
}
