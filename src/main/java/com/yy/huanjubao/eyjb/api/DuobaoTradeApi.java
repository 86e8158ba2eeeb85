/*
 * Client calls for the activity endpoints: activity lists and details, joined activities and
 * orders, rules, catalogs, delivery status, the order mobile and game-region delivery info. It
 * also maps activity status codes to display text and drawables. The low-level methods build a
 * string parameter map, some log it with Log.i, and they return call's ResponseResult as is. The
 * BaseReturn methods turn a null result into an unknown-error return and parse any other result
 * with responseToResturn into a Gson TypeToken type. Convenience overloads fill in fixed paging
 * and a six-month time window, then hand off to the full-parameter method.
 */
package com.yy.huanjubao.eyjb.api;

import android.app.Activity;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ta.utdid2.android.utils.StringUtils;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.ExceptionEnums;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.eyjb.model.DeliverInfo;
import com.yy.huanjubao.eyjb.model.EyjbActivityListResp;
import com.yy.huanjubao.eyjb.model.EyjbJoinedResp;
import com.yy.huanjubao.eyjb.model.EyjbQueryActivityDetailResp;
import com.yy.huanjubao.eyjb.model.GameRegion;
import com.yy.huanjubao.eyjb.model.QueryGameRegionResp;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.Logger;
import com.yy.huanjubao.util.SharedPreferencesUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DuobaoTradeApi extends AbstractApi {

	/**
	 * Activity status codes 0 to 4. getStatusDis and getStatusFlagSourceID use them to pick
	 * display text and an icon.
	 */
	public final static int ACTIVITY_NEW_STATUS = 0;
	public final static int ACTIVITY_ING_STATUS = 1;
	public final static int ACTIVITY_PENDING_STATUS = 2;
	public final static int ACTIVITY_FINISH_STATUS = 3;
	public final static int ACTIVITY_CLOSE_STATUS = 4;
	public final static int EYJB_PRODUCT_COUNT = 4;
	
	/**
	 * 查询活动列表
	 * 
	 * @param activity
	 * @return
	 */
	public static ResponseResult queryactivity(Activity activity, String accountId){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/queryactivity";
		Map<String, String> parameterData = new HashMap<String, String>();
		// channel is sent as the literal "40" here and in several other list and detail queries.
		parameterData.put("channel", "40");
		if (!HJBStringUtils.isBlank(accountId)) {
			parameterData.put("accountId", "0");
		}
		// Always fetches the first 100 activities whose status is in "1,2", the values of
		// ACTIVITY_ING_STATUS and ACTIVITY_PENDING_STATUS.
		parameterData.put("start", "0");
		parameterData.put("count", "100");
		parameterData.put("statusList", "1,2");
		
		return call(activity, parameterData, interfaceUrl);
	}
	
	/**
	 * 查询活动列表分页
	 * 
	 * @param activity
	 * @param accountId
	 * @param start
	 * @param count
	 * @param statusList
	 * @param catalogId
	 * @return
	 */
	public static ResponseResult queryactivityPage(Activity activity, String accountId,String start,String count,String statusList,String catalogId){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/queryactivity";
		Map<String, String> parameterData = new HashMap<String, String>();
		parameterData.put("channel", "40");
		if (!HJBStringUtils.isBlank(accountId)) {
			parameterData.put("accountId", "0");
		}
		parameterData.put("start", start);
		parameterData.put("count", count);
		parameterData.put("statusList", statusList);
		
		// catalogId is added only when not empty. start, count and statusList are put as given,
		// even when null.
		if (!StringUtils.isEmpty(catalogId)) {
			parameterData.put("catalogId", catalogId);
		}
		
		return call(activity, parameterData, interfaceUrl);
	}
	/**
	 * 查询活动列表分页
	 * 
	 * @param activity
	 * @param accountId
	 * @param start
	 * @param count
	 * @param statusList
	 * @param catalogId
	 * @return
	 */
	public static BaseReturn<EyjbActivityListResp> queryActivityList(Activity activity, String accountId,String start,String count,String statusList,String catalogId){
		// There is no try block, so a Throwable from the request reaches the caller instead of
		// becoming a timeout return.
		ResponseResult result = queryactivityPage(activity, accountId, start, count, statusList, catalogId);
		BaseReturn<EyjbActivityListResp>	ret = null;
		if (result == null) {
			ret = ExceptionEnums.API_UNKNOW_EXCEPTION.toBaseReturn();
		} else {
			// The anonymous TypeToken subclass lets Gson keep the generic target type at runtime.
			ret = responseToResturn(result, new TypeToken<EyjbActivityListResp>(){}.getType());
		}
		return ret;
	}
	
	/**
	 * 查询活动详情
	 * 
	 * @param activity
	 * @param activityId
	 * @return
	 */
	public static BaseReturn<EyjbQueryActivityDetailResp> queryactivityDetail(Activity activity, String activityId){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/queryactivitydetail";
		Map<String, String> parameterData = new HashMap<String, String>();
		parameterData.put("channel", "40");
		parameterData.put("activityId", activityId);
		BaseReturn<EyjbQueryActivityDetailResp> ret = null;
		try {
			// Any Throwable from the request or from parsing becomes a network-timeout return.
			ResponseResult result = call(activity, parameterData, interfaceUrl);
			if (result == null) {
				ret = ExceptionEnums.API_UNKNOW_EXCEPTION.toBaseReturn();
			} else {
				ret = responseToResturn(result, new TypeToken<EyjbQueryActivityDetailResp>(){}.getType());
			}
		} catch (Throwable e) {
			ret = ExceptionEnums.API_NETWORK_TIMEOUT_EXCEPTION.toBaseReturn();
		}
		
		return ret;
	}
	
	/**
	 * 查询最新揭晓活动名单
	 * 
	 * @param activity
	 * @return
	 */
	public static ResponseResult queryminiluckylist(Activity activity){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/queryminiluckylist";
		Map<String, String> parameterData = new HashMap<String, String>();
		parameterData.put("channel", "40");
		
		// Asks for the first 10 entries with status 1, 2 or 3.
		parameterData.put("start", "0");
		parameterData.put("count", "10");
		parameterData.put("statusList", "1,2,3");
		
		return call(activity, parameterData, interfaceUrl);
	}
	/**
	 * 查询手机号
	 */
	public static ResponseResult queryMobile(Activity activity, String activityId){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/queryordermobile";
		Map<String, String> parameterData = new HashMap<String, String>();
		// The mobile query and edit send only the activity id (and the new mobile) and no channel.
		parameterData.put("activityId", activityId);
		
		return call(activity, parameterData, interfaceUrl);
	}
	
	/**
	 * 修改手机号
	 */
	public static ResponseResult editMobile(Activity activity, String activityId, String moblie){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/editordermobile";
		Map<String, String> parameterData = new HashMap<String, String>();
		parameterData.put("activityId", activityId);
		parameterData.put("mobile", moblie);
		
		return call(activity, parameterData, interfaceUrl);
	}
	
	
	
	
	/**
	 * 查询yyjb交易
	 * 
	 * @param activity
	 * @param start
	 * @param count
	 * @param time
	 * @param startTime
	 * @param endTime
	 * @param statusList
	 * @return
	 */
	public static ResponseResult queryYyjbJoinedActivityApi(Activity activity, 
			String start, int count, Calendar time, Date startTime, Date endTime, String statusList){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/queryjoinedactivity";
		Map<String, String> data = new HashMap<String, String>();
		data.put("start", start);
		data.put("count", String.valueOf(count));
		// Times are sent as epoch milliseconds from Date.getTime. A null startTime or endTime
		// throws NullPointerException before any request is made.
		data.put("startTime", String.valueOf(startTime.getTime()));
		data.put("endTime", String.valueOf(endTime.getTime()));
		data.put("statusList", statusList);
		data.put("channel", "40"); 
		
		Log.i("querytrade data" , data.toString());
		
		return call(activity, data, interfaceUrl);
	}
	
	
	/**
	 * 
	 * @param activity
	 * @param statusList
	 * @return
	 */
	public static ResponseResult queryYyjbJoinedActivityApi(Activity activity, String statusList){
		String start = "0";
		// A count of 10000 asks for the whole window in one page.
		int count = 10000;
		
		// The window runs from six months before now to now. Calendar.add moves the day back when
		// the earlier month is shorter.
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MONTH, -6);
		Date startTime = time.getTime();
		Date endTime = new Date();
		return queryYyjbJoinedActivityApi(activity, start, count, time, startTime, endTime, statusList);
		
	}
	
	public static ResponseResult queryYyjbJoinedActivityApi(Activity activity, 			
			String start, String statusList){
		// Pages of 4 items starting at the caller's offset, over the same six-month window.
		int count = 4;
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MONTH, -6);
		Date startTime = time.getTime();
		Date endTime = new Date();
		return queryYyjbJoinedActivityApi(activity, start, count, time, startTime, endTime, statusList);
	}
	public static BaseReturn<EyjbJoinedResp> queryYyjbJoinedActivity(Activity activity, 
			String start, String statusList){
		BaseReturn<EyjbJoinedResp> ret;
		try {
			ResponseResult result = queryYyjbJoinedActivityApi(activity, start, statusList);
			if (result == null) {
				ret = ExceptionEnums.API_UNKNOW_EXCEPTION.toBaseReturn();
			} else {
				ret = responseToResturn(result, new TypeToken<EyjbJoinedResp>(){}.getType());
			} 
		} catch (Throwable e) {
			// The throwable is logged before it is replaced by the timeout return.
			Logger.e(e);
			ret = ExceptionEnums.API_NETWORK_TIMEOUT_EXCEPTION.toBaseReturn();
		}
		return ret;
	}

	
	/**
	 * 查询yyjb交易
	 * 
	 * @param activity
	 * @param start
	 * @param count
	 * @param time
	 * @param startTime
	 * @param endTime
	 * @param activityId
	 * @return
	 */
	public static ResponseResult queryYyjbOrderApi(Activity activity, 
			String start, int count, Calendar time, Date startTime, Date endTime, String activityId){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/queryorder";
		Map<String, String> data = new HashMap<String, String>();
		data.put("start", start);
		data.put("count", String.valueOf(count));
		data.put("startTime", String.valueOf(startTime.getTime()));
		data.put("endTime", String.valueOf(endTime.getTime()));
		// The order status filter is fixed at "0,1,2", and activityId is put even when null.
		data.put("statusList", "0,1,2");
		data.put("activityId", activityId);
		
		Log.i("querytrade data" , data.toString());
		
		return call(activity, data, interfaceUrl);
	}
	
	/**
	 * Uses the same defaults as the joined-activity overload: start 0, count 10000, from six
	 * months back to now.
	 */
	public static ResponseResult queryYyjbOrderApi(Activity activity, String activityId){
		String start = "0";
		int count = 10000;
		
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MONTH, -6);
		Date startTime = time.getTime();
		Date endTime = new Date();
		return queryYyjbOrderApi(activity, start, count, time, startTime, endTime, activityId);
		
	}
	public static ResponseResult queryYyjbRuleApi(Activity activity, String activityId){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/queryrule";
		Map<String, String> data = new HashMap<String, String>();
		data.put("activityId", activityId); 
		
		Log.i("querytradeRule" , data.toString());
		
		return call(activity, data, interfaceUrl);
	}
	
	public static ResponseResult updateDelierApi(Activity activity, 
			String activityId,String addrId,String status){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/updatedeliverstatus";
		Map<String, String> data = new HashMap<String, String>();
		data.put("activityId", activityId); 
		// addrId is left out when null, while status is always put, even when null.
		if (addrId != null) {
			data.put("addrId", addrId); 
		}
	
		data.put("status", status);; 
		
		Log.i("updateDelier data" , data.toString());
		
		return call(activity, data, interfaceUrl);
	}

	
	/**
	 * 获取活动订单列表
	 * 
	 * @param activity
	 * @param activityId 活动ID
	 * @param start 跳过的个数
	 * @param count 本次请求的个数
	 * @param statusList 状态列表 1-支付成功
	 * @return
	 */
	public static ResponseResult activityOrderApi(Activity activity, 
			String activityId,Long start,Integer count,String statusList){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/queryactivityorder";
		Map<String, String> data = new HashMap<String, String>();
		
		data.put("activityId", activityId);
		// start and count are boxed, so a null value for either throws NullPointerException here.
		data.put("start", start.toString());
		data.put("count", count.toString());
		data.put("statusList", statusList);
		data.put("channel", "40");
		// Both time bounds are sent as "0".
		data.put("startTime", "0");
		data.put("endTime", "0");
		
		Log.i("activityOrderApi" , data.toString());
		
		ResponseResult res = call(activity, data, interfaceUrl);

		// The result is logged through string concatenation, so a null result is logged as
		// "res:null".
		Log.i("activityOrderApi", "res:" + res);

		return res;
	}
	
	public static String getStatusDis(int status){
		// Codes with no matching case keep this default text. For example, 2 gives the waiting
		// text and 7 gives the unknown text.
		String disStatus = "未知";
		switch (status) {
		case ACTIVITY_NEW_STATUS :
			disStatus = "未开始";
			break;
		case ACTIVITY_ING_STATUS :
			disStatus = "进行中";
			break;

		case ACTIVITY_PENDING_STATUS :
			disStatus = "等待开奖";
			break;
		case ACTIVITY_FINISH_STATUS :
			disStatus = "已开奖";
			break;
		case ACTIVITY_CLOSE_STATUS :
			disStatus = "已关闭";
			break;
		default:
			break;
		}
		return disStatus;
	}
	/** 状态标志图片id */
	public static int getStatusFlagSourceID(int status){
		// Same mapping as getStatusDis, but to drawable ids. Codes outside 0 to 4 keep the unknown
		// drawable.
		int disStatus = R.drawable.eyjb_state_unknow;
		switch (status) {
		case ACTIVITY_NEW_STATUS :
			disStatus = R.drawable.eyjb_state_begining;
			break;
		case ACTIVITY_ING_STATUS :
			disStatus = R.drawable.eyjb_state_doing;
			break;

		case ACTIVITY_PENDING_STATUS :
			disStatus = R.drawable.eyjb_state_waiting;
			break;
		case ACTIVITY_FINISH_STATUS :
			disStatus = R.drawable.eyjb_state_ending;
			break;
		case ACTIVITY_CLOSE_STATUS :
			disStatus = R.drawable.eyjb_state_closed;
			break;
		default:
			break;
		}
		return disStatus;
	}
	
	
	public static ResponseResult queryYyjbCatalogApi(Activity activity ,String catalogId){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/querycatalog";
		Map<String, String> data = new HashMap<String, String>();
		// catalogId is put as given, and the map is logged before the call.
		data.put("catalogId", catalogId);
		
		Log.i("queryYyjbCatalogApi" , data.toString());
		
		return call(activity, data, interfaceUrl);
	}
	
	public static BaseReturn<QueryGameRegionResp> queryGameRegion(Activity activity, long productId) {
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/querygameregion";
		Map<String, String> data = new HashMap<String, String>();
		// productId is sent as its decimal string, and any Throwable becomes a timeout return.
		data.put("productId", String.valueOf(productId));
		BaseReturn<QueryGameRegionResp> ret = null;
		try {
			ResponseResult result = call(activity, data, interfaceUrl);
			if (result == null) {
				ret = ExceptionEnums.API_UNKNOW_EXCEPTION.toBaseReturn();
			} else {
				ret = responseToResturn(result, new TypeToken<QueryGameRegionResp>(){}.getType());
			}
		} catch (Throwable e) {
			ret = ExceptionEnums.API_NETWORK_TIMEOUT_EXCEPTION.toBaseReturn();
		}
		
		return ret;
	}
	
	public static BaseReturn<DeliverInfo> queryDeliverInfo(Activity activity, long productId){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/queryDeliverInfo";
		Map<String, String> data = new HashMap<String, String>();
		data.put("productId", String.valueOf(productId));
		// accountId is read from stored preferences, not taken as an argument.
		data.put("accountId", SharedPreferencesUtil.getAccountId(activity));
		BaseReturn<DeliverInfo> ret = null;
		try {
			ResponseResult result = call(activity, data, interfaceUrl);
			if (result == null) {
				ret = ExceptionEnums.API_UNKNOW_EXCEPTION.toBaseReturn();
			} else {
				ret = responseToResturn(result, new TypeToken<DeliverInfo>(){}.getType());
			}
		} catch (Throwable e) {
			ret = ExceptionEnums.API_NETWORK_TIMEOUT_EXCEPTION.toBaseReturn();
		}
		
		return ret;
	}
	
	/**
	 * 
	 * @param activity
	 * @param productId 商品id        
	 * @param productType 商品类型       1：自动储值，2：人工充值   
	 * @param gameAccount 游戏账号
	 * @param region 游戏大区     regionName 游戏小区名
	 * @return
	 */
	public static BaseReturn<Object> addDeliverInfo(Activity activity, long productId, long productType,
			String gameAccount, GameRegion region){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/addDeliverInfo";
		Map<String, String> data = new HashMap<String, String>();
		data.put("productId", String.valueOf(productId));
		data.put("accountId", SharedPreferencesUtil.getAccountId(activity));
		Map<String, String> deliver = new HashMap<String, String>(3);
		deliver.put("productType", String.valueOf(productType));
		deliver.put("account", gameAccount);
		// The region's id and name are read before the try block, so a null region throws to the
		// caller instead of becoming a timeout return.
		deliver.put("regionId", String.valueOf(region.getId()));
		deliver.put("regionName", region.getName());
		// The delivery fields are sent as one JSON string inside the deliverInfo form field.
		data.put("deliverInfo", HJBUtils.gson.toJson(deliver));
		BaseReturn<Object> ret = null;
		
		try {
			ResponseResult result = call(activity, data, interfaceUrl);
			if (result == null) {
				ret = ExceptionEnums.API_UNKNOW_EXCEPTION.toBaseReturn();
			} else {
				// Only the code and message are kept; no response data is parsed.
				ret = new BaseReturn<Object>();
				ret.setCode(result.getResultCode());
				ret.setMsg(result.getMsg());
			}
		} catch (Throwable e) {
			ret = ExceptionEnums.API_NETWORK_TIMEOUT_EXCEPTION.toBaseReturn();
		}
		
		return ret;
	}
}
