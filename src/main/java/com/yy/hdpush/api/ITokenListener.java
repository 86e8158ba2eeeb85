/*
 * Callback the receiver fires only when a differing push token arrives.
 */
package com.yy.hdpush.api;

import android.content.Context;

/**
 * <br/>
 * 类描述: token更新监听，收到新的token时回调。<br/>
 */
public interface ITokenListener {

    public void onTokenReceived(String token, Context cxt);

}
