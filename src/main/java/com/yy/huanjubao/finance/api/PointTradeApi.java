/*
 * Wraps the points endpoints: each method packs its arguments into a string map and hands it, with
 * an endpoint address, to the inherited call, returning that ResponseResult unparsed for the model
 * classes.
 */
package com.yy.huanjubao.finance.api;

import android.app.Activity;

import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.ResponseResult;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PointTradeApi extends AbstractApi {

    /**
     * Sent as count with every trade query, so each request asks for ten records starting at the
     * given offset.
     */
    private static final int PAGE_SIZE = 10;


    /**
     * 查询积分
     */
    public static ResponseResult queryPoint(Activity activity, String accountId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("accountId", accountId);

        return call(activity, map, "https://pay.example/hjb/api/phone/querypoint");
    }

    /**
     * 查询积分变动记录
     */
    public static ResponseResult queryPointTrade(Activity activity, String start, Date startTime, Date endTime) {
        String interfaceUrl = "https://pay.example/hjb/api/phone/querypointtrade";
        Map<String, String> data = new HashMap<>();
        data.put("start", start);
        data.put("count", String.valueOf(PAGE_SIZE));
        // Dates go out as whole Unix seconds: 1700000000500 ms becomes "1700000000", dropping the
        // milliseconds.
        data.put("startTime", String.valueOf(startTime.getTime() / 1000));
        data.put("endTime", String.valueOf(endTime.getTime() / 1000));
        return call(activity, data, interfaceUrl);
    }
}
