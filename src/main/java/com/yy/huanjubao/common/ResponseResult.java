/*
 * Holds the outcome of an interface call: a numeric result code, a message and the raw JSON body,
 * where success means a code of exactly 0.
 */
package com.yy.huanjubao.common;

import com.yy.huanjubao.util.InterfaceUtils;

import java.util.Map;

public class ResponseResult {
    private String msg;
    /**
     * Starts at -1, so a result that was never filled in reports isSuccess() as false.
     */
    private int resultCode = -1;
    private String jsonData;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
    
    /**
     * Copies both the description and the code from the given ExceptionEnums value, overwriting
     * any earlier msg and resultCode.
     */
    public void setExceptionEnum(ExceptionEnums enmus){
    	this.msg = enmus.getDesc();
    	this.resultCode = enmus.getCode();
    }
    
    /**
     * Parses jsonData through InterfaceUtils again on every call, with no caching, and then looks
     * up jsonKey in the resulting map.
     */
    public String getValueBy(String jsonKey){
    	Map<String, String> resultMap = InterfaceUtils.getResponseResult(jsonData);
    	String value = resultMap.get(jsonKey);
    	return value;
    }

    @Override
    public String toString() {
        return "ResponseResult [resultCode=" + resultCode + ", msg=" + msg + ", jsonData=" + jsonData + "]";
    }
    
    public boolean isSuccess() {
        return resultCode == 0;
    }
}
