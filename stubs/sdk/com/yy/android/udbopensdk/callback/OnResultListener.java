/*
 * Stand-in for the YY UDB sign-in SDK (com.yy.android.udbopensdk), which no registry serves:
 * the callback OpenUdbSdk answers through, on the main thread after the call has returned.
 */
package com.yy.android.udbopensdk.callback;

public interface OnResultListener {

    void onResult(IUdbResult result);

    void onFail(String failMsg);
}
