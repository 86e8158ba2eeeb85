/*
 * Groups six enums for credit orders: order state, repay way, order type, reconciliation state,
 * refund state and repayment state. OrderStateEnum, OrderTypeEnum and BalanceStateEnum use string
 * codes and have no lookup, so callers match a code by comparing getCode() strings. The other
 * three use int codes, and each has a static getByCode that scans values() and returns null when
 * nothing matches. Every enum has setters, which change the shared constants.
 */
package com.yy.huanjubao.enums;

/**
 * 信用订单相关枚举
 *
 */
public class OrderCreditEnum {

	/**
	 * 订单状态枚举
	 *
	 */
	public static enum OrderStateEnum {
		/**
		 * Codes run from "1" to "9" as strings. Several descriptions end in a space, such as "新建
		 * ", so an exact text comparison has to include that space.
		 */
		ORDER_NEW("1","新建 "),
		ORDER_SUCC("2","订单成功 "),
		SEND_ACCOUNT("3","订单已发送记账"),
		ACCOUNT_SUCC("4","已通知记账成功"),
		ORDER_CANCEL("5","订单取消"),
		ORDER_REVOKE("6","撤销 （需要记反向账，可先不支持）"),
		ACCOUNT_FAIL("7","记账失败"),
		ORDER_REPEAT_REPAY("8","重复付款"),	
		ORDER_REFUND("9","已退款")
		;
		private OrderStateEnum (String code,String desc){
			this.code = code;
			this.desc = desc;
		}
		
		private String code;
		private String desc;
		
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
	}
	
	/**
	 * 还款方式枚举
	 *
	 */
	public static enum RepayWayEnum {
		ORDER_REPAYMENT_REPAYWAY_ACTIVELY(1,"主动还款"),
		/**
		 * The comma before the semicolon is legal Java and adds no constant.
		 */
		ORDER_REPAYMENT_REPAYWAY_PASSIVELY(2,"被动还款"),;
		private RepayWayEnum (int code,String desc){
			this.code = code;
			this.desc = desc;
		}
		
		private int code;
		private String desc;
		
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		/**
		 * Example: 2 returns ORDER_REPAYMENT_REPAYWAY_PASSIVELY, while 3 returns null. Callers
		 * must handle null before using the result.
		 */
		public static RepayWayEnum getByCode(int repay_way) {
			
			for(RepayWayEnum rwe :RepayWayEnum.values()){
				if(repay_way == rwe.getCode()){
					return rwe;
				}
			}
			return null;
		}
	}
	/**
	 * 订单类型枚举
	 *
	 */
	public static enum OrderTypeEnum {
		/**
		 * Order type codes are strings "1" to "5". Passive repayment is "5" here but the int 2 in
		 * RepayWayEnum, so the two code sets cannot be swapped.
		 */
		CONSUME("1","消费"),
		REPAYMENT("2","还款 "),	
		CALCINTEREST("3","计息"),
		REFUND("4","退款"),
		REPAYMENT_PASSIVELY("5","被动还款"),
		;
		private OrderTypeEnum(String code,String desc){
			this.code = code;
			this.desc = desc;
		}
		
		private String code;
		private String desc;
		
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
	}
	
	/**
	 * 对账状态
	 *
	 */
	public static enum BalanceStateEnum {
		/**
		 * Reconciliation codes are the strings "1" to "5". Codes 4 and 5 separate an imbalance
		 * against the wallet from an imbalance against the ledger.
		 */
		UNBALANCE("1","未对账"),BALANCED_SUCC("2","对账成功"),BALANCED_FAIL("3","对账失败"),BALANCED_HJB_FAIL("4","对账不平衡和欢聚宝"),
		BALANCED_ACCOUNT_FAIL("5","对账不平衡和账务")	
		;
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		/**
		 * In this enum the constructor and fields come after the getters. In an enum only the
		 * constants have to come first, so this order is valid.
		 */
		private BalanceStateEnum(String code,String desc){
			this.code = code;
			this.desc = desc;
		}
		private String code;
		private String desc;
	}
	
	/**
	 * 退款状态
	 *
	 */
	public static enum RefundStateEnum {
		/**
		 * Refund codes are ints: 0 means not done and 1 means done. The descriptions use the same
		 * text as RepaymentStateEnum.
		 */
		ORDER_REFUND_UN_REFUND(0,"未还款 "),
		ORDER_REFUND_FINISH_REFUND(1,"已还款 "),
		;
		
		private RefundStateEnum (int code,String desc){
			this.code = code;
			this.desc = desc;
		}
		
		private int code;
		private String desc;
		
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		/**
		 * Example: 1 returns ORDER_REFUND_FINISH_REFUND, while 2 has no refund state and returns
		 * null.
		 */
		public static RefundStateEnum getByCode(int code) {
			
			for(RefundStateEnum rwe :RefundStateEnum.values()){
				if(code == rwe.getCode()){
					return rwe;
				}
			}
			return null;
		}
	}
	
	/**
	 * 还款状态
	 *
	 */
	public static enum RepaymentStateEnum {
		/**
		 * Repayment adds a third state, 2 for partial repayment, which the refund states do not
		 * have.
		 */
		ORDER_REPAYMENT_UN_REPAYMENT(0,"未还款 "),
		ORDER_REPAYMENT_FINISH_REPAYMENT(1,"已还款 "),
		ORDER_REPAYMENT_FINISH_PART_REPAYMENT(2,"部分还款 "),
		;
		
		private RepaymentStateEnum (int code,String desc){
			this.code = code;
			this.desc = desc;
		}
		
		private int code;
		private String desc;
		
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		/**
		 * Example: 2 returns ORDER_REPAYMENT_FINISH_PART_REPAYMENT, while a negative or larger
		 * code returns null.
		 */
		public static RepaymentStateEnum getByCode(int code) {
			
			for(RepaymentStateEnum rwe :RepaymentStateEnum.values()){
				if(code == rwe.getCode()){
					return rwe;
				}
			}
			return null;
		}
	}
	
}
