/*
 * Holds a product's title, id, description, short name, type and image list, and is Parcelable so
 * the whole set can be flattened and rebuilt. The five scalar fields are written first and the
 * image list last. The Parcel constructor reads them back in that same order.
 */
package com.yy.huanjubao.eyjb.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EyjbProductDetailInfo implements Parcelable {
    private String productTitle;
    private long productId;
    private String productDescribe;
    private String productShortName;
    private long productType;
    /**
     * Package-private, unlike the other fields, so classes in this package can read or assign it
     * directly without the accessors.
     */
    List<EyjbProductImage> productImage;

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setProductDescribe(String productDescribe) {
        this.productDescribe = productDescribe;
    }

    public void setProductShortName(String productShortName) {
        this.productShortName = productShortName;
    }

    public void setProductType(long productType) {
        this.productType = productType;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductDescribe() {
        return productDescribe;
    }


    public String getProductShortName() {
        return productShortName;
    }

    public long getProductType() {
        return productType;
    }

    public List<EyjbProductImage> getProductImage() {
        return productImage;
    }

    public void setProductImage(List<EyjbProductImage> productImage) {
        this.productImage = productImage;
    }

    public static final Parcelable.Creator<EyjbProductDetailInfo> CREATOR = new Parcelable.Creator<EyjbProductDetailInfo>() {
        @Override
        public EyjbProductDetailInfo createFromParcel(Parcel source) {
            return new EyjbProductDetailInfo(source);
        }

        @Override
        public EyjbProductDetailInfo[] newArray(int size) {
            return new EyjbProductDetailInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productTitle);
        dest.writeLong(this.productId);
        dest.writeString(this.productDescribe);
        dest.writeString(this.productShortName);
        dest.writeLong(this.productType);
        // writeList writes the list length and then each element through Parcel.writeValue. Each
        // EyjbProductImage must therefore be a type writeValue supports, or writing throws.
        dest.writeList(this.productImage);
    }

    public EyjbProductDetailInfo() {
    }

    protected EyjbProductDetailInfo(Parcel in) {
        this.productTitle = in.readString();
        this.productId = in.readLong();
        this.productDescribe = in.readString();
        this.productShortName = in.readString();
        this.productType = in.readLong();
        // readList adds into an existing list instead of creating one, so the list is built here
        // first. This also means productImage is never null after unparceling.
        this.productImage = new ArrayList<EyjbProductImage>();
        // The class loader lets the Parcel create the EyjbProductImage elements whose class names
        // writeList recorded.
        in.readList(this.productImage, EyjbProductImage.class.getClassLoader());
    }
}
