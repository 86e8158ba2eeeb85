/*
 * Shows the rule page layout; init only binds btnIknow, whose click calls finish on the base
 * class's tradeActivity to leave the page.
 */
package com.yy.huanjubao.ui;

import android.view.View;
import android.widget.Button;

import com.yy.huanjubao.app.R;

/**
 * 
 * 规则页面
 * 
 */
public class EyjbRuleActivity extends BaseTradeActtivity {
	private Button btnIknow;

	@Override
	protected void init() {
		btnIknow = (Button) findViewById(R.id.btnIknow);
		btnIknow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tradeActivity.finish();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.a_eyjb_rule;
	}
}
