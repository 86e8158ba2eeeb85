/*
 * Holds a catalog's name, id, logo and description as four strings and makes them Parcelable.
 * writeToParcel and the Parcel constructor move the strings in the same order: name, id, logo,
 * desc. That shared order is the only thing that keeps each string in its own field.
 */
package com.yy.huanjubao.eyjb.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EyjbCatalog implements Parcelable {
    private String catalogName;

    private String catalogId;

    private String catalogLogo;

    private String catalogDesc;

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setCatalogLogo(String catalogLogo) {
        this.catalogLogo = catalogLogo;
    }

    public void setCatalogDesc(String catalogDesc) {
        this.catalogDesc = catalogDesc;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getCatalogLogo() {
        return catalogLogo;
    }

    public String getCatalogDesc() {
        return catalogDesc;
    }

    /**
     * Looked up by name during unparceling, and hands the Parcel to the protected constructor.
     */
    public static final Parcelable.Creator<EyjbCatalog> CREATOR = new Parcelable.Creator<EyjbCatalog>() {
        @Override
        public EyjbCatalog createFromParcel(Parcel source) {
            return new EyjbCatalog(source);
        }

        @Override
        public EyjbCatalog[] newArray(int size) {
            return new EyjbCatalog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All four values are strings, so swapping two writes would not fail on read. It would quietly
     * exchange those two fields, for example putting the logo into catalogId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.catalogName);
        dest.writeString(this.catalogId);
        dest.writeString(this.catalogLogo);
        dest.writeString(this.catalogDesc);
    }

    /**
     * Needed alongside the Parcel constructor. All four fields start as null.
     */
    public EyjbCatalog() {
    }

    protected EyjbCatalog(Parcel in) {
        this.catalogName = in.readString();
        this.catalogId = in.readString();
        this.catalogLogo = in.readString();
        this.catalogDesc = in.readString();
    }

}
