/*
 * Read-only holder with no setters; smallImage may be null, so check it before reading its URLs.
 */
package com.yy.huanjubao.eyjb.model;

/**
 * Product summary inside one activity-list entry: title and its small image (may be null).
 */
public class EyjbProductSimpleInfo {
    private String productTitle;
    private EyjbProductImage smallImage;

    public String getProductTitle() {
        return productTitle;
    }

    public EyjbProductImage getSmallImage() {
        return smallImage;
    }
}
