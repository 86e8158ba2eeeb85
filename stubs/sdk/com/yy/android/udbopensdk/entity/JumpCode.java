/*
 * Stand-in for the YY UDB sign-in SDK (com.yy.android.udbopensdk), which no registry serves:
 * a one-time ticket for another YY service. The bytes are "otp-" + uid (see OpenUdbSdk).
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

public class JumpCode implements IUdbResult {

    private final byte[] otps;

    public JumpCode(byte[] otps) {
        this.otps = otps;
    }

    public byte[] getOtps() {
        return otps;
    }
}
