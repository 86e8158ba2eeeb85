/*
 * Stand-in for the YY UDB sign-in SDK (com.yy.android.udbopensdk), which no registry serves:
 * the answer to a login. resCode 0 is success (yyuid and loginData filled), 1 asks for a picture
 * code (picId, picData), 2 asks for a second factor (dynamicTokenReqs), 18 means the account is
 * banned; the other codes are refusals explained by getResCodeInfo(). Codes: see OpenUdbSdk.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

import java.util.List;

public class LoginAck2 implements IUdbResult {

    public int resCode;
    public long yyuid;
    public LoginData loginData;
    public List<DynamicTokenReq> dynamicTokenReqs;
    public String picId;
    public byte[] picData;

    public static class LoginData {
        public String passport;
        public long yyid;
    }

    /** tokenType 2: mobile token, 4: hardware token, 8: SMS code. */
    public static class DynamicTokenReq {
        public int tokenType;
    }

    public String getResCodeInfo() {
        switch (resCode) {
        case 0:
            return "登录成功";
        case 1:
            return "请输入图片验证码";
        case 2:
            return "请输入动态密码";
        case 3:
            return "帐号或密码错误";
        case 5:
            return "登录已失效，请重新登录";
        case 6:
            return "没有需要验证的登录";
        case 18:
            return "帐号已被封禁";
        case -131:
            return "网络错误";
        default:
            return "登录失败(" + resCode + ")";
        }
    }
}
