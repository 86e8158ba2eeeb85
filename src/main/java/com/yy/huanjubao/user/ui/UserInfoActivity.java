/*
 * Shows the user's profile from the UserInfoBean extra and leads to phone binding or real-name
 * checks. onCreate reads the bean and binds the views, then showUserInfo fills them. onClick opens
 * BindPhoneActivity only while no mobile is bound, and ZMXYActivity only while not authenticated.
 * onActivityResult writes a bound phone back into the bean and redraws. After a cancel it keeps
 * the typed number in phoneCache so the next bind screen can show it again.
 */
package com.yy.huanjubao.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.user.model.UserInfoBean;
import com.yy.huanjubao.util.HJBStringUtils;

/**
 * 个人信息：展示“我的账户”传来的 UserInfoBean；未绑定手机可去绑定，未实名可去实名认证
 */
public class UserInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static final String EXTRA_USER_INFO = "UserInfoBean";
	/**
	 * Only results carrying this code are handled in onActivityResult.
	 */
	private static final int REQUEST_CODE_BIND_PHONE = 1;

	private UserInfoBean userInfoBean;
	private ImageView ivHead;
	private TextView tvAccountName;
	private TextView tvNickName;
	private TextView tvRealName;
	private TextView tvIdCard;
	private TextView tvPhone;
	private TextView tvRealNameState;
	private View llPhone;
	private View llRealName;
	/** 绑定手机页面取消时带回的已输入号码 */
	private String phoneCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_user_info);
		// With no extra an empty bean is used: text fields show blank, with "未绑定手机" and "未实名认证".
		userInfoBean = (UserInfoBean) getIntent().getSerializableExtra(EXTRA_USER_INFO);
		if (userInfoBean == null) {
			userInfoBean = new UserInfoBean();
		}

		findViewById(R.id.btnA1Back).setOnClickListener(this);
		ivHead = (ImageView) findViewById(R.id.ivHead);
		tvAccountName = (TextView) findViewById(R.id.tvAccountName);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvRealName = (TextView) findViewById(R.id.tvRealName);
		tvIdCard = (TextView) findViewById(R.id.tvIdCard);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvRealNameState = (TextView) findViewById(R.id.tvRealNameState);
		llPhone = findViewById(R.id.llPhone);
		llRealName = findViewById(R.id.llRealName);
		llPhone.setOnClickListener(this);
		llRealName.setOnClickListener(this);

		showUserInfo();
	}

	/**
	 * Rewrites every field from the bean, so it can run again after the bean changes.
	 */
	private void showUserInfo() {
		tvAccountName.setText(userInfoBean.getAccountName());
		tvNickName.setText(userInfoBean.getNickName());
		tvRealName.setText(userInfoBean.getRealName());
		tvIdCard.setText(userInfoBean.getIdCard());
		tvPhone.setText(HJBStringUtils.isBlank(userInfoBean.getBindMobile()) ? "未绑定手机" : userInfoBean.getBindMobile());
		tvRealNameState.setText(userInfoBean.isAuthenticatedRealName() ? "已实名" : "未实名认证");
		// A blank URL leaves ivHead with the layout's image. Otherwise the image is cached in
		// memory and on disk, with a default avatar for an empty URI.
		if (!HJBStringUtils.isBlank(userInfoBean.getIconUrl())) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.morentouxiang)
					.cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(userInfoBean.getIconUrl(), ivHead, options);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnA1Back:
			back();
			break;
		case R.id.llPhone:
			// 只有还没绑定手机时才去绑定
			if (HJBStringUtils.isBlank(userInfoBean.getBindMobile())) {
				Intent intent = new Intent(this, BindPhoneActivity.class);
				// Null on the first visit; after a cancelled bind it holds the number typed then,
				// so the bind screen can refill it.
				intent.putExtra(BindPhoneActivity.EXTRA_PHONE_CACHE, phoneCache);
				startActivityForResult(intent, REQUEST_CODE_BIND_PHONE);
			}
			break;
		case R.id.llRealName:
			// Started without a result, so the bean's authenticated flag is not updated from this
			// screen.
			if (!userInfoBean.isAuthenticatedRealName()) {
				startActivity(new Intent(this, ZMXYActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and results without an Intent are ignored, so a cancel that returns
		// no data keeps the old phoneCache.
		if (requestCode != REQUEST_CODE_BIND_PHONE || data == null) {
			return;
		}
		// On success the returned "phone" becomes the bound mobile and the cache is cleared. If
		// that phone is non-blank, the phone row stops opening the bind screen.
		if (resultCode == RESULT_OK) {
			userInfoBean.setBindMobile(data.getStringExtra("phone"));
			phoneCache = null;
			showUserInfo();
		} else {
			// Otherwise keep whatever the bind screen sent back as typed; this may be null.
			phoneCache = data.getStringExtra(BindPhoneActivity.EXTRA_PHONE_CACHE);
		}
	}
}
