/*
 * Builds the home screen: the first onCreateView inflates the layout, wires the header, ad pager
 * and menu grid, and starts four background requests (account info, avatar URL, ads, function
 * menu). Each request posts START_LOAD and then a result message to a Handler on the main looper,
 * which updates the views. An AtomicInteger that starts at THREADS counts finished results and
 * dismisses the shared progress dialog once it reaches zero or below. A static counter lets other
 * code ask for an account reload on a later onResume. The inflated view is kept and reused, so
 * init and the first load run once per fragment instance.
 */
package com.yy.huanjubao.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.yy.huanjubao.adapter.AdViewPagerAdapter;
import com.yy.huanjubao.adapter.MenuGridViewAdapter;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.api.UserApi;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.json.JsonManager;
import com.yy.huanjubao.model.AccountInfo;
import com.yy.huanjubao.model.AdInfo;
import com.yy.huanjubao.model.MenuInfo;
import com.yy.huanjubao.ui.CreditHomeActivity;
import com.yy.huanjubao.ui.EyjbMainActivity;
import com.yy.huanjubao.ui.MainActivity;
import com.yy.huanjubao.ui.PhoneRechargeActivity;
import com.yy.huanjubao.ui.QBRechargeActivity;
import com.yy.huanjubao.ui.ScanPayActive;
import com.yy.huanjubao.ui.SettingActivity;
import com.yy.huanjubao.ui.YBRechargeActivity;
import com.yy.huanjubao.ui.YJActivity;
import com.yy.huanjubao.ui.window.CircleBitmapDisplayer;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.DecimalUtil;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 主页
 */
public class HomeFragment extends BaseFragment {
	/**
	 * Must equal the number of tasks started in load(), four here: the dialog is dismissed only
	 * after this many finish messages.
	 */
	private final static int THREADS = 4;// 同步的线程数量

	private static final int START_LOAD = 1;// 开始加载
	private static final int LOAD_ACCOUNT_FINISH = 2;// 用户信息加载完成
	private static final int LOAD_MENU_FINISH = 3;// 菜单项加载完成
	private static final int LOAD_AD_FINISH = 4;// 广告加载完成
	private static final int LOAD_ICON_FINISH = 5;// 头像加载完成
	private ProgressDialog mProgressDialog;
	private View mView;

	/**
	 * Never reset, so after the first four results it goes negative: a refresh from onResume takes
	 * it from 0 to -1, and the <= 0 checks below still dismiss the dialog.
	 */
	private AtomicInteger atomicInteger = new AtomicInteger(THREADS);

	private Handler handler = null;


	private View vSetting;
	private ImageView ivHead;
	private TextView tvPhoneNum;
	private TextView tvUserName;
	private TextView tvBalance;
	private GridView gv;
	private ViewPager vpPager;
	private CirclePageIndicator cpIndicator;

	private String accountId;
	private String mobile;
	private MenuGridViewAdapter mMenuGridViewAdapter;
	private AdViewPagerAdapter mAdViewPagerAdapter;

	/**
	 * Static, so it is shared by every instance; each notifyUserInfoRefresh call queues one
	 * reload, and onResume uses up one per resume, e.g. two calls give a reload on each of the
	 * next two resumes.
	 */
	public static int refesh = 0;

	public static void notifyUserInfoRefresh() {
		refesh++;
	}

	/** 一元聚宝的头标签 **/
	private View ivEyjbHead;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("正在加载数据..");
		mProgressDialog.setCancelable(true);

		// 获取accountId
		accountId = ((MainActivity)mActivity).getAccountId();

