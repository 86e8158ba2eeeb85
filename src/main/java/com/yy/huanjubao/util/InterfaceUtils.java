/*
 * Converts request parameter maps to JSON text and parses server responses into flat string maps.
 * Requests go out through JsonGenerator.toJson; responses arrive as a JSON object or array whose
 * values are flattened with String.valueOf, so nested objects stay as JSON text. Parse failures
 * are logged and yield whatever was collected so far, never an exception. parseURLQuery separately
 * splits and decodes a URL query string.
 */
package com.yy.huanjubao.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterfaceUtils {
	
	public static String requestData(Map<String,String> paramMaps){
		
		// Returns null when serialization fails, because toJson logs and swallows the error.
		return JsonGenerator.toJson(paramMaps);
		
	}
	
	public static Map<String, String> getResponseResult(String responseStr) {
		Map<String, String> valueMap;
		if (HJBStringUtils.isBlank(responseStr)) {
			valueMap = new HashMap<String, String>();
		} else {
			valueMap=new HashMap<String, String>();
				try {
					
					JSONObject jsonObject = new JSONObject(responseStr);
					
					//获取这个对象里面的各种keys
					Iterator<String> ite =  jsonObject.keys();
					while(ite.hasNext()){ //遍历这个对象
						String key = ite.next();
						Object value = jsonObject.get(key);
						String v = String.valueOf(value);
						// Keys whose value prints as "null" are dropped, so callers see a missing
						// key rather than the text "null".
						if (!v.equals("null")){
							valueMap.put(key, String.valueOf(value));
						}

					}
				} catch (Exception e) {
                    e.printStackTrace();
                    Log.e("getResponseResult1", e.getMessage() + "\n"+e.toString()+" responseStr:"+responseStr);
				}
		}
		return valueMap;

	}
	
	public static List<Map<String, String>> getResponseResultToList(String responseStr) {
		List<Map<String, String>> list;
		if (HJBStringUtils.isBlank(responseStr)) {
			list = new ArrayList<Map<String, String>>();
		} else {
			list=new ArrayList<Map<String, String>>();
				JSONArray josnArray;
				try {
					josnArray = new JSONArray(responseStr);
					for(int i=0;i<josnArray.length();i++){
						Map<String, String> valueMap=new HashMap<String, String>();
						JSONObject jsonObject = josnArray.getJSONObject(i);
						//获取这个对象里面的各种keys
						Iterator<String> ite =  jsonObject.keys();
						while(ite.hasNext()){ //遍历这个对象
							String key = ite.next();
							Object value = jsonObject.get(key);
							// Unlike getResponseResult, null values are kept here as the string
							// "null".
							valueMap.put(key, String.valueOf(value));
						}
						list.add(valueMap);
					}
				} catch (JSONException e1) {
					// A malformed element stops parsing, and elements already added stay in the
					// returned list.
					Log.e("getResponseResult2", e1.getMessage() + "\n"+e1.toString()+" responseStr:"+responseStr);
				}
		}
		return list;

	}

	public static  Map<String, String> parseURLQuery(URL url) {  
		  
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();  
          
        String query = url.getQuery();  
        if (query == null) {
            return query_pairs;
        }
        String[] pairs = query.split("&");  
        for (String pair : pairs) {  
            // Pairs without '=' are skipped; splitting at the first '=' keeps later '=' signs in
            // the value, e.g. "a=b=c" maps a to "b=c".
            int idx = pair.indexOf("=");  
            if (idx < 0) {
                continue;
            }
            try {  
                // A repeated key keeps its last value, while the LinkedHashMap keeps the position
                // of its first appearance.
                query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));  
            } catch (UnsupportedEncodingException e) {  
                break;  
            }  
        }  
          
        return query_pairs;  
    }  

}
