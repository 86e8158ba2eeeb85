/*
 * Shows a generic success page whose nav title, notice and button text come from the caller's
 * Intent extras. A missing extra keeps the layout's own text. The success button and the back
 * button both call back(), so the page has a single way out.
 */
package com.yy.huanjubao.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;

/**
 * 操作成功页：标题、提示和按钮文字由调用方传入，按钮或返回键关闭本页（调用方在 onActivityResult 里收尾）
 */
public class SuccessActivity extends BaseFragmentActivity {

	/**
	 * These three keys are what callers put in the Intent; the values are read once in onCreate.
	 */
	public static final String EXTRA_NAV_TITLE = "NavTitle";
	public static final String EXTRA_NOTICE = "Notice";
	public static final String EXTRA_BUTTON_TITLE = "ButtonTitle";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_success);
		TextView navTitle = (TextView) findViewById(R.id.navTitle);
		TextView tvNotice = (TextView) findViewById(R.id.tvNotice);
		Button btnSuccess = (Button) findViewById(R.id.btnSuccess);

		String title = getIntent().getStringExtra(EXTRA_NAV_TITLE);
		String notice = getIntent().getStringExtra(EXTRA_NOTICE);
		String buttonTitle = getIntent().getStringExtra(EXTRA_BUTTON_TITLE);
		// Setting text only when an extra is present keeps the layout default instead of blanking
		// the view.
		if (title != null) {
			navTitle.setText(title);
		}
		if (notice != null) {
			tvNotice.setText(notice);
		}
		if (buttonTitle != null) {
			btnSuccess.setText(buttonTitle);
		}

		// One listener shared by both buttons, so either one closes the page the same way.
		View.OnClickListener finishListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		};
		btnSuccess.setOnClickListener(finishListener);
		findViewById(R.id.btnA1Back).setOnClickListener(finishListener);
	}
}
