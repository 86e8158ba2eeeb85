/*
 * Callback the receiver invokes with a custom message and its payload.
 */
package com.yy.hdpush.api;

import android.content.Context;

/**
 * <br/>
 * 类描述: 自定义消息处理接口。<br/>
 */
public interface ICustomMessageHandler {
    public void handler(Context ctx, Message msg, String customMsg);
}
