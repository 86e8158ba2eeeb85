/*
 * Loads the logged-in user's account details in the background, using the account id already held
 * by the app's LoginUser. On success it copies the phone number and nickname into that LoginUser
 * and into shared preferences. A failed result changes nothing and shows nothing.
 */
package com.yy.huanjubao.user.api;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.json.JsonManager;
import com.yy.huanjubao.user.model.AccountInfo;
import com.yy.huanjubao.util.SharedPreferencesUtil;

public class LoadUserInfoTask extends AsyncTask<Void, Void, ResponseResult> { // 得到钱包账户信息

    private static String  TAG = LoadUserInfoTask.class.getSimpleName();

    private HuanJuBaoApp   mHuanJuBaoApp;
    private Activity       activity;

    public LoadUserInfoTask(Activity context) {
        // The Activity's application context is cast to HuanJuBaoApp to reach the shared
        // LoginUser.
        mHuanJuBaoApp = (HuanJuBaoApp) context.getApplicationContext();
        this.activity = context;
    }

    @Override
    protected ResponseResult doInBackground(Void... params) {
        // Runs on a background thread and needs a LoginUser whose account id has already been set.
        ResponseResult result = UserApi.queryAccountInfo(activity, mHuanJuBaoApp.getLoginUser().getAccountId());
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult result) {
        Log.i(TAG, "result:" + result);
        // The in-memory user and the stored preferences are both updated only when the query
        // succeeded.
        if (result.isSuccess()) {
            String json = result.getJsonData();
            AccountInfo accountInfo = JsonManager.parseAccountInfo(json);
            mHuanJuBaoApp.getLoginUser().setMobile(accountInfo.phoneNum);
            mHuanJuBaoApp.getLoginUser().setYynick(accountInfo.nickName);
            SharedPreferencesUtil.put(activity, "mobile", accountInfo.phoneNum);
            SharedPreferencesUtil.put(activity, "yynick", accountInfo.nickName);
        }
    }

}
