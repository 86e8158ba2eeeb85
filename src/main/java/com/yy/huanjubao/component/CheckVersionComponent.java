/*
 * Checks the server for a newer app version, asks the user whether to update, then downloads the
 * new package and starts its installation. doNewVersionUpdate is the entry point: it fetches
 * version info on a worker thread and hops back to the UI thread, where dealCallVersionSucc reads
 * the forceUpdate level and either calls the stored callback directly or shows a dialog. Choosing
 * update runs downFile, which streams the package to a fixed file on another thread and then calls
 * update to hand that file to the system installer. The level, the callback and the two progress
 * dialogs are instance state shared across these steps, so the callback must be set by
 * doNewVersionUpdate before any dialog button can fire.
 */
package com.yy.huanjubao.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.yy.huanjubao.Const;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.api.ToolApi;
import com.yy.huanjubao.ui.StartActive;
import com.yy.huanjubao.util.CallAPIThread;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.ShowMessageUtil;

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
 * 1 检查版本，2提示是否更新 3 如果更新调用下载功能、更新功能并安装
 */
public class CheckVersionComponent {
    /**
     * Last update level read from the server's forceUpdate field; it stays "-1" until a check
     * succeeds. "0" means no update, "1" forces one (the cancel button then exits), and any other
     * value offers an optional update.
     */
    public String visionLevl = "-1";
    protected StartActive activity;
    protected ProgressDialog updateProgressDialog;
    /**
     * Replaced on every doNewVersionUpdate call and invoked with the level whenever the flow
     * continues without updating; a refused forced update finishes the activity instead of calling
     * it.
     */
    CheckVersionCallBack checkVersionCallBack;
    protected ProgressDialog mDownLoadProgressBar;

    /**
     * The activity must be a StartActive or the cast throws ClassCastException; the dialogs are
     * built here so they exist before any check or download starts.
     */
    public CheckVersionComponent(Activity a) {
        this.activity = (StartActive) a;
        initBaseUI();
    }

    private void initBaseUI() {
        updateProgressDialog = new ProgressDialog(activity);
        updateProgressDialog.setMessage("检查更新中，稍后..");

        mDownLoadProgressBar = new ProgressDialog(activity);
        // Horizontal, determinate and not cancelable, so the user sees kilobyte progress and
        // cannot dismiss it mid-download; downFile sets the maximum once the content length is
        // known.
        mDownLoadProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownLoadProgressBar.setIndeterminate(false);
        mDownLoadProgressBar.setCancelable(false);

    }

    private void beforeCallVersion() {
    }

