/*
 * Stand-in for ShareSDK's one-key share sheet (cn.sharesdk.onekeyshare.OnekeyShare), which no
 * registry serves. Sharing is an outside service: show(context) opens a plain dialog titled
 * "分享" that shows what would be shared (title, text, link) and offers only "取消"; when the
 * user closes it, the callback (if any) hears onCancel, as when a user closes the real sheet.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String site;
    private String siteUrl;
    private String imageUrl;
    private String imagePath;
    private String platform;
    private boolean disableSSO;
    private PlatformActionListener callback;

    /**
     * This stub only stores the flag and never reads it, so nothing changes; in ShareSDK it makes
     * authorization skip single sign-on through the installed client app.
     */
    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Log.d("OnekeyShare", "show title=" + title + " url=" + (url != null ? url : titleUrl) + " image="
                + (imageUrl != null ? imageUrl : imagePath) + " site=" + site + " platform=" + platform);
        StringBuilder message = new StringBuilder();
        if (text != null) {
            message.append(text);
        }
        String link = url != null ? url : titleUrl;
        if (link != null) {
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append(link);
        }
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("分享")
                .setMessage(title == null ? message.toString() : title + "\n" + message)
                .setNegativeButton("取消", null).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    // The platform is always null and the action always 0 in this stub, while
                    // ShareSDK passes the Platform instance that the callback is about.
                    callback.onCancel(null, 0);
                }
            }
        });
        dialog.show();
    }
}
