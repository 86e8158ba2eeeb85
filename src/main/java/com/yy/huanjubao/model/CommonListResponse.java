/*
 * Response envelope holding a code, message, raw data string, count and a list of string maps that
 * starts empty.
 */
package com.yy.huanjubao.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonListResponse {
    public String data;
    public int code;
    public String msg;
    public int count;
    public List<Map<String,String>> list = new ArrayList<Map<String, String>>();
}
