/*
 * Plain bean without checks. String fields default to null, and rate and totalValue to 0.
 */
package com.yy.huanjubao.ybrecharge.model;

/**
 * One prepaid phone card paid in by the card collection recharge. The list goes out as JSON
 * through JsonGenerator (jackson, by getters), so the getter names are the keys the server reads.
 */
public class Card {
	// 卡种id(queryCardConfig 的 card_id)
	private String cardId;
	// 卡号
	private String number;
	// 卡密
	private String password;
	// 折扣率
	private double rate;
	// 面值
	private double totalValue;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * The card password is sent under the key taken from this getter's name, like every other
	 * field.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public double getTotalValue() {
		return totalValue;
	}

	public void setTotalValue(double totalValue) {
		this.totalValue = totalValue;
	}
}
