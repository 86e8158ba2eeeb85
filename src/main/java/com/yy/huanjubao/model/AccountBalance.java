package com.yy.huanjubao.model;

import java.math.BigDecimal;

/**
 * Holds four BigDecimal amounts for an account: total, withdrawable, non-withdrawable and locked.
 * Each stays null until its setter runs, and no arithmetic links them here. toString prints all
 * four and shows null for any that are unset.
 */
public class AccountBalance {

    // 总金额
    private BigDecimal totalAmount;

    // 可提现余额
    private BigDecimal pickAmount;

    private BigDecimal noPickAmount; // 不可提现余额

    // 锁定金额，不可进行任何操作
    private BigDecimal lockAmount;

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getPickAmount() {
        return pickAmount;
    }

    public void setPickAmount(BigDecimal pickAmount) {
        this.pickAmount = pickAmount;
    }

    public BigDecimal getNoPickAmount() {
        return noPickAmount;
    }

    public void setNoPickAmount(BigDecimal noPickAmount) {
        this.noPickAmount = noPickAmount;
    }

    public BigDecimal getLockAmount() {
        return lockAmount;
    }

    public void setLockAmount(BigDecimal lockAmount) {
        this.lockAmount = lockAmount;
    }

    /**
     * BigDecimal prints with its scale kept, so 1.50 appears as 1.50 and not 1.5.
     */
    @Override
    public String toString() {
        return "AccountBalance [totalAmount=" + totalAmount + ", pickAmount="
                + pickAmount + ", noPickAmount=" + noPickAmount
                + ", lockAmount=" + lockAmount + "]";
    }
}
