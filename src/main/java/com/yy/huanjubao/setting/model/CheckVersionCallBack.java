/*
 * Receives the forceUpdate level once a version check is settled.
 */
package com.yy.huanjubao.setting.model;

public interface CheckVersionCallBack {
	public void callBack(String version);
	public void theNewestVersion(String version);
}
