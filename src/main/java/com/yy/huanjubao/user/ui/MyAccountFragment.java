/*
 * Shows the logged-in user's account page: nickname, phone, ID number, real-name status, avatar, a
 * header mark and a grid of entries that open other activities. Each onResume starts an
 * AccountTask thread that queries the account info and, while no account render has succeeded, the
 * avatar URL. Results reach the UI thread as Messages on mHanlder, which fills the views, the
 * shared userInfoBean and the grid. EventBus subscriptions, registered in onCreateView and dropped
 * in onDestroyView, toggle the header mark and flag that the next account refresh should show a
 * real-name result dialog. The inflated view is cached and reused when the view is recreated.
 */
package com.yy.huanjubao.user.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.hjbview.widget.ZAlertDialog;
import com.yy.huanjubao.event.eyjb.EventEyjbGod;
import com.yy.huanjubao.event.zmxy.EventZmxy;
import com.yy.huanjubao.setting.ui.SettingActivity;
import com.yy.huanjubao.user.adapter.AccountGridItemAdapter;
import com.yy.huanjubao.user.api.UserApi;
import com.yy.huanjubao.user.model.AccountGridItemInfo;
import com.yy.huanjubao.user.model.UserAccountInfo;
import com.yy.huanjubao.user.model.UserInfoBean;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.ImageUtils;
import com.yy.huanjubao.util.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyAccountFragment extends BaseFragment {
	
	private View mView;
	/**
	 * Message codes for mHanlder; AccountTask sets them as what, and a message left at what 0
	 * falls to the default branch and is ignored.
	 */
	private static final int LOAD_USER_ACCOUNT_INFO = 2;
	private static final int LOAD_HEAD_URL = 3;
	
    private GridView gv;
    private AccountGridItemAdapter mGvAdapter;

	private TextView tvName;
	private TextView tvPhone;
	private TextView tvIdCard;
	private ImageView ivHead;
	private TextView vIsAuthed;
	private View vRealNameNotice;
	private ImageView eyjbHeaderV;
	private View vUserInfoContainer;

	private View tvSetting;

	/**
	 * Set by onZmxy and consumed by the next successful LOAD_USER_ACCOUNT_INFO, which shows the
	 * dialog once and clears it; a failed load leaves it set for the following one.
	 */
	private boolean needZmxyResultDialog = false;
	/**
	 * Becomes true only after the first successful account render; after that, load failures no
	 * longer toast and the avatar is not requested again.
	 */
	private boolean isInited = false;

	/**
	 * Filled on the worker thread by AccountTask (and on the UI thread for the real-name flag),
	 * then handed to UserInfoActivity, so it carries whatever the latest load set.
	 */
	UserInfoBean userInfoBean = new UserInfoBean();
	/**
	 * Goes true once a query reports success, even if parsing then fails; later refreshes then run
	 * without the progress indicator.
	 */
	boolean hasLoaded = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Runs on every view creation and is paired with the unregister in onDestroyView.
		EventBus.getDefault().register(this);

		if (mView != null) {

			// The cached view may still be attached to the previous container, and Android refuses
			// to add a view that already has a parent, so it is detached before being returned.
			if (mView.getParent() != null
					&& mView.getParent() instanceof ViewGroup) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}

		} else {

			mView = inflater.inflate(R.layout.f_myaccount, null);
			
			// Runs only on first inflation, so the adapter and listeners are set once and survive
			// view recreation.
			init();
		}
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("MyAccountFragment", "onResume");
		// Reloads on every resume, so returning from the info editor, settings or the real-name
		// screen shows fresh data.
		new AccountTask().start();
	}

	private void init() {
		
		tvSetting = mView.findViewById(R.id.tvSetting);
		tvName = (TextView) mView.findViewById(R.id.tvName);
		tvPhone = (TextView) mView.findViewById(R.id.tvPhone);
		tvIdCard = (TextView) mView.findViewById(R.id.tvIdCard);
		ivHead = (ImageView) mView.findViewById(R.id.ivHead);
		eyjbHeaderV = (ImageView) mView.findViewById(R.id.eyjbHeaderV);
		vIsAuthed = (TextView) mView.findViewById(R.id.vIsAuthed);
		vRealNameNotice = mView.findViewById(R.id.vRealNameNotice);
		vUserInfoContainer = mView.findViewById(R.id.vUserInfoContainer);
		
		gv = (GridView) mView.findViewById(R.id.gv);
		// The grid starts with the list from initZeroList until account data replaces it in the
		// handler.
		mGvAdapter = new AccountGridItemAdapter(mActivity, AccountGridItemInfo.initZeroList());
		gv.setAdapter(mGvAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AccountGridItemInfo item = (AccountGridItemInfo) mGvAdapter.getItem(position);
				// Entries flagged isNoneItem open nothing; others start their forwardActivity with
				// an empty extras bundle.
				if(!item.isNoneItem){
					Intent intent = new Intent(mActivity, item.forwardActivity);
					Bundle bundle = new Bundle();
					
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		vUserInfoContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 跳转到个人信息编辑界面
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				intent.putExtra("UserInfoBean", userInfoBean);
				startActivity(intent);
			}
		});

		vRealNameNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 跳转去实名认证
				Intent i = new Intent(getActivity(), ZMXYActivity.class);
				startActivity(i);
			}
		});

		tvSetting.setOnClickListener(new ViewOnClickListener());

	}

	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_USER_ACCOUNT_INFO:
				UserAccountInfo user = (UserAccountInfo) msg.obj;
				// obj is null when UserAccountInfo.from threw after what was already set; if
				// queryAccountInfo itself throws, what stays 0 and this branch is never reached.
				if(user == null || !user.isSuccess()){
					if(!isInited){
						// 加载失败
						Toast.makeText(mActivity, "获取帐号信息失败", 0).show();
					}
					return;
				}
				
				tvPhone.setText( HJBStringUtils.isBlank(user.phone()) ? "未绑定手机":user.phone());
				// The phone goes to the login user and to preferences under "mobile", with null
				// stored as an empty string.
				mHuanJuBaoApp.getLoginUser().setMobile(user.phone());
				// 保存
				SharedPreferencesUtil.put(mActivity, "mobile", user.phone()==null?"":user.phone());

				tvName.setText(user.nickName);
				
				// 实名认证显示
				if(user.getZmxyIdCert() == 1){
					vRealNameNotice.setVisibility(View.GONE);
					vIsAuthed.setText("已实名");
					Drawable drawable= mActivity.getResources().getDrawable(R.drawable.authorized_icon);
                    // Compound drawables are not drawn without explicit bounds; using the minimum
                    // size draws the icon at its natural size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					vIsAuthed.setCompoundDrawables(drawable,null,null,null);
					userInfoBean.setAuthenticatedRealName(true);
					// 如果已实名认证，使用芝麻信用提供的身份证号码
					tvIdCard.setText(user.getZmxyIdNo());
				}else{
					vRealNameNotice.setVisibility(View.VISIBLE);
					vIsAuthed.setText("未实名认证");
					Drawable drawable= mActivity.getResources().getDrawable(R.drawable.unauthorized_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					vIsAuthed.setCompoundDrawables(drawable,null,null,null);
					userInfoBean.setAuthenticatedRealName(false);

					// 未认证，使用帐号信息中的身份证号码
					tvIdCard.setText(user.idCard());
				}

				if(needZmxyResultDialog){
					needZmxyResultDialog = false;

					String msg2 = "";
					if(user.getZmxyIdCert() == 1){
						msg2 = "实名认证成功";
					}else{
						msg2 = "实名认证失败";
					}

					new ZAlertDialog.Builder(mActivity)
							.setTitle("实名认证结果")
							.setListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setButtons("确定")
							.setMessage(msg2)
							.build().show();
				}

				// 头部V标识显示
				if(user.isDuobaoWdStatus()){
					eyjbHeaderV.setVisibility(View.VISIBLE);
				}else{
					eyjbHeaderV.setVisibility(View.INVISIBLE);
				}

				// Grid entries are rebuilt from the account data, replacing the initial list.
				mGvAdapter.setList(AccountGridItemInfo.fromUserAccountInfo(user));
				mGvAdapter.notifyDataSetChanged();
				
				isInited = true;
				break;
			case LOAD_HEAD_URL:
				// An empty URL shows the default avatar; the corner radius is 36dp converted to
				// pixels for the current screen.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.morentouxiang)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(ImageUtils.dip2px(mActivity, 36.0F)))
				.build();
				
				String headUrl = (String) msg.obj;
				ImageLoader.getInstance().displayImage(headUrl, ivHead, options);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs the network calls off the UI thread. The account message is sent in a finally block so
	 * the handler always receives one, and progress is dismissed after it is sent.
	 */
	class AccountTask extends Thread {

		@Override
		public void run() {
			
			// 加载数据
			if(!hasLoaded)
				showProgress();
			
			Message msgUser = new Message();
			try {
				ResponseResult responseResult = UserApi.queryAccountInfo(mActivity, mHuanJuBaoApp.getLoginUser().getAccountId());
				msgUser.what = LOAD_USER_ACCOUNT_INFO;
				if(responseResult.isSuccess()){
					hasLoaded = true;
				}

				UserAccountInfo accountInfo = UserAccountInfo.from(responseResult);
				msgUser.obj = accountInfo;

				// 给UserInfoBean赋值
				userInfoBean.setAccountName(accountInfo.accountName);
				userInfoBean.setNickName(accountInfo.nickName);
				userInfoBean.setRealName(accountInfo.realName);
				userInfoBean.setIdCard(accountInfo.idCard);
				userInfoBean.setBindMobile(accountInfo.bindMobile);

				Log.i("AccountTask", "AccountTask reflesh");
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				mHanlder.sendMessage(msgUser);
				dismissProgress();
			}
			// 首次加载时获取头像
			if(!isInited){
				Message msgIcon = new Message();
				try{
					String iconUrl = UserApi.queryicon(mActivity, mHuanJuBaoApp.getLoginUser().getAccountId());
					userInfoBean.setIconUrl(iconUrl);
					msgIcon.what = LOAD_HEAD_URL;
					msgIcon.obj = iconUrl;
				}catch(Exception e){
					// The return still runs the finally block, which sends msgIcon with what 0, so
					// the handler ignores it.
					return ;
				}finally{
					mHanlder.sendMessage(msgIcon);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	// 头部V标识通知
	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
	public void onEyjbGod(EventEyjbGod god) {
		// Any positive count shows the mark; INVISIBLE hides it but keeps its layout space.
		if(god.getNum() > 0){
			eyjbHeaderV.setVisibility(View.VISIBLE);
		}else{
			eyjbHeaderV.setVisibility(View.INVISIBLE);
		}
	}

	// 实名认证完成通知
	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
	public void onZmxy(EventZmxy zmxy) {
		// Only raises the flag; the dialog appears when the next account load finishes, such as
		// the one started by onResume.
		if(zmxy.isNeedRefresh()){
			needZmxyResultDialog = true;
		}
	}

	/**
	 * Dispatches by view id; tvSetting is its only handled case.
	 */
	class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.tvSetting:
				Intent i = new Intent(mActivity, SettingActivity.class);
				Bundle bundle = new Bundle();
				// accountId travels as an extra; the empty bundle adds nothing, and the activity
				// is passed to SettingActivity statically before the start.
				i.putExtra("accountId", mHuanJuBaoApp.getLoginUser().getAccountId());
				i.putExtras(bundle);
				SettingActivity.setmActivity(mActivity);
				startActivity(i);
				break;
			}
		}

	}
}
