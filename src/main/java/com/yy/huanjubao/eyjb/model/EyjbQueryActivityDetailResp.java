/*
 * Bundles one activity's info, product detail, order list and rule info into a single Parcelable.
 * writeToParcel writes the three single objects with writeParcelable and the order list with
 * writeTypedList. The Parcel constructor reads all four back in that same order, each with the
 * matching reader.
 */
package com.yy.huanjubao.eyjb.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EyjbQueryActivityDetailResp implements Parcelable {
    private EyjbActivityInfo activityInfo;
    private EyjbProductDetailInfo productDetailInfo;
    private List<EyjbOrderInfo> orderInfoList;
    private EyjbRuleInfo ruleInfo;

    public EyjbActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(EyjbActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    public EyjbProductDetailInfo getProductDetailInfo() {
        return productDetailInfo;
    }

    public void setProductDetailInfo(EyjbProductDetailInfo productDetailInfo) {
        this.productDetailInfo = productDetailInfo;
    }

    public List<EyjbOrderInfo> getOrderInfoList() {
        return orderInfoList;
    }

    public void setOrderInfoList(List<EyjbOrderInfo> orderInfoList) {
        this.orderInfoList = orderInfoList;
    }

    public EyjbRuleInfo getRuleInfo() {
        return ruleInfo;
    }

    public void setRuleInfo(EyjbRuleInfo ruleInfo) {
        this.ruleInfo = ruleInfo;
    }

    public static final Parcelable.Creator<EyjbQueryActivityDetailResp> CREATOR = new Parcelable.Creator<EyjbQueryActivityDetailResp>() {
        @Override
        public EyjbQueryActivityDetailResp createFromParcel(Parcel source) {
            return new EyjbQueryActivityDetailResp(source);
        }

        @Override
        public EyjbQueryActivityDetailResp[] newArray(int size) {
            return new EyjbQueryActivityDetailResp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class name before its contents, which is why the
        // reads need a class loader. flags is passed on to each nested write. A null part comes
        // back as null from readParcelable.
        dest.writeParcelable(this.activityInfo, flags);
        dest.writeParcelable(this.productDetailInfo, flags);
        // writeTypedList writes no class names, so the read must be createTypedArrayList with
        // EyjbOrderInfo.CREATOR. Changing only one side to another method breaks the format.
        dest.writeTypedList(this.orderInfoList);
        dest.writeParcelable(this.ruleInfo, flags);
    }

    public EyjbQueryActivityDetailResp() {
    }

    protected EyjbQueryActivityDetailResp(Parcel in) {
        this.activityInfo = in.readParcelable(EyjbActivityInfo.class.getClassLoader());
        this.productDetailInfo = in.readParcelable(EyjbProductDetailInfo.class.getClassLoader());
        this.orderInfoList = in.createTypedArrayList(EyjbOrderInfo.CREATOR);
        this.ruleInfo = in.readParcelable(EyjbRuleInfo.class.getClassLoader());
    }
}