    /**
     * Runs on the UI thread only for a result whose code was 0. A missing forceUpdate value gives
     * null, which is not "0", so it also leads to the dialog with the optional-update button.
     */
    private void dealCallVersionSucc(final ResponseResult responseResult) {
        activity.isGoToEYJB();
        final Map<String, String> responseData = InterfaceUtils.getResponseResult(responseResult.getJsonData());

        visionLevl = responseData.get("forceUpdate");

        String cancelBtn = "暂不更新";
        // 如果版本类型是0,表示不更新，直接返回
        if (!"0".equals(visionLevl)) {
            // With a forced update the only alternative to updating is leaving the app, so the
            // negative button is relabelled.
            if ("1".equals(visionLevl)) {
                cancelBtn = "退出";
            }
            StringBuffer sb = new StringBuffer();
            sb.append("当前版本1.1.10, 是否更新到: " + responseData.get("newestVersion") + " ，更新说明:");
            sb.append("\n ");
            sb.append(responseData.get("updateRemark"));

            // 对话框
            Dialog dialog = new AlertDialog.Builder(activity).setTitle("软件更新").setMessage(sb.toString()).setPositiveButton("更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button never invokes the callback; with a blank update URL the
                    // user only sees a message and the flow stops there.
                    String updateUrl = responseData.get("updateUrl");
                    if (HJBStringUtils.isBlank(updateUrl)) {
                        ShowMessageUtil.showMessage(activity, " 请到pay.example下载最新版本");
                    } else {
                        downFile(updateUrl);
                    }
                }
            }).setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 如果需要强制更新， 则退出应用程序
                    if ("1".equals(visionLevl)) {
                        activity.finish();
                    } else {
                        dialog.dismiss();
                        checkVersionCallBack.callBack(visionLevl);
                    }
                }
            }).create();
            dialog.show();
        }
        // 不需要弹窗，直接回调
        else {
            checkVersionCallBack.callBack(visionLevl);
        }
    }

    /**
     * 检查版本更新
     */
    public void doNewVersionUpdate(final boolean autoLogin, CheckVersionCallBack checkVersionCallBack) {
        this.checkVersionCallBack = checkVersionCallBack;
        beforeCallVersion();
        // The network call must not block the UI thread, so it runs via CallAPIThread, and the
        // result is posted back with runOnUiThread because dialogs and messages touch views.
        CallAPIThread.excuteNewThread(new Runnable() {

            @Override
            public void run() {
                final ResponseResult responseResult = ToolApi.checkversion(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (updateProgressDialog.isShowing()) {
                            updateProgressDialog.dismiss();
                        }
                        // Only a non-null result with code 0 goes on to the update decision; every
                        // other outcome shows a message and the callback is not invoked.
                        if (responseResult == null) {
                            ShowMessageUtil.showMessage(activity, responseResult);
                        } else if (responseResult.getResultCode() == 0) {
                            dealCallVersionSucc(responseResult);
                        } else {
                            ShowMessageUtil.showMessage(activity, responseResult);
                        }
                    }
                });
            }
        }, activity);

    }

    // 从服务器上下载APK安装包
    private void downFile(final String url) {
        mDownLoadProgressBar.setTitle("欢聚宝升级中...");
        mDownLoadProgressBar.show();

        // Progress and maximum are both in kilobytes, so a 2,560,000-byte package shows e.g. "512
        // kb/2500 kb" partway through.
        mDownLoadProgressBar.setProgressNumberFormat("%1d kb/%2d kb");
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;

                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // getContentLength is negative when no length is sent; the maximum then
                    // becomes 0 by integer division and the progress updates below are skipped.
                    long length = entity.getContentLength();
                    mDownLoadProgressBar.setMax((int) (length / 1024));
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        File fileDr = new File(Const.UPDATE_APK_INSTALL_PATH);
                        if (!fileDr.exists()) {
                            fileDr.mkdirs();
                        }

                        // Always the same name, so each download overwrites the previous package;
                        // update reads this same path.
                        File file = new File(Const.UPDATE_APK_INSTALL_PATH, "HuanJuBao.apk");
                        fileOutputStream = new FileOutputStream(file);

                        byte[] buf = new byte[1024];
                        int ch = 0;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            if (length > 0) {
                                // Integer division truncates, e.g. 1,500 bytes read shows as 1 kb.
                                mDownLoadProgressBar.setProgress(count / 1024);
                            }
                        }
                        // An empty body, or fewer bytes than the announced length, counts as
                        // failure: the stream is closed and the exception reaches the catch below,
                        // which reports it on the UI thread instead of installing a partial file.
                        if (count == 0 || (length > 0 && count < length)) {
                            fileOutputStream.close();
                            throw new IOException("下载不完整");
                        }
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }

                    update();

                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDownLoadProgressBar.isShowing()) {
                                mDownLoadProgressBar.dismiss();
                            }
                            ShowMessageUtil.showMessage(activity, "下载最新APK失败，" + e.getMessage());
                        }
                    });
                }

            }
        }.start();
    }

    // 安装apk程序
    public void update() {
        // The download dialog is cancelled first; the activity is finished before the install
        // intent starts, and FLAG_ACTIVITY_NEW_TASK lets the installer run in its own task.
        mDownLoadProgressBar.cancel();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package-archive MIME type makes the system route this view intent to the package
        // installer.
        intent.setDataAndType(Uri.fromFile(new File(Const.UPDATE_APK_INSTALL_PATH, "HuanJuBao.apk")), "application/vnd.android.package-archive");
        activity.finish();
        activity.startActivity(intent);
    }

}
