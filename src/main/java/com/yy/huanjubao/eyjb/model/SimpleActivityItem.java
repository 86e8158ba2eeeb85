/*
 * Groups one activity's info, product summary and rule info, and gives a display image URL drawn
 * from the product summary.
 */
package com.yy.huanjubao.eyjb.model;

public class SimpleActivityItem {
    private EyjbActivityInfo activityInfo;
    private EyjbProductSimpleInfo productSimpleInfo;
    private EyjbRuleInfo ruleInfo;

    /**
     * Returns "" when productSimpleInfo or its small image is null. Otherwise it returns whatever
     * getSmallImageUrl gives, without checking it.
     */
    public String getFirstProductImageUrl() {
        if (productSimpleInfo != null && productSimpleInfo.getSmallImage() != null) {
            return productSimpleInfo.getSmallImage().getSmallImageUrl();
        }
        return "";
    }

    public EyjbActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(EyjbActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    public EyjbRuleInfo getRuleInfo() {
        return ruleInfo;
    }

    public void setRuleInfo(EyjbRuleInfo ruleInfo) {
        this.ruleInfo = ruleInfo;
    }

    public EyjbProductSimpleInfo getProductSimpleInfo() {
        return productSimpleInfo;
    }

    public void setProductSimpleInfo(EyjbProductSimpleInfo productSimpleInfo) {
        this.productSimpleInfo = productSimpleInfo;
    }
}
