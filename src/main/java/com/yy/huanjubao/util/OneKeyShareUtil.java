/*
 * Opens the ShareSDK one-key share dialog for a title, text, link and image. The first overload
 * initializes the SDK and passes every field as given; the second skips null fields and can target
 * one platform and attach a result callback.
 */
package com.yy.huanjubao.util;

import android.app.Activity;
import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.yy.hdpush.R;

public class OneKeyShareUtil {

	public static  void showShare(Activity activity,String title,String titleUrl,String text,String imgUrl) {
		 // Only this overload calls initSDK.
		 ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		
		 oks.disableSSOWhenAuthorize();

		    oks.setTitle(title);
		    oks.setTitleUrl(titleUrl);
		    oks.setText(text);
		    // The same link serves as both the title link and the content link.
		    oks.setUrl(titleUrl);
		    oks.setSite(activity.getString(R.string.app_name));
		    oks.setSiteUrl("http://pay.share-site.example");
		    oks.setImageUrl(imgUrl);
		 // 启动分享GUI
		     oks.show(activity);
	}
	
	public static void showShare(Platform platform,String imgPath,String content,String title,String url,PlatformActionListener paListener,Context context){
		
		OnekeyShare oks = new OnekeyShare();
		
		if(title!=null)
			oks.setTitle(title);
		if(content!=null)
			oks.setText(content);
		if(imgPath!=null)
			oks.setImagePath(imgPath);
		// One url sets both the content link and the title link.
		if(url!=null){
			oks.setUrl(url);
			oks.setTitleUrl(url);
		}
		
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl("http://pay.share-site.example");
		oks.disableSSOWhenAuthorize();
		
		if(platform!=null){
			// The platform is passed by its name rather than as an object.
			oks.setPlatform(platform.getName());
		}
		if(paListener!=null){
			oks.setCallback(paListener);
		}

		// The passed context both shows the dialog and supplies the site name from the app_name
		// resource.
		oks.show(context);
		
	}
}
