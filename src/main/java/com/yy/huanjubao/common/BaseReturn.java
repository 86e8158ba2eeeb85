/*
 * Carries an API response as a code, a message and a typed result; isSuccess compares the code
 * with AbstractApi.SUCC_CODE.
 */
package com.yy.huanjubao.common;

/**
 * 接口返回结果：code 为 0 表示成功，result 为解析后的业务数据
 */
public class BaseReturn<T> {

    private int code;
    private String msg;
    private T result;

    /**
     * Leaves code at 0 and msg and result null until the setters fill them.
     */
    public BaseReturn() {
    }

    public BaseReturn(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public boolean isSuccess() {
        return code == AbstractApi.SUCC_CODE;
    }
}
