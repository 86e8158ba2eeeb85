/*
 * Holds one record's quantities, ids, times, nickname, rule and status values, plus a small-image
 * entry, as plain fields with accessors. Unlike the activity, catalog and product types beside it,
 * it does not implement Parcelable, so it cannot be written to a Parcel as it is. The nested
 * SmallImageEntity carries the image data and is attached through setSmallImage.
 */
package com.yy.huanjubao.eyjb.model;

public class EyjbRecordItem {
    /**
     * Counts are int here, while EyjbActivityInfo keeps quantity and joinedQuantity as long.
     * Copying from that class into this one needs a narrowing cast, which keeps only the low 32
     * bits of values above Integer.MAX_VALUE.
     */
    private int quantity;
    private int dealQuantity;
    private long productId;
    private long dealAccountId;
    private int myRefundQuantity;
    private int joinedQuantity;
    private String productTitle;
    private long activityId;
    private long deliverAddrId;
    private long dealTime;
    private long dealNumber;
    private int myQuantity;
    private long closeTime;
    /**
     * Spelled with a lower-case n, unlike dealAccountNickName in EyjbActivityInfo, and the
     * accessors follow this spelling.
     */
    private String dealAccountNickname;
    private long startTime;
    private int applyQuantity;
    private long ruleId;
    private int ruleType;
    /**
     * An int, unlike the long deliverStatus in EyjbActivityInfo, so it can be passed straight to
     * DeliverStatus.getObjectByCode. The accessors keep the underscore, so renaming the field or
     * accessors means changing callers too.
     */
    private int deliver_status;
    private int status;
    /**
     * Null until setSmallImage is called. getSmallImage never creates one.
     */
    private SmallImageEntity smallImage;

    public SmallImageEntity getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(SmallImageEntity smallImage) {
        this.smallImage = smallImage;
    }

    /**
     * A non-static inner class, so each instance holds a hidden reference to an enclosing
     * EyjbRecordItem. Outside this class it can only be created as record.new SmallImageEntity().
     */
    public class SmallImageEntity{

        /**
         * No field here is checked or given a default other than Java's 0 and null.
         */
        private long orderSeq;
        private String smallImageUrl;
        private String bigImageUrl;
        private String linkUrl;
        private int type;
        private String content;

        public long getOrderSeq() {
            return orderSeq;
        }

        public void setOrderSeq(long orderSeq) {
            this.orderSeq = orderSeq;
        }

        public String getSmallImageUrl() {
            return smallImageUrl;
        }

        public void setSmallImageUrl(String smallImageUrl) {
            this.smallImageUrl = smallImageUrl;
        }

        public String getBigImageUrl() {
            return bigImageUrl;
        }

        public void setBigImageUrl(String bigImageUrl) {
            this.bigImageUrl = bigImageUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getDealQuantity() {
        return dealQuantity;
    }

    public void setDealQuantity(int dealQuantity) {
        this.dealQuantity = dealQuantity;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getDealAccountId() {
        return dealAccountId;
    }

    public void setDealAccountId(long dealAccountId) {
        this.dealAccountId = dealAccountId;
    }

    public int getMyRefundQuantity() {
        return myRefundQuantity;
    }

    public void setMyRefundQuantity(int myRefundQuantity) {
        this.myRefundQuantity = myRefundQuantity;
    }

    public int getJoinedQuantity() {
        return joinedQuantity;
    }

    public void setJoinedQuantity(int joinedQuantity) {
        this.joinedQuantity = joinedQuantity;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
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

    public int getMyQuantity() {
        return myQuantity;
    }

    public void setMyQuantity(int myQuantity) {
        this.myQuantity = myQuantity;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public String getDealAccountNickname() {
        return dealAccountNickname;
    }

    public void setDealAccountNickname(String dealAccountNickname) {
        this.dealAccountNickname = dealAccountNickname;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getApplyQuantity() {
        return applyQuantity;
    }

    public void setApplyQuantity(int applyQuantity) {
        this.applyQuantity = applyQuantity;
    }

    public long getRuleId() {
        return ruleId;
    }

    public void setRuleId(long ruleId) {
        this.ruleId = ruleId;
    }

    public int getRuleType() {
        return ruleType;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public int getDeliver_status() {
        return deliver_status;
    }

    public void setDeliver_status(int deliver_status) {
        this.deliver_status = deliver_status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
