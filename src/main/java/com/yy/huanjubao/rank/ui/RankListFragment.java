/*
 * Loads one rank list and shows it in a ListView. onCreateView picks the rank type, creates an
 * empty adapter and starts loadRank. loadRank queries RankApi on the shared IO thread and turns
 * each returned row into a RankItem. It then passes the finished list to the main thread through
 * UiThreadExecutor. The adapter is only changed on the main thread, and only while the fragment is
 * still alive.
 */
package com.yy.huanjubao.rank.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.rank.adapter.RankListAdapter;
import com.yy.huanjubao.rank.api.RankApi;
import com.yy.huanjubao.rank.model.RankListInfo;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一页排行榜（参数 "RankType"：D 日、W 周、M 月），由 RankApi.queryRank 取数据。
 * 数据是按名次排好的数组，每行 index（名次）、nick、hdlogo（头像）、uid。
 */
public class RankListFragment extends BaseFragment {

	private ListView lvRank;
	private RankListAdapter adapter;
	private String rankType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// With no arguments the type falls back to RankMainActivity.RANK_DATE. With arguments but
		// no "RankType" key, getString gives null and that null is passed on to queryRank.
		rankType = getArguments() == null ? RankMainActivity.RANK_DATE : getArguments().getString("RankType");
		View view = inflater.inflate(R.layout.rank_list_fragment, null);
		lvRank = (ListView) view.findViewById(R.id.lvRank);
		// Starts with no list; rows arrive later through setList once the query returns.
		adapter = new RankListAdapter(mActivity, null);
		lvRank.setAdapter(adapter);
		loadRank();
		return view;
	}

	private void loadRank() {
		// Read on the calling thread before the task starts, so the background code only captures
		// this string.
		final String yyuid = mHuanJuBaoApp.getLoginUser().getYyUid();
		HJBUtils.getIoThread().execute(new Runnable() {
			@Override
			public void run() {
				final ResponseResult result = RankApi.queryRank(mActivity, rankType);
				final ArrayList<RankListInfo.RankItem> items = new ArrayList<RankListInfo.RankItem>();
				if (result.getResultCode() == 0) {
					List<Map<String, String>> rows = InterfaceUtils.getResponseResultToList(result.getJsonData());
					for (Map<String, String> row : rows) {
						RankListInfo.RankItem item = new RankListInfo.RankItem();
						item.index = row.get("index");
						item.nikeName = row.get("nick");
						item.headUrl = row.get("hdlogo");
						// Marks the current user's own row; a null login uid marks no row at all.
						item.myself = yyuid != null && yyuid.equals(row.get("uid"));
						items.add(item);
					}
				}
				UiThreadExecutor.runTask(new Runnable() {
					@Override
					public void run() {
						// The answer can arrive after the fragment is gone; returning here keeps
						// showMessage and the adapter from being used then.
						if (isFragmentDestroyed()) {
							return;
						}
						// On failure items stays empty, so after the message the adapter is still
						// set to an empty list, clearing rows from before.
						if (result.getResultCode() != 0) {
							showMessage("加载榜单失败:" + result.getMsg());
						}
						adapter.setList(items);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}
}
