/*
 * Sets up image loading and push before any activity runs, and keeps app-wide state that screens
 * read through the getters: the logged-in user restored from SharedPreferencesUtil, a
 * StartActionInfo and the newestVersion flag. setLoginUser replaces the in-memory user only, and
 * nothing here writes it back to preferences.
 */
package com.yy.huanjubao;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yy.hdpush.api.HdPushApi;
import com.yy.hdpush.api.ICustomMessageHandler;
import com.yy.hdpush.api.Message;
import com.yy.huanjubao.entrance.model.StartActionInfo;
import com.yy.huanjubao.event.EventRecPush;
import com.yy.huanjubao.msg.model.HJBNotificationBuilder;
import com.yy.huanjubao.msg.model.HJBNotificationClickHandler;
import com.yy.huanjubao.user.model.LoginUser;
import com.yy.huanjubao.util.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 欢聚宝 Application：持有当前登录用户（与 SharedPreferencesUtil 中保存的登录信息一致），
 * 启动时初始化图片加载和各 SDK。
 */
public class HuanJuBaoApp extends Application {

    private LoginUser loginUser;
    private StartActionInfo startActionInfo;
    private boolean newestVersion;

    @Override
    public void onCreate() {
        super.onCreate();
        // ImageLoader must be initialised before any view asks it for an image; createDefault uses
        // the library's default settings.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        loadLoginUser();
        initPush();
    }

    /** 欢聚宝 Push 初始化与自定义 Notification */
    private void initPush() {
        HdPushApi.instance().init(this, "YOUR_HDPUSH_APP_KEY", "http://pay.example", "1.1.10");
        HdPushApi.instance().setNotificationBuilder(new HJBNotificationBuilder());
        HdPushApi.instance().setNotificationClickHandler(new HJBNotificationClickHandler());
        // The custom message content is not passed on. ctx, msg and customMsg are ignored, and
        // only an EventRecPush is posted on the default EventBus.
        HdPushApi.instance().setCustomMessageHandler(new ICustomMessageHandler() {
            @Override
            public void handler(Context ctx, Message msg, String customMsg) {
                EventBus.getDefault().post(new EventRecPush());
            }
        });
    }

    /** 从保存的登录信息恢复登录用户 */
    private void loadLoginUser() {
        // A fresh LoginUser is always built, even when nothing is saved. Its fields hold whatever
        // SharedPreferencesUtil returns for missing values, so a non-null loginUser does not by
        // itself mean a user is logged in.
        loginUser = new LoginUser();
        loginUser.setAccountId(SharedPreferencesUtil.getAccountId(this));
        loginUser.setRealName(SharedPreferencesUtil.getAccountName(this));
        loginUser.setYyUid(SharedPreferencesUtil.getYYUid(this));
        loginUser.setYyPassport(SharedPreferencesUtil.getYyPassport(this));
        loginUser.setYyNo(SharedPreferencesUtil.getYyno(this));
        loginUser.setMs1(SharedPreferencesUtil.getMs1(this));
        loginUser.setMobile(SharedPreferencesUtil.getMobile(this));
        loginUser.setYynick(SharedPreferencesUtil.getYynick(this));
    }

    public LoginUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(LoginUser loginUser) {
        this.loginUser = loginUser;
    }

    /**
     * Stays null until some screen calls setStartActionInfo.
     */
    public StartActionInfo getStartActionInfo() {
        return startActionInfo;
    }

    public void setStartActionInfo(StartActionInfo startActionInfo) {
        this.startActionInfo = startActionInfo;
    }

    public String getPushToken() {
        // The token is read from the push SDK on every call and is not cached here.
        return HdPushApi.instance().getPushToken();
    }

    public boolean isNewestVersion() {
        // Stays false until setNewestVersion is called; nothing in this class checks versions.
        return newestVersion;
    }

    public void setNewestVersion(boolean newestVersion) {
        this.newestVersion = newestVersion;
    }
}
