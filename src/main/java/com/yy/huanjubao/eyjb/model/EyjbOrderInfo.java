/*
 * Carries an order between screens as a Parcel. writeToParcel flattens the fields, and CREATOR
 * rebuilds them through the Parcel constructor, so the two must write and read the same types in
 * the same sequence.
 */
package com.yy.huanjubao.eyjb.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One order of an activity: who bought (account, YY nickname, avatar), when, and the lottery
 * numbers it holds. Parcel order: accountId, yyNickName, userLogo, orderTime, numberList.
 */
public class EyjbOrderInfo implements Parcelable {
    private long accountId;
    private String yyNickName;
    private String userLogo;
    // 下单时间(毫秒)
    private long orderTime;
    // 本单分到的号码
    private List<Long> numberList;

    public long getAccountId() {
        return accountId;
    }

    public String getYyNickName() {
        return yyNickName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public long getOrderTime() {
        return orderTime;
    }

    /**
     * Never null: an order without numbers gives an empty list.
     */
    public List<Long> getNumberList() {
        // Created once and then kept, so later calls return the same list and changes made to it
        // stay on this order.
        if (numberList == null) {
            numberList = new ArrayList<Long>();
        }
        return numberList;
    }

    /**
     * Android looks this field up by name when it unparcels, so it has to stay public, static and
     * final.
     */
    public static final Parcelable.Creator<EyjbOrderInfo> CREATOR = new Parcelable.Creator<EyjbOrderInfo>() {
        @Override
        public EyjbOrderInfo createFromParcel(Parcel source) {
            return new EyjbOrderInfo(source);
        }

        @Override
        public EyjbOrderInfo[] newArray(int size) {
            return new EyjbOrderInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.accountId);
        dest.writeString(this.yyNickName);
        dest.writeString(this.userLogo);
        dest.writeLong(this.orderTime);
        dest.writeList(this.numberList);
    }

    public EyjbOrderInfo() {
    }

    /**
     * Reads long, String, String, long, then the list. Any field added to writeToParcel must be
     * read here at the same point, or every later value shifts.
     */
    protected EyjbOrderInfo(Parcel in) {
        this.accountId = in.readLong();
        this.yyNickName = in.readString();
        this.userLogo = in.readString();
        this.orderTime = in.readLong();
        // readList appends into the list it is given, so a fresh list must exist first; once this
        // constructor runs, the field is not null.
        this.numberList = new ArrayList<Long>();
        in.readList(this.numberList, Long.class.getClassLoader());
    }
}
