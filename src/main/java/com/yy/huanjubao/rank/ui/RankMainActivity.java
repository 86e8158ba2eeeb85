/*
 * Hosts the ranking screen: a ViewPager with three RankListFragment pages, each given a rank-type
 * code in its arguments, a tab strip bound to that pager, the signed-in user's nickname and
 * avatar, and an ad container filled on create. One click listener routes the header views. Back
 * closes the screen, friend opens RankMyFiendActivity, and both the search dialog and the my-rank
 * label end in onSearch. onSearch posts a message so the handler hides the soft keyboard, then
 * runs SearchTask. SearchTask blocks with a progress dialog while RankApi.search runs off the UI
 * thread, then shows the rank dialog or a toast.
 */
package com.yy.huanjubao.rank.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.viewpagerindicator.LineTabIndicator;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.advertisement.AdExecutor;
import com.yy.huanjubao.rank.adapter.RankFragmentAdapter;
import com.yy.huanjubao.rank.api.RankApi;
import com.yy.huanjubao.rank.model.RankSingleInfo;
import com.yy.huanjubao.user.api.UserApi;

import java.util.ArrayList;
import java.util.List;

public class RankMainActivity extends BaseFragmentActivity {

	/**
	 * Rank-type codes stored under the key RankType in each RankListFragment's arguments; the
	 * pager holds them in the order day, week, month.
	 */
	public static final String RANK_DATE = "D";
	public static final String RANK_WEEK = "W";
	public static final String RANK_MONTH = "M";
	
	private ViewPager mViewPager;
	private RankFragmentAdapter mViewPagerAdapter;
	
	private View btnBack;
	private View btnSearch;
	private View btnFriend;
	private View tvMyRank;
	private TextView tvName;
	private ImageView ivHead;
	
