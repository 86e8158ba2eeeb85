/*
 * Passed between screens as a Parcel: writeToParcel and the Parcel constructor keep the same int,
 * String, long sequence, and CREATOR is what Android calls to rebuild it.
 */
package com.yy.huanjubao.eyjb.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rule of an activity. ruleType 1 runs until a time (the time left is shown), any other type
 * ends when all shares are sold (the remaining quantity is shown); price is the display price of
 * one share; limit is the per-user share limit, 0 or less meaning no limit. Parcel order:
 * ruleType, price, limit.
 */
public class EyjbRuleInfo implements Parcelable {
    private int ruleType;
    /**
     * Kept as text and shown as received; nothing here parses it or formats it as a number.
     */
    private String price;
    /**
     * Test for no limit with <= 0, not == 0, since negative values mean the same.
     */
    private long limit;

    public int getRuleType() {
        return ruleType;
    }

    public String getPrice() {
        return price;
    }

    public long getLimit() {
        return limit;
    }

    public static final Parcelable.Creator<EyjbRuleInfo> CREATOR = new Parcelable.Creator<EyjbRuleInfo>() {
        @Override
        public EyjbRuleInfo createFromParcel(Parcel source) {
            return new EyjbRuleInfo(source);
        }

        @Override
        public EyjbRuleInfo[] newArray(int size) {
            return new EyjbRuleInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ruleType);
        dest.writeString(this.price);
        dest.writeLong(this.limit);
    }

    public EyjbRuleInfo() {
    }

    /**
     * Changing the field order here without the same change in writeToParcel would read the price
     * from the wrong bytes.
     */
    protected EyjbRuleInfo(Parcel in) {
        this.ruleType = in.readInt();
        this.price = in.readString();
        this.limit = in.readLong();
    }
}
