/*
 * Declares the single callback that receives the update level once version checking ends.
 */
package com.yy.huanjubao.component;

/**
 * CheckVersionComponent相关的回调函数
 */
public interface CheckVersionCallBack {

	public void callBack(String level);
}
