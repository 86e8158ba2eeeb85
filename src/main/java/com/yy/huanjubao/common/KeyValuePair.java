/*
 * Mutable public pair of two strings: a key and its value.
 */
package com.yy.huanjubao.common;

/**
 * 键值对对象
 */
public class KeyValuePair {

	public String key;
	
	public String value;
}
