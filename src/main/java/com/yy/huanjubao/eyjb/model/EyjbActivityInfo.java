/*
 * Carries one activity's stock, buyer, delivery and timing values, and can be flattened into an
 * Android Parcel and rebuilt from one. Values are set through the setters, or by CREATOR, which
 * reads a Parcel that writeToParcel filled. The writer and the reading constructor share one fixed
 * order of 14 longs and 5 strings. That order is the whole format, because the Parcel stores no
 * field names.
 */
package com.yy.huanjubao.eyjb.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EyjbActivityInfo implements Parcelable {
    private long quantity; //库存
    private long productId;
    private String deliverTicket; //邮寄单号
    private String dealAccountNickName;
    private long dealAccountId;
    private long joinedQuantity; //已经购买的数量
    private String remark;
    private String deliverCompany;
    private String virtualRecvInfo; //虚拟充值的信息
    /**
     * Stored as a long, while the DeliverStatus codes and getObjectByCode use int, so a cast is
     * needed to look this value up.
     */
    private long deliverStatus;
    private long activityId;
    private long deliverAddrId;
    private long dealTime; //成团时间
    private long dealNumber;
    private long closeTime; //关闭团时间


    /**
     * These four come last in both writeToParcel and the Parcel constructor. A new field can go
     * anywhere, as long as both lists get it at the same position.
     */
    private long startTime;
    private long ruleId;
    private long status;
    private long showId;

    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getDeliverTicket() {
        return deliverTicket;
    }

    public void setDeliverTicket(String deliverTicket) {
        this.deliverTicket = deliverTicket;
    }

    public String getDealAccountNickName() {
        return dealAccountNickName;
    }

    public void setDealAccountNickName(String dealAccountNickName) {
        this.dealAccountNickName = dealAccountNickName;
    }

    public long getDealAccountId() {
        return dealAccountId;
    }

    public void setDealAccountId(long dealAccountId) {
        this.dealAccountId = dealAccountId;
    }

    public long getJoinedQuantity() {
        return joinedQuantity;
    }

    public void setJoinedQuantity(long joinedQuantity) {
        this.joinedQuantity = joinedQuantity;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDeliverCompany() {
        return deliverCompany;
    }

    public void setDeliverCompany(String deliverCompany) {
        this.deliverCompany = deliverCompany;
    }

    public String getVirtualRecvInfo() {
        return virtualRecvInfo;
    }

    public void setVirtualRecvInfo(String virtualRecvInfo) {
        this.virtualRecvInfo = virtualRecvInfo;
    }

    public long getDeliverStatus() {
        return deliverStatus;
    }

    public void setDeliverStatus(long deliverStatus) {
        this.deliverStatus = deliverStatus;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public long getDeliverAddrId() {
        return deliverAddrId;
    }

    public void setDeliverAddrId(long deliverAddrId) {
        this.deliverAddrId = deliverAddrId;
    }

    public long getDealTime() {
        return dealTime;
    }

    public void setDealTime(long dealTime) {
        this.dealTime = dealTime;
    }

    public long getDealNumber() {
        return dealNumber;
    }

    public void setDealNumber(long dealNumber) {
        this.dealNumber = dealNumber;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getRuleId() {
        return ruleId;
    }

    public void setRuleId(long ruleId) {
        this.ruleId = ruleId;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public long getShowId() {
        return showId;
    }

    public void setShowId(long showId) {
        this.showId = showId;
    }

    /**
     * Android finds this public static field by the name CREATOR when it unparcels the type.
     * createFromParcel passes the Parcel to the protected constructor. newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Parcelable.Creator<EyjbActivityInfo> CREATOR = new Parcelable.Creator<EyjbActivityInfo>() {
        @Override
        public EyjbActivityInfo createFromParcel(Parcel source) {
            return new EyjbActivityInfo(source);
        }

        @Override
        public EyjbActivityInfo[] newArray(int size) {
            return new EyjbActivityInfo[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor, which is the only content kind these
     * flags report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in declaration order. flags goes unused because no nested Parcelable is
     * written. Each write must be matched by a read at the same position in the Parcel
     * constructor. For example, adding writeString(x) after productId without a matching
     * readString would make x land in deliverTicket, and every later field would then read its
     * neighbour's value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.quantity);
        dest.writeLong(this.productId);
        // writeString accepts null and readString returns null again, so the five string fields
        // may be left unset.
        dest.writeString(this.deliverTicket);
        dest.writeString(this.dealAccountNickName);
        dest.writeLong(this.dealAccountId);
        dest.writeLong(this.joinedQuantity);
        dest.writeString(this.remark);
        dest.writeString(this.deliverCompany);
        dest.writeString(this.virtualRecvInfo);
        dest.writeLong(this.deliverStatus);
        dest.writeLong(this.activityId);
        dest.writeLong(this.deliverAddrId);
        dest.writeLong(this.dealTime);
        dest.writeLong(this.dealNumber);
        dest.writeLong(this.closeTime);
        dest.writeLong(this.startTime);
        dest.writeLong(this.ruleId);
        dest.writeLong(this.status);
        dest.writeLong(this.showId);
    }

    /**
     * Declared explicitly because declaring the Parcel constructor removes the implicit
     * no-argument one. It leaves every long at 0 and every string null.
     */
    public EyjbActivityInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Each readLong or readString consumes the
     * next value, so a Parcel filled in any other order gives wrong values or fails.
     */
    protected EyjbActivityInfo(Parcel in) {
        this.quantity = in.readLong();
        this.productId = in.readLong();
        this.deliverTicket = in.readString();
        this.dealAccountNickName = in.readString();
        this.dealAccountId = in.readLong();
        this.joinedQuantity = in.readLong();
        this.remark = in.readString();
        this.deliverCompany = in.readString();
        this.virtualRecvInfo = in.readString();
        this.deliverStatus = in.readLong();
        this.activityId = in.readLong();
        this.deliverAddrId = in.readLong();
        this.dealTime = in.readLong();
        this.dealNumber = in.readLong();
        this.closeTime = in.readLong();
        this.startTime = in.readLong();
        this.ruleId = in.readLong();
        this.status = in.readLong();
        this.showId = in.readLong();
    }
}
