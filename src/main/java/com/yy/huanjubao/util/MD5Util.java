/*
 * Hashes strings to lowercase hex MD5 and builds login and payment password hashes by chaining
 * those digests. Each round hashes the previous hex digest concatenated with the next input, all
 * encoded as UTF-8.
 */
package com.yy.huanjubao.util;

import android.util.Log;

import java.security.MessageDigest;

/**
 * 加密工具
 */
public class MD5Util {
    /**
     * 把明文账密加密后返回密文版登陆用户密码串的
     *
     * @param password      密码明文
     * @param account       账号
     * @param paypwdvfycode 支付密码校验串
     * @return 密码密文
     */
    public static String toMD5PayPwd(String password, String account, String paypwdvfycode) {


        String pwdParms = toMD5(password, "UTF-8");

        // The hex digest of the password is concatenated with the account and hashed again.
        pwdParms = toMD5(pwdParms + account, "UTF-8");

        // A third round appends paypwdvfycode to the same two rounds that toMD5Pwd performs.
        pwdParms = toMD5(pwdParms + paypwdvfycode, "UTF-8");

        return pwdParms;
    }

    public static String toMD5Pwd(String password, String account) {


        String pwdParms = toMD5(password, "UTF-8");

        pwdParms = toMD5(pwdParms + account, "UTF-8");

        return pwdParms;
    }

    /**
     * 将汉字用MD5加密成16进制的字符串
     */
    public static String toMD5(String chinese, String charset) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(chinese.getBytes(charset));
            byte[] encryContext = md5.digest();
            // The result is always 32 hex characters, two per digest byte.
            return getString(encryContext).toLowerCase();
        } catch (Exception ex) {
            Log.e("toMD5", "MD5加密异常", ex);
        }
        // Reached only when the digest lookup or the charset encoding throws.
        return null;
    }

    /**
     * 字节转换成字符串
     */
    private static String getString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // %02X pads each byte to two digits and prints negative bytes as their unsigned value,
            // e.g. (byte)-1 becomes FF.
            sb.append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }
}
