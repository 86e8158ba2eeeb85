/*
 * Stand-in for the YY UDB sign-in SDK (com.yy.android.udbopensdk), which no registry serves:
 * the marker type of every answer OpenUdbSdk hands to an OnResultListener.
 */
package com.yy.android.udbopensdk.callback;

public interface IUdbResult {
}
