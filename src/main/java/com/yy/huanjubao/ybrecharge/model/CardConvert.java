/*
 * Plain mutable bean with no checks: both fields start null, and each setter stores its argument
 * as given, including null or empty strings.
 */
package com.yy.huanjubao.ybrecharge.model;

/**
 * One card (number and password) for the card-to-Y币 exchange. Sent as the cardList JSON through
 * JsonGenerator (jackson, by getters), so cardNo and cardPwd are the keys.
 */
public class CardConvert {
	private String cardNo;
	private String cardPwd;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardPwd() {
		return cardPwd;
	}

	public void setCardPwd(String cardPwd) {
		this.cardPwd = cardPwd;
	}
}
