/*
 * Travels between screens as a Parcel: writeToParcel writes the three strings and then the int,
 * and the Parcel constructor reads them back in that sequence, with CREATOR as the entry point
 * Android calls.
 */
package com.yy.huanjubao.eyjb.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a product (gson-parsed, field names are the JSON keys). type 1 is a picture shown
 * by its big/small URL; type 2 is a detail picture reached through linkUrl. Parcel order: small,
 * big, link, type.
 */
public class EyjbProductImage implements Parcelable {
    private String smallImageUrl;
    private String bigImageUrl;
    private String linkUrl;
    /**
     * Left at 0 when the source omits it, which matches neither documented image kind.
     */
    private int type;

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getType() {
        return type;
    }

    public static final Parcelable.Creator<EyjbProductImage> CREATOR = new Parcelable.Creator<EyjbProductImage>() {
        @Override
        public EyjbProductImage createFromParcel(Parcel source) {
            return new EyjbProductImage(source);
        }

        @Override
        public EyjbProductImage[] newArray(int size) {
            return new EyjbProductImage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.smallImageUrl);
        dest.writeString(this.bigImageUrl);
        dest.writeString(this.linkUrl);
        dest.writeInt(this.type);
    }

    /**
     * Leaves every field at its default: null for the URLs and 0 for type.
     */
    public EyjbProductImage() {
    }

    /**
     * Must mirror writeToParcel exactly; reading the int before the strings would misalign every
     * value.
     */
    protected EyjbProductImage(Parcel in) {
        this.smallImageUrl = in.readString();
        this.bigImageUrl = in.readString();
        this.linkUrl = in.readString();
        this.type = in.readInt();
    }
}