		// Bound to the main looper so the tasks, which run on other threads, can post results
		// while every view update happens on the UI thread.
		handler = new Handler(mActivity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case START_LOAD:// 开始加载
						// All four tasks send START_LOAD, and the isShowing check keeps them to a
						// single dialog.
						if (mProgressDialog != null
								&& !mProgressDialog.isShowing()) {
							mProgressDialog.show();
						}
						break;
					case LOAD_ACCOUNT_FINISH:// 用户信息加载完成
						Log.i("HomeFragment", "oncall");
						// The finally block counts this result even when parsing or a view update
						// throws, so the dialog can still be dismissed.
						try {
							if (msg.obj != null
									&& msg.obj instanceof ResponseResult) {
								ResponseResult responseResult = (ResponseResult) msg.obj;
								if (responseResult.getResultCode() == 0) {
									String json = responseResult.getJsonData();
									AccountInfo accountInfo = JsonManager
											.parseAccountInfo(json);
									
									// The header badge is only ever made visible here; a later
									// reload with another status does not hide it.
									if ("1".equals(accountInfo.duobaoWdStatus)) {
										ivEyjbHead.setVisibility(View.VISIBLE);
									}
									
									// Kept in a field and handed to MainActivity; the settings
									// click later passes it on as the "mobile" extra.
									mobile = new String(accountInfo.phoneNum);
									((MainActivity)mActivity).setMobile(mobile);

									tvPhoneNum.setText(accountInfo.phoneNum);
									// The display name is passed through changeLengthDisplay with
									// 8 before it is shown.
									tvUserName
											.setText(HJBStringUtils
													.changeLengthDisplay(
															accountInfo
																	.getDisplayName(),
															8));
									// The balance string goes into a BigDecimal before formatting;
									// a value that cannot be parsed throws, and the finally block
									// still counts the message.
									tvBalance
											.setText(DecimalUtil
													.getFMTAmount(new BigDecimal(
															accountInfo.balance)));
								} else {
									Toast.makeText(mActivity, "帐户信息获取失败",
											Toast.LENGTH_SHORT).show();
								}
							}
						} finally {
							// Uses <= 0 rather than == 0 so that refresh results arriving after
							// the counter has run out still close the dialog.
							if (atomicInteger.decrementAndGet() <= 0) {
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							}
						}
						break;
					case LOAD_MENU_FINISH:// 菜单项加载完成
						try {
							// The unchecked cast holds because MenuTask always sends an
							// ArrayList<MenuInfo>.
							ArrayList<MenuInfo> result = (ArrayList<MenuInfo>) msg.obj;

							mMenuGridViewAdapter.setList(result);
							mMenuGridViewAdapter.notifyDataSetChanged();
						} finally {
							if (atomicInteger.decrementAndGet() <= 0) {
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							}
						}
						break;

					case LOAD_AD_FINISH:// 广告加载完成
						try {
							ArrayList<AdInfo> result = (ArrayList<AdInfo>) msg.obj;
							mAdViewPagerAdapter.setList(result);
							mAdViewPagerAdapter.notifyDataSetChanged();
							// The indicator is notified too, so its dot count follows the new page
							// count.
							cpIndicator.notifyDataSetChanged();
						} finally {
							if (atomicInteger.decrementAndGet() <= 0) {
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							}
						}

						break;

					case LOAD_ICON_FINISH:// 头像加载完成
						try {
							// A null avatar URL leaves the default image in place, but the message
							// still counts toward dismissing the dialog.
							if (msg.obj != null) {
								String headUrl = (String) msg.obj;

								// The avatar is cached in memory and on disk and drawn through
								// CircleBitmapDisplayer.
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.cacheInMemory(true).cacheOnDisk(true)
										.displayer(new CircleBitmapDisplayer())
										.build();
								ImageLoader.getInstance().displayImage(headUrl,
										ivHead, options);
							}

						} finally {
							if (atomicInteger.decrementAndGet() <= 0) {
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							}
						}
						break;
				}//end switch
			}
		};

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the same view is returned, first detached from its old parent, because a
		// View can have only one parent and adding it again would throw.
		if (mView!=null) {
			ViewGroup parent = (ViewGroup)mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
			return mView;
		} else {
			mView = inflater.inflate(R.layout.f_home, null);
			init();
			return mView;
		}
	}
	
	private void init() {
		// The host activity must be a FragmentActivity, because the ad adapter needs its support
		// fragment manager.
		FragmentActivity activity = (FragmentActivity) mActivity;
		// title
		vSetting = mView.findViewById(R.id.tvSetting);
		
		// header
		ivHead = (ImageView) mView.findViewById(R.id.ivHead);
		ivEyjbHead = mView.findViewById(R.id.ivEyjbHead);
		tvPhoneNum = (TextView) mView.findViewById(R.id.tvPhoneNum);
		tvUserName = (TextView) mView.findViewById(R.id.tvUserName);
		tvBalance = (TextView) mView.findViewById(R.id.tvBalance);
		// body
		gv = (GridView) mView.findViewById(R.id.gv);

		// 广播滚动条
		vpPager = (ViewPager) mView.findViewById(R.id.vpPager);
		cpIndicator = (CirclePageIndicator) mView.findViewById(R.id.cpIndicator);
		cpIndicator.setFillColor(getResources().getColor(
				android.R.color.holo_red_light));

		mAdViewPagerAdapter = new AdViewPagerAdapter(
				activity.getSupportFragmentManager());
		vpPager.setAdapter(mAdViewPagerAdapter);
		
		// Attached after the pager has an adapter, because CirclePageIndicator rejects a ViewPager
		// that has none.
		cpIndicator.setViewPager(vpPager);

		
		mMenuGridViewAdapter = new MenuGridViewAdapter(mActivity);
		gv.setAdapter(mMenuGridViewAdapter);
		
		vSetting.setOnClickListener(new ViewOnClickListener());

		// Called last, because the handler writes to the views and adapters assigned above as soon
		// as results arrive.
		load();

	}

	/**
	 * 启动扩展的线程进行请求
	 */
	private void load() {
		UserInfoTask userInfoTask = new UserInfoTask();
		IconTask iconTask = new IconTask();
		AdTask adTask = new AdTask();
		MenuTask menuTask = new MenuTask();

		// 执行线程
		CallAPIThread.excuteNewThread(userInfoTask, mActivity);
		CallAPIThread.excuteNewThread(iconTask, mActivity);
		CallAPIThread.excuteNewThread(adTask, mActivity);
		CallAPIThread.excuteNewThread(menuTask, mActivity);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CallAPIThread.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 有待处理的刷新请求时重新加载用户信息
		if (refesh > 0) {
			refesh--;
			UserInfoTask userInfoTask = new UserInfoTask();
			CallAPIThread.excuteNewThread(userInfoTask, mActivity);
		}
	}

	/**
	 * 单击事件监听器
	 */
	class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvSetting:
				Intent i = new Intent(mActivity, SettingActivity.class);
				// SettingActivity gets a static reference to the host activity before it starts,
				// along with the account id, phone number and the loginUser held by the base
				// fragment.
				SettingActivity.setmActivity(mActivity);
				Bundle bundle = new Bundle();
				bundle.putSerializable("loginUser", loginUser);
				Log.i("HomeFragment", "tvSetting phoneNum:" + mobile);
				i.putExtra("accountId", accountId);
				i.putExtra("mobile", mobile);
				i.putExtras(bundle);
				startActivity(i);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 根据返回的功能编码构建菜单项列表
	 */
	class MenuTask implements Runnable {

		@Override
		public void run() {
			// The server returns a string of function codes; each known code found in it adds one
			// menu entry.
			handler.sendEmptyMessage(START_LOAD);
			ResponseResult responseResultObj = UserApi.queryfunc(mActivity,accountId);
			String funcStr = responseResultObj.getJsonData();
			
			ArrayList<MenuInfo> result = new ArrayList<MenuInfo>();
			//功能编码：01=Y币充值 02=Q币充值 03=话费充值 04=盛大充值(未开) 05=先玩后付 07=贝富商城
			//08=YY佣金 09=扫码支付 10=一元聚宝
			if (HJBStringUtils.isBlank(funcStr)) {
				funcStr="";
			}
			if (funcStr.indexOf("01")!=-1) {				
				result.add(getYBView());
			}
			if (funcStr.indexOf("02")!=-1) {			
				result.add(getQBView());
			}
			if (funcStr.indexOf("03")!=-1) {				
				result.add(getTelephoneFeeView());
			}
			if (funcStr.indexOf("04")!=-1) {				
			}
			if (funcStr.indexOf("05")!=-1) {				
			    result.add(getCreditView());
			}
			if (funcStr.indexOf("07")!=-1) {			
				 result.add(getShopView());
			}
			if (funcStr.indexOf("08")!=-1) {		
				result.add(getYJView());
			}
			if (funcStr.indexOf("10")!=-1) {			
				result.add(getEyjbView());
			}
			if (funcStr.indexOf("09")!=-1) {
				result.add(getScanBarView());
			}
			
			Message msg = new Message();
			msg.what = LOAD_MENU_FINISH;
			msg.obj = result;
			handler.sendMessage(msg);
		}

		private MenuInfo getYBView() {
			MenuInfo menuInfo = new MenuInfo();
			menuInfo.funcId = "01";
			menuInfo.name = "Y币充值";
			menuInfo.iconResource = R.drawable.ycoin;
			menuInfo.activityClass = YBRechargeActivity.class;
			return menuInfo;
		}

		private MenuInfo getEyjbView() {
			MenuInfo menuInfo = new MenuInfo();
			menuInfo.funcId = "10";
			menuInfo.name = "一元聚宝";
			menuInfo.iconResource = R.drawable.eyjb;
			menuInfo.activityClass = EyjbMainActivity.class;
			return menuInfo;
		}

		private MenuInfo getQBView() {
			MenuInfo menuInfo = new MenuInfo();
			menuInfo.funcId = "02";
			menuInfo.name = "Q币充值";
			menuInfo.activityClass = QBRechargeActivity.class;
			menuInfo.iconResource = R.drawable.qcoin;
			return menuInfo;
		}

		private MenuInfo getSDView() {
			MenuInfo menuInfo = new MenuInfo();
			menuInfo.funcId = "04";
			menuInfo.name = "盛大充值";
			menuInfo.iconResource = R.drawable.shengdacoupons;
			return menuInfo;
		}

		// 话费充值
		private MenuInfo getTelephoneFeeView() {
			MenuInfo menuInfo = new MenuInfo();
			menuInfo.funcId = "03";
			menuInfo.name = "话费充值";
			menuInfo.activityClass = PhoneRechargeActivity.class;
			menuInfo.iconResource = R.drawable.telephonefee;
			return menuInfo;
		}
		
		// 先玩后付
		private MenuInfo getCreditView() {
			MenuInfo menuInfo = new MenuInfo();
			menuInfo.funcId = "05";
			menuInfo.name = "先玩后付";
			menuInfo.activityClass = CreditHomeActivity.class;
			menuInfo.iconResource = R.drawable.credit;
			return menuInfo;
		}

		// 贝富商城
		private MenuInfo getShopView() {
			MenuInfo menuInfo = new MenuInfo();
			menuInfo.funcId = "07";
			// This entry opens a web page through jumpUrl with isWebView set, instead of starting
			// an activity.
			menuInfo.isWebView = true;
			menuInfo.name = "贝富商城";
			menuInfo.jumpUrl = "http://wap.shop.example/";
			menuInfo.iconResource = R.drawable.shopcoin;
			return menuInfo;
		}

		// YY佣金
		private MenuInfo getYJView() {
			MenuInfo menuInfo = new MenuInfo();
			menuInfo.funcId = "08";
			menuInfo.name = "YY佣金";
			menuInfo.activityClass = YJActivity.class;
			menuInfo.iconResource = R.drawable.yjicon;
			return menuInfo;
		}

		// 扫码支付
		private MenuInfo getScanBarView() {
			MenuInfo menuInfo = new MenuInfo();
			menuInfo.funcId = "09";
			menuInfo.name = "扫码支付";
			menuInfo.iconResource = R.drawable.scan_bar;
			menuInfo.activityClass = ScanPayActive.class;
			return menuInfo;
		}
	}

	/**
	 * 发送请求获取广告
	 */
	class AdTask implements Runnable {

		@Override
		public void run() {
			handler.sendEmptyMessage(START_LOAD);
			// Each map in the response becomes one AdInfo, using its "imgUrl" and "url" keys, in
			// the order the server returns them.
			ResponseResult resultResponse = UserApi.queryad(mActivity, accountId);
			String adResponseStr = resultResponse.getJsonData();
			List<Map<String, String>> listAdData = InterfaceUtils
					.getResponseResultToList(adResponseStr);

			ArrayList<AdInfo> result = new ArrayList<AdInfo>();
			for (Map<String, String> adData : listAdData) {
				AdInfo adInfo = new AdInfo();
				adInfo.picPath = adData.get("imgUrl");
				adInfo.url = adData.get("url");
				result.add(adInfo);
			}

			Message msg = new Message();
			msg.what = LOAD_AD_FINISH;
			msg.obj = result;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 获取图标的网络地址
	 */
	class IconTask implements Runnable {
		@Override
		public void run() {
		handler.sendEmptyMessage(START_LOAD);
		// Returns the URL string itself, which may be null; the handler checks for that.
		String headUrl = UserApi.queryicon(mActivity, accountId);

		Message msg = new Message();
		msg.what = LOAD_ICON_FINISH;
		msg.obj = headUrl;
		handler.sendMessage(msg);
		}

	}

	/**
	 * 加载用户信息
	 */
	class UserInfoTask implements Runnable {
		@Override
		public void run() {
			handler.sendEmptyMessage(START_LOAD);
			// The raw result is sent as it is; checking the result code and parsing the JSON
			// happen in the handler on the UI thread.
			ResponseResult responseResult = UserApi.queryuser(mActivity, accountId);

			Message msg = new Message();
			msg.what = LOAD_ACCOUNT_FINISH;
			msg.obj = responseResult;
			handler.sendMessage(msg);
		}
	}
}
