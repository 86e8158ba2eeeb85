/*
 * Mutable holder for four BigDecimal amounts of an account balance, with plain getters, setters
 * and a toString that prints all four.
 */
package com.yy.huanjubao.user.model;

import java.math.BigDecimal;

public class AccountBalance {
	/**
	 * No relation among the four amounts is enforced. Setters store any value, null included, and
	 * toString prints null for unset fields.
	 */
	private BigDecimal totalAmount;
	private BigDecimal pickAmount;
	private BigDecimal noPickAmount;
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

	@Override
	public String toString() {
		return "AccountBalance [totalAmount=" + totalAmount + ", pickAmount=" + pickAmount + ", noPickAmount="
				+ noPickAmount + ", lockAmount=" + lockAmount + "]";
	}

}
