/*
 * Wraps three portal requests: the page ad, the page ad list and the home menu. Each builds a
 * parameter map, sends it through the inherited call, and turns the ResponseResult into a typed
 * BaseReturn. A null ResponseResult always becomes API_UNKNOW_EXCEPTION. The ad-list reply is
 * decoded in two stages: first as a list of strings, then each string is decoded again as JSON for
 * one AdModel.
 */
package com.yy.huanjubao.setting.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.ExceptionEnums;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.advertisement.AdModel;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.entrance.model.HomeConfigBean;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigApi extends AbstractApi{
   public static BaseReturn<AdModel> queryBlocks(Activity activity, String type){
	   Map<String, String> data = new HashMap<String, String>();
		// A blank type is left out of the request entirely rather than sent empty.
		if (!HJBStringUtils.isBlank(type)) {
			data.put("type", type);
		}
		String interfaceUrl = "https://portal.example/hjb/api/phone/queryPageAd";
		ResponseResult result = call(activity, data, interfaceUrl);
		if (result == null) {
			return ExceptionEnums.API_UNKNOW_EXCEPTION.toBaseReturn();
		} else {
			return responseToResturn(result, new TypeToken<AdModel>() {
			}.getType());
		}
   }
   
   public static BaseReturn<List<AdModel>> queryAd(Activity activity, String type) {
		Map<String, String> data = new HashMap<String, String>();
		if (!HJBStringUtils.isBlank(type)) {
			data.put("type", type);
		}
		String interfaceUrl = "https://portal.example/hjb/api/phone/queryPageAdList";
		ResponseResult result = call(activity, data, interfaceUrl);
		if (result == null) {
			return ExceptionEnums.API_UNKNOW_EXCEPTION.toBaseReturn();
		} else {
			// First stage: the payload is read as raw strings, and each element is itself the JSON
			// of one AdModel.
			BaseReturn<List<String>> temp = responseToResturn(result, new TypeToken<List<String>>() {
			}.getType());
			BaseReturn<List<AdModel>> ret = new BaseReturn<List<AdModel>>();
			// Code and message are copied even on failure, so a failed or empty reply comes back
			// with them and no result set.
			ret.setCode(temp.getCode());
			ret.setMsg(temp.getMsg());
			if(temp.isSuccess() && temp.getResult()!=null){
				List<AdModel> ads = new ArrayList<AdModel>(temp.getResult().size());
				for(String str : temp.getResult()){
					try {
						AdModel tem = HJBUtils.gson.fromJson(str, new TypeToken<AdModel>() {
				   		}.getType());
						// Elements that decode to null are dropped, so the list can be shorter
						// than the server's.
						if(tem!=null){
							ads.add(tem);
						}
			   		} catch (Throwable e) {//出现异常跳出解析
			   			Logger.e(e);
			   			// One bad element discards the whole call. For example, if the second of
			   			// three strings fails to parse, the first, already parsed ad is lost too
			   			// and API_EXCEPTION is returned.
			   			ret = ExceptionEnums.API_EXCEPTION.toBaseReturn();
			   			return ret;
			   		}
				}
				ret.setResult(ads);
				return ret;
			} else {
				return ret;
			}
		}
	}
   
   /**
    * 首页菜单
    */
   public static BaseReturn<HomeConfigBean> queryHomeMenu(Activity activity) {
		// The map is sent empty because this request takes no parameters.
		Map<String, String> data = new HashMap<String, String>();
		String interfaceUrl = "https://portal.example/hjb/api/phone/queryHomePageFunctionList";
		ResponseResult result = call(activity, data, interfaceUrl);
		if (result == null) {
			return ExceptionEnums.API_UNKNOW_EXCEPTION.toBaseReturn();
		} else {
			return responseToResturn(result, new TypeToken<HomeConfigBean>() {
			}.getType());
		}
	}
}
