/*
 * Shows the logged-in user's push messages in a pull-to-refresh list and loads them page by page.
 * Each load is a RefreshOrAddMesTask that sends the adapter's time cursor and page size to
 * ToolApi.getNotifyMessage off the main thread. It then appends the page and moves the cursor to
 * the last item's createTime. Pull-down clears the list and resets the cursor before loading,
 * while scroll loading reuses the current cursor. Without a logged-in account id the screen closes
 * at once.
 */
package com.yy.huanjubao.msg.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshBase;
import com.yy.huanjubao.common.hjbview.pulltorefresh.PullToRefreshListView;
import com.yy.huanjubao.msg.adapter.HJBMessageAdapter;
import com.yy.huanjubao.msg.model.MessageBean;
import com.yy.huanjubao.user.api.ToolApi;
import com.yy.huanjubao.util.TimeUtil;

import java.util.Date;
import java.util.List;

public class HJBMessageActivity extends BaseFragmentActivity {

	private static String LOG_TAG = "HJBMessageActivity";
	private View btnBack, ivNoRecord;
	private PullToRefreshListView lvist;

	private HJBMessageAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.i(LOG_TAG, LOG_TAG + " onCreate call mHuanJuBaoApp : " + mHuanJuBaoApp);

		// Views and listeners are set up only for a logged-in user; otherwise lvist and
		// listAdapter stay null.
		if (mHuanJuBaoApp.getLoginUser() != null && mHuanJuBaoApp.getLoginUser().getAccountId() != null) {
			setContentView(R.layout.a_hjb_message);

			lvist = (PullToRefreshListView) findViewById(R.id.lvist);
			lvist.getRefreshableView().setDivider(null);

			// Paging is driven by scrolling to the end rather than by a pull-up gesture; pull-down
			// is kept for reloading.
			lvist.setPullLoadEnabled(false);
			lvist.setPullRefreshEnabled(true);
			lvist.setScrollLoadEnabled(true);

			ivNoRecord = findViewById(R.id.ivNoRecord);
			btnBack = findViewById(R.id.btnBack);

			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			lvist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull-down runs the same task as scroll loading, from an emptied list and a
					// cursor back at now, so the newest messages are loaded again.
					listAdapter.getListMsg().clear();
					listAdapter.notifyDataSetChanged();
					listAdapter.setLastLoadTime(System.currentTimeMillis() / 1000);
					new RefreshOrAddMesTask().execute();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					new RefreshOrAddMesTask().execute();
				}
			});
			// The adapter must exist before the first task runs, since doInBackground reads its
			// cursor.
			listAdapter = new HJBMessageAdapter(this);
			lvist.getRefreshableView().setAdapter(listAdapter);
			new RefreshOrAddMesTask().execute();

		} else {
			finish();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A message with what 1 marks the list as having no more data; other codes are
			// ignored.
			switch (msg.what) {
			case 1:
				lvist.setHasMoreData(false);
				break;
			default:
				break;
			}
		}
	};

	class RefreshOrAddMesTask extends AsyncTask<Void, Void, BaseReturn<List<MessageBean>>> {

		@Override
		protected BaseReturn<List<MessageBean>> doInBackground(Void... params) {
			// Both arguments are sent as strings: the cursor in epoch seconds and a page size of
			// 5.
			return ToolApi.getNotifyMessage(HJBMessageActivity.this,
					String.valueOf(listAdapter.getLastLoadTime()), String.valueOf(HJBMessageAdapter.LOAD_COUNT_PER_TIME));
		}

		@Override
		protected void onPostExecute(BaseReturn<List<MessageBean>> result) {
			Log.i(LOG_TAG, "result:" + result);
			try {
				// On a nonzero code a toast is shown and the refresh spinners are completed.
				if (result.getCode() == 0) {
					// An empty or missing page ends paging and leaves the list and cursor as they
					// are.
					if(result.getResult() == null || result.getResult().isEmpty()){
						lvist.setHasMoreData(false);
					} else{
						listAdapter.getListMsg().addAll(result.getResult());
						// Example: if the page's last message has createTime 1000, the next
						// request asks from 1000.
						listAdapter.setLastLoadTime(result.getResult().get(result.getResult().size() - 1).getCreateTime());
					}
					// When nothing has been loaded at all, the empty-state image replaces the
					// list.
					if(listAdapter.getCount() == 0){
						ivNoRecord.setVisibility(View.VISIBLE);
						lvist.setVisibility(View.INVISIBLE);
					}else{
						lvist.setVisibility(View.VISIBLE);
					}
					lvist.setLastUpdatedLabel(TimeUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
					lvist.onPullDownRefreshComplete();
					lvist.onPullUpRefreshComplete();
					listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(HJBMessageActivity.this, "加载消息失败", Toast.LENGTH_SHORT).show();
					lvist.onPullDownRefreshComplete();
					lvist.onPullUpRefreshComplete();
				}
			} catch (Exception e) {
				// Any exception here, including one caused by a null result, is only printed.
				e.printStackTrace();
			}
		}
	}
}
