/*
 * Holds one payment entry's fields: an id, a display name, a sort order, tips, a status code and a
 * status message. Each field is paired with a boolean flag that records whether it was set. The
 * value setters never touch a flag, so code that fills a field must also call the matching setSet…
 * method if readers check isSet…. No value is checked, and every field starts as null, 0 or false.
 */
package com.yy.huanjubao.pay.model;

public class PayEntry {
	private String payEntryId;
	private boolean setPayEntryId;

	private String payEntryName;
	private boolean setPayEntryName;

	/**
	 * Because showOrder defaults to 0, only isSetShowOrder can tell an explicit 0 apart from a
	 * value that was never supplied.
	 */
	private int showOrder;
	private boolean setShowOrder;

	private String tips;
	private boolean setTips;

	private String statusCode;
	private boolean setStatusCode;

	private String statusMsg;
	private boolean setStatusMsg;

	
	
	/**
	 * The setSet… methods write only the flag and leave the paired value as it was, so a flag and
	 * its value can disagree.
	 */
	public void setSetStatusMsg(boolean setStatusMsg) {
		this.setStatusMsg = setStatusMsg;
	}

	public void setSetShowOrder(boolean setShowOrder) {
		this.setShowOrder = setShowOrder;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public void setSetStatusCode(boolean setStatusCode) {
		this.setStatusCode = setStatusCode;
	}

	public void setPayEntryName(String payEntryName) {
		this.payEntryName = payEntryName;
	}
	
	public void setSetPayEntryId(boolean setPayEntryId) {
		this.setPayEntryId = setPayEntryId;
	}

	public void setSetPayEntryName(boolean setPayEntryName) {
		this.setPayEntryName = setPayEntryName;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public void setSetTips(boolean setTips) {
		this.setTips = setTips;
	}

	public void setPayEntryId(String payEntryId) {
		this.payEntryId = payEntryId;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSetStatusMsg() {
		return setStatusMsg;
	}

	public boolean isSetShowOrder() {
		return setShowOrder;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public boolean isSetStatusCode() {
		return setStatusCode;
	}

	public String getPayEntryName() {
		return payEntryName;
	}

	public boolean isSetPayEntryId() {
		return setPayEntryId;
	}

	public boolean isSetPayEntryName() {
		return setPayEntryName;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public boolean isSetTips() {
		return setTips;
	}

	public String getPayEntryId() {
		return payEntryId;
	}

	public String getTips() {
		return tips;
	}

	public String getStatusCode() {
		return statusCode;
	}


}
