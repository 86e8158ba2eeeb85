/*
 * Stand-in for the Zhima credit (ZMXY) SDK (com.android.moblie.zmxy.antgroup.creditsdk.app,
 * package spelt as the app imports it), which no registry serves: the answer to an identity
 * check.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.os.Bundle;

public interface ICreditListener {

    void onComplete(Bundle result);

    void onError(Bundle result);

    void onCancel();
}
