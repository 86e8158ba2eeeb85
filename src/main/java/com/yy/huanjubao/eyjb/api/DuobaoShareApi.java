/*
 * Wraps the show-order endpoints: uploading pictures, loading a page of items and adding an item.
 * In each method a null ResponseResult becomes an unknown-error return, and any Throwable inside
 * the try becomes a network-timeout return. The caller therefore gets a BaseReturn instead of an
 * exception.
 */
package com.yy.huanjubao.eyjb.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.ExceptionEnums;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.eyjb.model.EyjbShareItem;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 夺宝晒单
 * 
 */
public class DuobaoShareApi extends AbstractApi {

	/**
	 * 上传晒单图片
	 * @param paths 需要上传的图片路径
	 * @return 上传后的图片路径和原始路径的一一对应
	 */
	public static BaseReturn<Map<String, String>> uploadSharePicture(Activity activity, List<String> paths) {
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/uploadFile";
		BaseReturn<Map<String, String>> ret = null;
		try {
			ResponseResult result = callFileUpload(activity, "duobaoShow", paths, interfaceUrl);
			if (result == null) {
				ret = ExceptionEnums.API_UNKNOW_EXCEPTION.toBaseReturn();
			} else {
				ret = new BaseReturn<Map<String, String>>();
				// Code and message are copied before success is checked, so a non-zero code comes
				// back with them and no result map.
				ret.setCode(result.getResultCode());
				ret.setMsg(result.getMsg());
				
				if(result.getResultCode() == 0) {
					// The map is parsed from the response's JSON data, and a null map counts as a
					// failed call.
					Map<String, String> temp = InterfaceUtils.getResponseResult(result.getJsonData());
					if(temp == null) {
						ret = ExceptionEnums.API_EXCEPTION.toBaseReturn();
					} else {
						Map<String, String> urls = new HashMap<String, String>(paths.size());
						// Server keys are numbered from 1 in the order of paths. The first path
						// pairs with file1, the second with file2, and so on.
						int index = 0;
						for(String path : paths) {
							index++;
							String newUrl = temp.get("file" + index);
							if(newUrl != null) {
								// Keys are the local paths, so a repeated path keeps only the URL
								// of its last occurrence.
								urls.put(path, newUrl);
							} else {
								// One missing key fails the whole upload, and no partial map is
								// returned.
								ret = ExceptionEnums.API_EXCEPTION.toBaseReturn();
								return ret;
							}
						}
						ret.setResult(urls);
					}
				}
			}
		} catch (Throwable e) {
			ret = ExceptionEnums.API_NETWORK_TIMEOUT_EXCEPTION.toBaseReturn();
		}

		return ret;
	}
	
	/**
	 * 加载晒单
	 * @param offsetTime=0 加载时间之前的数据
	 * @return
	 */
	public static BaseReturn<List<EyjbShareItem>> getShareItems(Activity activity, long offsetTime) {
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/queryShow";
		BaseReturn<List<EyjbShareItem>> ret = null;
		try {
			Map<String, String> params = new HashMap<String, String>(2);
			// lastTime is the offset as a decimal string, and the page size is fixed at 10.
			params.put("lastTime", offsetTime+"");
			params.put("pageSize", "10");
			ResponseResult result = call(activity, params, interfaceUrl);
			if (result == null) {
				ret = ExceptionEnums.API_UNKNOW_EXCEPTION.toBaseReturn();
			} else {
				ret = responseToResturn(result, new TypeToken<List<EyjbShareItem>>(){}.getType());
			}
		} catch (Throwable e) {
			ret = ExceptionEnums.API_NETWORK_TIMEOUT_EXCEPTION.toBaseReturn();
		}

		return ret;
	}
	
	/**
	 * 添加一个晒单项
	 * @param params
	 * @return
	 */
	public static BaseReturn<Object> addShareItem(Activity activity, Map<String, Object> params) {
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/addShow";
		BaseReturn<Object> ret = null;
		try {
			// The whole params map is serialized to one JSON string and passed to the String
			// overload of call.
			String data = HJBUtils.gson.toJson(params);
			ResponseResult result = call(activity, data, interfaceUrl);
			if (result == null) {
				ret = ExceptionEnums.API_UNKNOW_EXCEPTION.toBaseReturn();
			} else {
				// Only the code and message are returned; the response data is not read.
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
