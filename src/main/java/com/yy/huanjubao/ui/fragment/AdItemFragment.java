/*
 * Shows one advertisement picture in a fragment and makes it clickable when the ad's link has a
 * recognized form. The picture path and link come from the constructor, or from the arguments
 * bundle when the fragment was built without one. onCreateView loads the picture through the
 * shared image loader with memory and disk caching. A click on an in-app link with code "10"
 * records an event and opens the main activity with the logged-in user, while an http or https
 * link records another event and opens in the web view activity.
 */
package com.yy.huanjubao.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.model.AdInfo;
import com.yy.huanjubao.ui.BaseTradeActtivity;
import com.yy.huanjubao.ui.EyjbMainActivity;
import com.yy.huanjubao.ui.WebviewActivity;
import com.yy.huanjubao.util.HJBStringUtils;

public class AdItemFragment extends BaseFragment {

	private ImageView imageViewIco;

	private AdInfo adInfo;

	/**
	 * The system needs this no-argument form to recreate the fragment; adInfo then stays null
	 * until onCreateView rebuilds it from the arguments.
	 */
	public AdItemFragment() {
	}

	public AdItemFragment(AdInfo adInfo) {
		super();
		this.adInfo = adInfo;
		// The ad is kept in the arguments too, so a page the system recreates shows it again.
		Bundle args = new Bundle();
		args.putString("picPath", adInfo.picPath);
		args.putString("url", adInfo.url);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (adInfo == null) {
			adInfo = new AdInfo();
			adInfo.picPath = getArguments().getString("picPath");
			adInfo.url = getArguments().getString("url");
			// The activity is not stored in the arguments, so the host activity fills it in.
			adInfo.activity = mActivity;
		}
		View view = inflater.inflate(R.layout.ad_item, null);
		imageViewIco = (ImageView) view.findViewById(R.id.adImageIcon);
		// Final copy so the click listener below can read it.
		final String jumpUrl = adInfo.url;
		ImageLoader.getInstance().displayImage(adInfo.picPath, imageViewIco, new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build());
		// Blank links or links with any other prefix leave the picture unclickable.
		if (!HJBStringUtils.isBlank(jumpUrl) && (jumpUrl.startsWith("hjb://jumpTo:")
				|| jumpUrl.startsWith("http://") || jumpUrl.startsWith("https://"))) {
			imageViewIco.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String func = jumpUrl.startsWith("hjb://jumpTo:")
							? jumpUrl.substring("hjb://jumpTo:".length()) : null;
					if ("10".equals(func)) {
						HiidoSDK.instance().reportTimesEvent(
								Long.parseLong(loginUser.getAccountId()),
								String.valueOf(Long
										.parseLong("10")),
										"菜单统计");
						Intent intent = new Intent(mActivity,
								EyjbMainActivity.class);
						Bundle extras = new Bundle();
						extras.putSerializable("loginUser", loginUser);
						intent.putExtras(extras);

						// 添加Activity到堆栈 建议在跳转页面时都使用addActivity方法
						BaseTradeActtivity.addActivity(adInfo.activity);
						mActivity.startActivity(intent);
					}else if (jumpUrl.startsWith("http://") || jumpUrl.startsWith("https://")) {
						HiidoSDK.instance().reportTimesEvent(
								Long.parseLong(loginUser.getAccountId()),
								"20001", "菜单统计");
						Intent intent = new Intent(mActivity, WebviewActivity.class);
						intent.putExtra("title", "欢聚宝");
						intent.putExtra("url", jumpUrl);
						mActivity.startActivity(intent);
					}
				}
			});
		}
		return view;
	}
}
