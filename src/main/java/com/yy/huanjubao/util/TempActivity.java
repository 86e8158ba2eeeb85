/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.yy.huanjubao.util;

public class TempActivity {
}
