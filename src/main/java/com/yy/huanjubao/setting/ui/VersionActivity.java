/*
 * Shows the app's version history in a ListView. onCreate wires the back button and adapter, then
 * loadVersions fetches the history on the IO thread and parses it with Gson. A null parse result
 * becomes an empty list. The UI step then shows a toast on failure, drops unusable entries and
 * hands the rest to the adapter. The progress indicator is dismissed on every path before the
 * result is posted.
 */
package com.yy.huanjubao.setting.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.entrance.model.VersionInfo;
import com.yy.huanjubao.setting.adapter.VersionListAdapter;
import com.yy.huanjubao.user.api.ToolApi;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本说明：ToolApi.getVersionHistory 返回的历史版本列表（每项 version、releaseTime、funtionList）
 */
public class VersionActivity extends BaseFragmentActivity {

	private ListView lvVersion;
	private VersionListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_version);
		lvVersion = (ListView) findViewById(R.id.lvVersion);
		adapter = new VersionListAdapter(this);
		lvVersion.setAdapter(adapter);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		loadVersions();
	}

	private void loadVersions() {
		// Shown here and dismissed on the background thread once the request and parsing are done,
		// whatever the outcome.
		showProgress();
		HJBUtils.getIoThread().execute(new Runnable() {
			@Override
			public void run() {
				final ResponseResult result = ToolApi.getVersionHistory(VersionActivity.this);
				List<VersionInfo> versions = null;
				if (result.getResultCode() == 0) {
					try {
						// A parse failure is only printed; versions stays null and falls through
						// to the empty list below.
						versions = HJBUtils.gson.fromJson(result.getJsonData(), new TypeToken<List<VersionInfo>>() {
						}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// From here on the UI code never sees null, so a failed or unparsable answer still
				// reaches the adapter as an empty list.
				final List<VersionInfo> list = versions == null ? new ArrayList<VersionInfo>() : versions;
				dismissProgress();
				UiThreadExecutor.runTask(new Runnable() {
					@Override
					public void run() {
						// The activity may be gone by the time the request returns; nothing is
						// shown then.
						if (isActivityDestroyed()) {
							return;
						}
						// A failed request still reaches setLv below, with an empty list, so the
						// list is cleared rather than left stale.
						if (result.getResultCode() != 0) {
							Toast.makeText(VersionActivity.this, "获取版本信息失败:" + result.getMsg(), Toast.LENGTH_SHORT).show();
						}
						// 没有功能说明的版本在列表里无法显示，先去掉
						List<VersionInfo> shown = new ArrayList<VersionInfo>();
						for (VersionInfo v : list) {
							// Null entries are dropped too, and an empty funtionList counts the
							// same as a missing one.
							if (v != null && v.getFuntionList() != null && !v.getFuntionList().isEmpty()) {
								shown.add(v);
							}
						}
						adapter.setLv(shown);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}
}
