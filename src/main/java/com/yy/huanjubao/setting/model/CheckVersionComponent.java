/*
 * Checks for a new app version and guides the user through updating. doNewVersionUpdate stores the
 * callback, runs the version query on a worker thread, and hands the reply back to the UI thread.
 * dealCallVersionSucc reads forceUpdate and then either reports the app as current or shows an
 * update dialog. That dialog's update button downloads the APK behind a progress dialog and then
 * opens the installer. The callback field is used by the reply handling, so it must be set first,
 * which doNewVersionUpdate does before starting the thread.
 */
package com.yy.huanjubao.setting.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.constant.Const;
import com.yy.huanjubao.entrance.manager.FlashPageManager;
import com.yy.huanjubao.user.api.ToolApi;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.ShowMessageUtil;
import com.yy.huanjubao.util.UiThreadExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 检查版本更新
 */
public class CheckVersionComponent {
	private static final String LOG_TAG = "CheckVersionComponent";
	
	protected Activity activity;
	
	protected ProgressDialog mDownLoadProgressBar;
	protected ProgressDialog updateProgressDialog;
	
	/**
	 * Holds the last forceUpdate value. "0" means current, "1" means forced, and anything else,
	 * null included, means an optional update. The value stays "-1" until a reply is handled.
	 */
	public String visionLevl = "-1";
	CheckVersionCallBack checkVersionCallBack;

	public CheckVersionComponent(Activity activity) {
		this.activity = activity;
		initBaseUI();
	}

	private void initBaseUI() {
		// Both dialogs are built once per component and tied to the activity passed in.
		updateProgressDialog = new ProgressDialog(this.activity);
		updateProgressDialog.setMessage("检查更新中，稍后..");

		mDownLoadProgressBar = new ProgressDialog(this.activity);
		// 进度条样式
		mDownLoadProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 是否是不确定的,false
		mDownLoadProgressBar.setIndeterminate(false);
		// 不可取消
		mDownLoadProgressBar.setCancelable(false);
	}


	private void beforeCallVersion() {
	}

	private void dealCallVersionSucc(final ResponseResult response) {
		final Map<String, String> responseData = InterfaceUtils.getResponseResult(response.getJsonData());
		// The reply also carries an adPage value, which is handed off for asynchronous loading
		// into the app's files directory whatever the update outcome.
		FlashPageManager.loadNetPageAsyn(activity.getFilesDir().getAbsolutePath(), responseData.get("adPage"));
		
		visionLevl = responseData.get("forceUpdate");
		
		String cancelBtn = "暂不更新";
		// A "0" reply needs no update: the app is flagged as newest and both callback methods
		// fire, with no dialog shown.
		if ("0".equals(visionLevl)) {
			((HuanJuBaoApp) activity.getApplication()).setNewestVersion(true);
			checkVersionCallBack.callBack(visionLevl);
			checkVersionCallBack.theNewestVersion(visionLevl);
			return;
		} else if ("1".equals(visionLevl)) {//强制更新
			// A forced update changes the negative button from deferring to exiting.
			cancelBtn = "退出";
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本2.3.2, 是否更新到: "
				+ responseData.get("newestVersion") + " ，更新说明:");
		sb.append("\n ");
		sb.append(responseData.get("updateRemark"));

		Dialog dialog = new AlertDialog.Builder(activity).setTitle("软件更新")
				.setMessage(sb.toString()).setCancelable(false)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String updateUrl = responseData.get("updateUrl");
						// With no download URL, the user is only told where to get the app and no
						// download starts.
						if(HJBStringUtils.isBlank(updateUrl)){
							ShowMessageUtil.showMessage(activity, " 请到portal.example下载最新版本");
						}else{
							downFile(updateUrl);
						}
					}
				}).setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The field is read at click time, so it holds the value set when this
						// reply was handled unless a later check has changed it.
						if ("1".equals(visionLevl)) {//强制更新
							activity.finish();
							
						} else { //非强制更新
							dialog.dismiss();
							
							// Only an optional update reports back here; a forced one closes the
							// activity without any callback.
							checkVersionCallBack.callBack(visionLevl);
						}
					}
				}).create();
		dialog.show();
	}

	/**
	 * 更新系统
	 */
	public void doNewVersionUpdate(boolean autoLogin,final CheckVersionCallBack checkVersionCallBack) {
		this.checkVersionCallBack = checkVersionCallBack;
		beforeCallVersion();
		Runnable r = new Runnable() {
			public void run() {
				// The network query runs off the UI thread; dialogs, messages and callbacks are
				// handled back on it.
				final ResponseResult responseResult = ToolApi.checkversion(activity);
				UiThreadExecutor.runTask(new Runnable() {// 确保执行的是主线程

							public void run() {
								if (updateProgressDialog.isShowing()) {
									updateProgressDialog.dismiss();
								}
								if (responseResult == null) {
									ShowMessageUtil.showMessage(activity, responseResult);
								} else {
									// A nonzero result code is dropped silently: no dialog and no
									// callback.
									if (responseResult.getResultCode() == 0) {
										dealCallVersionSucc(responseResult);
									}
								}
							}
						});
			}
		};
		CallAPIThread.excuteNewThread(r, activity);

	}

	/**
	 * 下载新版本
	 */
	private void downFile(final String url) {
		mDownLoadProgressBar.setTitle("欢聚宝升级中...");
		mDownLoadProgressBar.show();
		mDownLoadProgressBar.setProgressNumberFormat("%1d kb/%2d kb");
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					// For example, a 5,242,880-byte APK gives a max of 5120, and progress counts
					// whole kilobytes read, using integer division.
					mDownLoadProgressBar.setMax((int) (length / 1024));// 进度最大值，单位kb
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File fileDr=new File(Const.UPDATE_APK_INSTALL_PATH);
						if(!fileDr.exists()){
							fileDr.mkdirs();
						}
						File file = new File(Const.UPDATE_APK_INSTALL_PATH,
								"HuanJuBao.apk");
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch  = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// When the length is unknown, getContentLength is negative, so
							// progress is never set and the short-read check below never fires,
							// because count cannot be below a negative length.
							if (length > 0) {
								mDownLoadProgressBar.setProgress(count / 1024);
							}
						}
						// A stream that ends before the announced length is a failed download.
						if (count < length) {
							throw new IOException(count + "/" + length);
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// Reached only after the whole body was written and closed; any exception
					// skips the install.
					update();
				} catch (Exception e) {
					// Dismissing the dialog is posted to the UI thread, while the failure message
					// is issued from this worker thread.
					UiThreadExecutor.runTask(new Runnable() {
						public void run() {
							mDownLoadProgressBar.dismiss();
						}
					});
					ShowMessageUtil.showMessage(activity,
							"下载最新APK失败，" + e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Opens the downloaded file with the package-archive MIME type so the system installer handles
	 * it, and the NEW_TASK flag starts it as its own task.
	 */
	public void update() {
		mDownLoadProgressBar.cancel();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(new File(Const.UPDATE_APK_INSTALL_PATH,
						"HuanJuBao.apk")),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

}
