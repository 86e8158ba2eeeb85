/*
 * Declares an empty utility class with no fields or methods.
 */
package com.yy.huanjubao.util;

public class AlipayUtils {
}