	private LineTabIndicator lineTabIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_rank_main);
		// init must follow setContentView because it looks up views in that layout; the avatar
		// task starts afterwards, so ivHead is already assigned when its onPostExecute runs.
		init();
		new UserIconTask().execute();
		
		AdExecutor adExecutor = new AdExecutor("yyband", this, (ViewGroup) findViewById(R.id.vAdContainer), null);
		adExecutor.requestAd();
	}
	
	private void init(){
		
		btnBack = findViewById(R.id.btnBack);
		tvMyRank = findViewById(R.id.tvMyRank);
		btnFriend = findViewById(R.id.btnFriend);
		btnSearch = findViewById(R.id.btnSearch);
		ivHead = (ImageView)findViewById(R.id.ivHead);
		tvName = (TextView)findViewById(R.id.tvName);
		tvName.setText(mHuanJuBaoApp.getLoginUser().getYynick());
		
		mViewPager = (ViewPager)findViewById(R.id.vpContent);
		lineTabIndicator = (LineTabIndicator)findViewById(R.id.lineTabIndicator);
		lineTabIndicator.setTabTextSize(14);
		lineTabIndicator.setIndicatorColor(Color.rgb(255, 212, 161));
		lineTabIndicator.setTextSelectedColor(Color.rgb(255, 212, 161));
		lineTabIndicator.setTextUnselectColor(0xFFFFFFFF);
		
		// Fragments and tab titles are paired by index, so both lists must keep the same length
		// and order: 0 is daily, 1 weekly, 2 monthly.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(this.newRankListFragment(RANK_DATE));
		fragments.add(this.newRankListFragment(RANK_WEEK));
		fragments.add(this.newRankListFragment(RANK_MONTH));
		
		List<String> tabTitles = new ArrayList<String>();
		tabTitles.add("今日排行");
		tabTitles.add("本周排行");
		tabTitles.add("本月排行");
		
		mViewPagerAdapter = new RankFragmentAdapter(getSupportFragmentManager(), fragments,tabTitles);
		mViewPager.setAdapter(mViewPagerAdapter);
		lineTabIndicator.setViewPager(mViewPager);
		
		btnBack.setOnClickListener(new ViewOnClickListener());
		tvMyRank.setOnClickListener(new ViewOnClickListener());
		btnFriend.setOnClickListener(new ViewOnClickListener());
		btnSearch.setOnClickListener(new ViewOnClickListener());
		
		Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.anim_rank_self);
		tvMyRank.startAnimation(myAnim);
	}
	
	/**
	 * Passes the rank type through arguments rather than a constructor parameter, because the
	 * framework keeps arguments when it re-creates a fragment.
	 */
	private RankListFragment newRankListFragment(String rankType){
		RankListFragment f = new RankListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("RankType", rankType);
		f.setArguments(bundle);
		return f;
	}	
	
	/**
	 * Message 1 is handled later on the main thread by hideSoftInput; the task then receives the
	 * YY number with a null uid.
	 */
	public void onSearch(String yyNo) {
		mHanlder.sendEmptyMessage(1);
		new SearchTask(yyNo,null,this).execute();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Looks up the logged-in account's avatar URL off the UI thread, then hands it to ImageLoader.
	 * The default avatar shows while loading, on failure and for an empty or null URL, and the
	 * image is drawn with a 180 corner radius and cached in memory and on disk.
	 */
	class UserIconTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String iconUrl = UserApi.queryicon(RankMainActivity.this, mHuanJuBaoApp.getLoginUser()
					.getAccountId());
			return iconUrl;
		}

		@Override
		protected void onPostExecute(String headIcon) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.morentouxiang)
					.showImageOnFail(R.drawable.morentouxiang)
					.showImageForEmptyUri(R.drawable.morentouxiang).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(180)).build();
			ImageLoader.getInstance().displayImage(headIcon, ivHead, options);
		}
	}

	/**
	 * Static, so it keeps no implicit reference to RankMainActivity. The given Activity serves as
	 * context for the dialog, the API call, toasts and RankInfoDialog. Each instance can run once.
	 */
	public static class SearchTask extends AsyncTask<Void, Void, RankSingleInfo> {
		private String yyno;
		private String uid;
		private Activity activity;
		private ProgressDialog pd;

		public SearchTask(String yyno,String uid,Activity activity) {
			this.yyno = yyno;
			this.uid = uid;
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Built in onPreExecute, so it is created and shown on the UI thread before
			// doInBackground starts; it cannot be cancelled, so the user waits for the result.
			pd = new ProgressDialog(activity);
			pd.setMessage("正在查询..");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected RankSingleInfo doInBackground(Void... params) {
			ResponseResult responseResult = RankApi.search(activity, yyno, uid);
			RankSingleInfo info = RankSingleInfo.from(responseResult);
			return info;
		}

		/**
		 * Three outcomes are possible. A successful lookup of an existing user opens
		 * RankInfoDialog, a successful lookup with no such user shows a not-found toast, and a
		 * failed lookup shows a toast ending in the server message. The finally block closes the
		 * progress dialog even if any of this throws.
		 */
		@Override
		protected void onPostExecute(RankSingleInfo result) {
				try
				{
				if (result.isSuccess()) {
					boolean existYYUser = result.isExistYYUser();
					if (existYYUser) {
						RankInfoDialog.show(activity,result);
					} else {
						Toast.makeText(activity, "不存在您输入的YY的排名信息", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity,
							"查询榜单信息失败:" + result.getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
			
				} finally {
					if (pd != null && pd.isShowing())
						pd.dismiss();
				}
			
		}

	}
	
	/**
	 * One listener class serves all four header views and dispatches on view id; any other id is
	 * ignored.
	 */
	class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				RankMainActivity.this.finish();
				break;
			case R.id.btnSearch:
				reportTimesEvent("RankButtonEvent_Search");
				RankSearchDialog.show(RankMainActivity.this,new RankSearchDialog.RankSearchListener() {					
					@Override
					public void onSearch(String keyword) {
						RankMainActivity.this.onSearch(keyword);
					}
				});
				break;
			case R.id.btnFriend:
				reportTimesEvent("RankButtonEvent_MyFriend");
				Intent i = new Intent(RankMainActivity.this,RankMyFiendActivity.class);
				startActivity(i);
				break;
			case R.id.tvMyRank:
				reportTimesEvent("RankButtonEvent_MyRank");
				String yyNo = mHuanJuBaoApp.getLoginUser().getYyNo();
				RankMainActivity.this.onSearch(yyNo);
				break;
			}
		}
		
	}	
	
	/**
	 * Created on the main thread, so its messages run there. Only what == 1 is handled.
	 */
	private Handler mHanlder  = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				hideSoftInput();
				break;
			}
			}
		};
	};

	/**
	 * getCurrentFocus() returns null when no view has focus; that exception, like any other here,
	 * is swallowed, so keyboard handling never stops a search.
	 */
	private void hideSoftInput() {
		try {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Throwable e) {

		}
	}
	
	@SuppressWarnings("unused")
	private void showSoftInput() {
		try {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Throwable e) {

		}
	}
	
	/**
	 * Counts an event under the user's YY uid parsed as a long. If parsing or the SDK throws, the
	 * trace is printed and click handling continues.
	 */
	private void reportTimesEvent(String eid){
		try {
			HiidoSDK.instance().reportTimesEvent(Long.parseLong(mHuanJuBaoApp.getLoginUser().getYyUid()), eid);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
