/*
 * Shows the about screen and its update badge. If the app object already records the newest
 * version, the red dot is hidden at once; otherwise a version check runs, and its newest-version
 * callback hides the dot and sets that flag. Tapping the update row runs another check that only
 * shows a toast when already newest. Tapping the version row opens VersionActivity, and the back
 * button finishes the screen.
 */
package com.yy.huanjubao.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.setting.model.CheckVersionCallBack;
import com.yy.huanjubao.setting.model.CheckVersionComponent;

/**
 * 关于
 */
public class AboutActivity extends BaseFragmentActivity {

	private static String LOG_TAG = "AboutActivity";

	private CheckVersionComponent checkVersionComponent;
	private Activity mActivity;

	/**
	 * "关于界面"的控件. 检查版本更新按钮, 详细版本按钮
	 */
	private View llUpdate, llVersion;

	/**
	 * "更新版本"红点图标
	 */
	private View ivUpdateRed;

	/**
	 * 顶部的返回按钮
	 */
	private View btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(LOG_TAG, LOG_TAG + " onCreate call");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_about);

		ivUpdateRed = findViewById(R.id.ivUpdateRed);
		llUpdate = findViewById(R.id.llUpdate);
		llVersion = findViewById(R.id.llVersion);

		// The flag is set by the callback below, so after one check reports newest, later openings
		// hide the dot without checking again.
		if (mHuanJuBaoApp.isNewestVersion()) {
			ivUpdateRed.setVisibility(View.GONE);
		} else {
			checkVersionComponent = new CheckVersionComponent(this);
			checkVersionComponent.doNewVersionUpdate(false, new CheckVersionCallBack() {

				@Override
				public void theNewestVersion(String visionLevl) {
					ivUpdateRed.setVisibility(View.GONE);
					// Stored on the app object rather than this activity, so it outlasts the
					// screen and makes the next onCreate take the GONE branch.
					mHuanJuBaoApp.setNewestVersion(true);
				}

				@Override
				public void callBack(String visionLevl) {

				}

			});
		}

		// Kept so the anonymous listener below can use the activity as its Intent context, since
		// this inside it is the listener.
		mActivity = this;

		llVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivity,VersionActivity.class);
				startActivity(intent);
			}

		});

		llUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each click makes a new component, replacing any from onCreate; this check only
				// toasts and leaves the red dot and the app flag as they are.
				checkVersionComponent = new CheckVersionComponent(AboutActivity.this);
				checkVersionComponent.doNewVersionUpdate(false, new CheckVersionCallBack() {

					@Override
					public void theNewestVersion(String visionLevl) {
						Toast.makeText(AboutActivity.this, "当前版本为最新版本", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void callBack(String visionLevl) {

					}

				});
			}

		});

		btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
