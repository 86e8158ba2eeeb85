/*
 * Carries the result of a payment-entry query: the list of PayEntry items, whether password
 * verification is needed, and whether a payment password exists.
 */
package com.yy.huanjubao.pay.model;

import java.util.List;

public class QueryPayEntryRsp {
	/**
	 * Null until setPayEntryInfos is called.
	 */
	private List<PayEntry> payEntryInfos;
	private boolean needVfyPwd;
	private boolean hasPayPwd;

	public List<PayEntry> getPayEntryInfos() {
		return payEntryInfos;
	}

	public void setPayEntryInfos(List<PayEntry> payEntryInfos) {
		this.payEntryInfos = payEntryInfos;
	}

	public boolean isNeedVfyPwd() {
		return needVfyPwd;
	}

	public void setNeedVfyPwd(boolean needVfyPwd) {
		this.needVfyPwd = needVfyPwd;
	}

	public boolean isHasPayPwd() {
		return hasPayPwd;
	}

	public void setHasPayPwd(boolean hasPayPwd) {
		this.hasPayPwd = hasPayPwd;
	}

}
