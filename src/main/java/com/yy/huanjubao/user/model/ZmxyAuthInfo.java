/*
 * Holds the fields of one authorization request as plain strings, plus a nested holder for extra
 * parameters, with a getter and a setter for each. No method reads or checks another field, so
 * values are returned exactly as set. Setters can run in any order, and every field stays null
 * until its setter is called.
 */
package com.yy.huanjubao.user.model;

public class ZmxyAuthInfo {

    /**
     * The URL fields are stored as given; nothing here checks their form.
     */
    private String certifyNotifyUrl;
    private String phoneCert;
    private AddiParamsEntity addiParams;
    private String yyuid;
    private String phone;
    private String idNo;
    private String requestUrl;
    private String appId;
    private String userType;
    private String certifyReturnUrl;
    private String paramToken;
    private String idNoCert;
    private String realNameType;
    private String returnUrl;
    /**
     * ts is kept as a String; nothing here parses or formats it.
     */
    private String ts;
    private String name;

    public void setIdNoCert(String idNoCert) {
        this.idNoCert = idNoCert;
    }

    public void setCertifyReturnUrl(String certifyReturnUrl) {
        this.certifyReturnUrl = certifyReturnUrl;
    }

    public void setParamToken(String paramToken) {
        this.paramToken = paramToken;
    }

    /**
     * The entity is stored by reference, so later changes to its sourceType show through
     * getAddiParams.
     */
    public void setAddiParams(AddiParamsEntity addiParams) {
        this.addiParams = addiParams;
    }

    public void setCertifyNotifyUrl(String certifyNotifyUrl) {
        this.certifyNotifyUrl = certifyNotifyUrl;
    }

    public void setPhoneCert(String phoneCert) {
        this.phoneCert = phoneCert;
    }

    public void setYyuid(String yyuid) {
        this.yyuid = yyuid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setRealNameType(String realNameType) {
        this.realNameType = realNameType;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getIdNoCert() {
        return idNoCert;
    }

    public String getCertifyReturnUrl() {
        return certifyReturnUrl;
    }

    public String getParamToken() {
        return paramToken;
    }

    public AddiParamsEntity getAddiParams() {
        return addiParams;
    }

    public String getCertifyNotifyUrl() {
        return certifyNotifyUrl;
    }

    public String getPhoneCert() {
        return phoneCert;
    }

    public String getYyuid() {
        return yyuid;
    }

    public String getPhone() {
        return phone;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserType() {
        return userType;
    }

    public String getRealNameType() {
        return realNameType;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getTs() {
        return ts;
    }

    /**
     * Declared as an inner class rather than a static one, so each instance keeps a reference to
     * the ZmxyAuthInfo that created it, and code outside needs an existing ZmxyAuthInfo to
     * construct one, as in outer.new AddiParamsEntity().
     */
    public class AddiParamsEntity {

        private String sourceType;

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        public String getSourceType() {
            return sourceType;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }
}
