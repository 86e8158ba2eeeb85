/*
 * Stand-in for the YY UDB sign-in SDK (com.yy.android.udbopensdk), which no registry serves:
 * a fresh picture code, its id and its PNG image.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

public class GetPicCodeAck implements IUdbResult {

    public String strInternalId;
    public byte[] imgByte;
}
