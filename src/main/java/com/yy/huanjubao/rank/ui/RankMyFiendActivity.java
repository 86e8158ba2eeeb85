/*
 * Shows the user's friends in groups under titles sent by the server, plus the user's own entry in
 * a header. On create, an empty FriendGroupAdapter is attached to the ExpandableListView and
 * FriendRankTask starts. FriendRankTask shows a blocking progress dialog and calls
 * RankApi.queryFriendRank off the UI thread. On success it turns the JSON map of title to user
 * list into YYFriend groups. The group titled 自己 fills the header instead of the list, and an
 * empty-state view appears when no other group remains.
 */
package com.yy.huanjubao.rank.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.rank.adapter.FriendGroupAdapter;
import com.yy.huanjubao.rank.api.RankApi;
import com.yy.huanjubao.rank.model.YYFriend;
import com.yy.huanjubao.util.JsonGenerator;
import com.yy.huanjubao.util.ShowMessageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RankMyFiendActivity extends BaseFragmentActivity {
	
	private ExpandableListView lvFriend;
	private View rlNoFriends;
	private ImageView ivMyself;
	private TextView tvMyself;
	private View btnBack;
	private FriendGroupAdapter friendGroupAdapter;
	private static final String TAG = "RankMyFiendActivity";
	private FriendRankTask friendRankTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_rank_friend);
		init();
	}
	
	/**
	 * cancel(false) lets a running request finish but replaces onPostExecute with onCancelled, so
	 * a destroyed activity's views are not touched. The dialog is therefore closed here, since
	 * nothing else will close it.
	 */
	@Override
	protected void onDestroy() {
		if(friendRankTask != null){
			friendRankTask.cancel(false);
			if(friendRankTask.pd != null && friendRankTask.pd.isShowing()){
				friendRankTask.pd.dismiss();
			}
		}
		super.onDestroy();
	}
	
	private void init(){
		btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new ViewOnClickListener());
		
		// Starts with empty lists so the list view has an adapter before any data arrives.
		friendGroupAdapter = new FriendGroupAdapter(new ArrayList<List<YYFriend>>(), RankMyFiendActivity.this, new ArrayList<String>());
		lvFriend = (ExpandableListView)findViewById(R.id.lvFriend);
		lvFriend.setAdapter(friendGroupAdapter);
		
		ivMyself = (ImageView)findViewById(R.id.ivMyself);
		tvMyself = (TextView)findViewById(R.id.tvMyself);		
		rlNoFriends = findViewById(R.id.rlNoFriends);
		friendRankTask = new FriendRankTask();
		friendRankTask.execute();
	}
	

	
	class FriendRankTask extends AsyncTask<Void, Void, ResponseResult>{

		/**
		 * Private, yet onDestroy can read it because Java lets an outer class access an inner
		 * class's private members.
		 */
		private ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(RankMyFiendActivity.this);
			pd.setMessage("正在获取好友信息..");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected ResponseResult doInBackground(Void... params) {
			ResponseResult result = RankApi.queryFriendRank(RankMyFiendActivity.this);
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ResponseResult result) {
			if(pd != null && pd.isShowing()){
				pd.dismiss();
			}
			// Any nonzero result code is reported through ShowMessageUtil; only code 0 is parsed.
			if(result.getResultCode() != 0){
				ShowMessageUtil.showMessage(RankMyFiendActivity.this, result);
			}else{
				Log.i(TAG, "result "+result);
				try {
					Map<String, Object> data = (Map<String, Object>) JsonGenerator.toMap(result.getJsonData());
					List<String> titles = new ArrayList<String>();
					List<List<YYFriend>> friends = new ArrayList<List<YYFriend>>();
					// Each key is a group title and each value a list of user maps; groups are
					// added in the iteration order of the returned map.
					for(Object title:data.keySet()){
						List<Object> users = (List<Object>) data.get(title);
						List<YYFriend> friendGroup = new ArrayList<YYFriend>();
						for(Object user :users){
							YYFriend yyFriend = new YYFriend();
							yyFriend.setLogo((String) ((Map<String, Object>)user).get("hdlogo"));
							yyFriend.setNick((String) ((Map<String, Object>)user).get("nick"));
							yyFriend.setPassport((String) ((Map<String, Object>)user).get("passport"));
							yyFriend.setUid((String) ((Map<String, Object>)user).get("uid"));
							yyFriend.setLogoIndex((String) ((Map<String, Object>)user).get("logoIndex"));
							yyFriend.setYyno((String) ((Map<String, Object>)user).get("yyno"));
							friendGroup.add(yyFriend);
						}
						// The title match ignores case. The first user of this group fills the
						// header as nick ( yyno ) with a 90 corner radius; if the group is empty,
						// a message is shown instead.
						if (title.toString().equalsIgnoreCase("自己")){
							if(friendGroup.size()>0){
								YYFriend myself = friendGroup.get(0);
								DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.morentouxiang)
								.showImageOnFail(R.drawable.morentouxiang)
								.showImageForEmptyUri(R.drawable.morentouxiang).cacheInMemory(true)
								.cacheOnDisk(true).considerExifParams(true)
								.displayer(new RoundedBitmapDisplayer(90)).build();
								ImageLoader.getInstance().displayImage(myself.getLogo(), ivMyself, options);
								tvMyself.setText(myself.getNick()+" ( "+myself.getYyno()+" ) ");
							}else{
								ShowMessageUtil.showMessage(RankMyFiendActivity.this, "加载个人信息失败");
							}
						}else{
							titles.add(title.toString());
							friends.add(friendGroup);
						}
					}
					// Only the non-self groups count, so a response holding just the self group
					// still shows rlNoFriends.
					if(friends.size()>0){
						rlNoFriends.setVisibility(View.GONE);
					}else{
						rlNoFriends.setVisibility(View.VISIBLE);
					}
					// Titles and groups are replaced together before the refresh, keeping them
					// aligned by index.
					friendGroupAdapter.setFriends(friends);
					friendGroupAdapter.setTitle(titles);
					friendGroupAdapter.notifyDataSetChanged();
				} catch (IOException e) {
					Log.e(TAG, e.getLocalizedMessage());
					ShowMessageUtil.showMessage(RankMyFiendActivity.this, "数据加载失败");
				}
			}
		}
		
	}
	
	class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				RankMyFiendActivity.this.finish();
				break;
			}
		}

	}
}
