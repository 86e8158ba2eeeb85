/*
 * Holds a response's code, message and data string, plus a count and a list of string maps that
 * starts empty rather than null.
 */
package com.yy.huanjubao.eyjb.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonListResponse {
    public int code;
    public String data;
    public String msg;
    //list
    public int count;
    public List<Map<String,String>> list = new ArrayList<>();
}
