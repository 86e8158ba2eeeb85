/*
 * Holds one credit history response: a result code, a message and the records, each record a set
 * of string fields with plain getters and setters.
 */
package com.yy.huanjubao.credit.model;

import java.util.ArrayList;

/**信用记录(小微花费)*/
public class UserCreditHistoryInfo {
	public int code;
	public String msg;
	/**
	 * Starts as an empty list, so readers need not handle null unless null is assigned.
	 */
	public ArrayList<UserCreditHistoryItem> list = new ArrayList<UserCreditHistoryItem>();

	public static class UserCreditHistoryItem {
		private String orderType;/**订单类型, OrderCreditEnum.OrderTypeEnum 的 code*/
		private String orderTypeName;/**订单类型中文*/
		private String productName;/**商品名称, 只有消费有*/
		/**
		 * The amount is kept as text, so any arithmetic must parse it first.
		 */
		private String orderAmount;/**金额*/
		private String orderTime;/**时间, 已格式化*/

		public String getOrderType() {
			return orderType;
		}

		public void setOrderType(String orderType) {
			this.orderType = orderType;
		}

		public String getOrderTypeName() {
			return orderTypeName;
		}

		public void setOrderTypeName(String orderTypeName) {
			this.orderTypeName = orderTypeName;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getOrderAmount() {
			return orderAmount;
		}

		public void setOrderAmount(String orderAmount) {
			this.orderAmount = orderAmount;
		}

		public String getOrderTime() {
			return orderTime;
		}

		public void setOrderTime(String orderTime) {
			this.orderTime = orderTime;
		}
	}
}
