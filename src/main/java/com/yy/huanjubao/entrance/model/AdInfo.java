/*
 * Holds an advertisement's image path, link URL and the activity that shows it.
 */
package com.yy.huanjubao.entrance.model;

import android.app.Activity;

public class AdInfo {
	public String picPath;
	public String url;
	public Activity activity;// 显示广告的页面
}
