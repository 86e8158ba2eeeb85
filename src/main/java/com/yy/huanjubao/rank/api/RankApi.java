/*
 * Wraps the three rank endpoints. Each method builds a string parameter map and passes it, with
 * the activity and endpoint URL, to the inherited call method, then returns that method's
 * ResponseResult unchanged.
 */
package com.yy.huanjubao.rank.api;

import android.app.Activity;

import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.util.HJBStringUtils;

import java.util.HashMap;
import java.util.Map;

public class RankApi extends AbstractApi {

    /**
     * 查询排行
     */
    public static ResponseResult queryRank(Activity activity, String rankType) {
        String url = "https://pay.service.example/hjb/api/phone/YBRechargeTop";
        Map<String, String> params = new HashMap<String, String>();
        // Sends rankType as given, even when it is null or blank.
        params.put("type", rankType);
        ResponseResult result = call(activity, params, url);
        return result;
    }

    /**
     * 排行搜索
     */
    public static ResponseResult search(Activity activity, String yyno, String uid) {
        String url = "https://pay.service.example/hjb/api/phone/searchRechargeOtherTop";
        Map<String, String> params = new HashMap<String, String>();
        // Only non-blank values are sent, so if both yyno and uid are blank the request has no
        // parameters at all.
        if (!HJBStringUtils.isBlank(yyno)) {
            params.put("yyno", yyno);
        }
        if (!HJBStringUtils.isBlank(uid)) {
            params.put("uid", uid);
        }
        ResponseResult result = call(activity, params, url);
        return result;
    }

    /**
     * 查询好友榜
     */
    public static ResponseResult queryFriendRank(Activity activity) {
        String url = "https://pay.service.example/hjb/api/phone/getFriend";
        Map<String, String> params = new HashMap<String, String>();
        // Always asks for a refresh by sending refresh=1; no caller input is used.
        params.put("refresh", "1");
        ResponseResult result = call(activity, params, url);
        return result;
    }
}
