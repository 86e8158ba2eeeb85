/*
 * Bundles an Activity class to start, its Bundle data and a trigger flag.
 */
package com.yy.huanjubao.entrance.model;

import android.os.Bundle;

/**
 * 启动Activity 的信息
 *
 */
public class StartActionInfo {
	
	public Class actionClass;
	
	public Bundle data;
	
	public boolean needTrigerAction = false;
	
}
