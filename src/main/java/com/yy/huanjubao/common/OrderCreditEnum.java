/*
 * Code tables for credit orders: repayment way, order state, refund and repayment state,
 * reconciliation state and order type, each pairing a code with a Chinese description. Tables with
 * int codes offer a getByCode reverse lookup. Tables with String codes are read only through
 * getCode, so their codes are compared as strings.
 */
package com.yy.huanjubao.common;

public class OrderCreditEnum {
	public enum RepayWayEnum{
		ORDER_REPAYMENT_REPAYWAY_ACTIVELY(1,"主动还款"),
		ORDER_REPAYMENT_REPAYWAY_PASSIVELY(2,"被动还款");
		RepayWayEnum(int code,String desc){
			this.code = code;
			this.desc = desc;
		}
		/**
		 * Scans values() in order and returns null when no constant has the code. getByCode(3)
		 * gives null, so callers must check the result before using it.
		 */
		public static RepayWayEnum getByCode(int code){
    		for (RepayWayEnum rwe : RepayWayEnum.values()) {
    			if(code == rwe.getCode()){
    				return rwe;
    			}
    		}
    		return null;
    	}
		/**
		 * The fields start from the constructor arguments. The setters change the one shared
		 * constant, so a changed code or description is seen by every user of that constant in the
		 * process.
		 */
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
	}
	
	/**
	 * The codes are the Strings "1" to "9" and there is no reverse lookup, so matching a stored
	 * code means comparing it with equals against getCode().
	 */
	public enum OrderStateEnum{
		 ORDER_NEW("1","新建 "),		
		 ORDER_SUCC("2","订单成功 "),	
		 SEND_ACCOUNT("3","订单已发送记账"),	
		 ACCOUNT_SUCC("4","已通知记账成功"),	 
		 ORDER_CANCEL("5","订单取消"),
		 ORDER_REVOKE("6","撤销 （需要记反向账，可先不支持）"),
		 ACCOUNT_FAIL("7","记账失败"),
		 ORDER_REPEAT_REPAY("8","重复付款"),
		 ORDER_REFUND("9","已退款");
		OrderStateEnum(String code,String desc) {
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
	 * Codes 0 and 1. The descriptions are the same text as the first two RepaymentStateEnum
	 * entries, so desc alone does not tell the two tables apart.
	 */
	public enum RefundStateEnum{
		ORDER_REFUND_UN_REFUND(0,"未还款 "),
		ORDER_REFUND_FINISH_REFUND(1,"已还款 ");
		RefundStateEnum(int code,String desc){
			this.code = code;
			this.desc = desc;
		}
		public static RefundStateEnum getByCode(int code){
    		for (RefundStateEnum rse : RefundStateEnum.values()) {
    			if(code == rse.getCode()){
    				return rse;
    			}
    		}
    		return null;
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
		
	}
	
	public enum RepaymentStateEnum{
		ORDER_REPAYMENT_UN_REPAYMENT(0,"未还款 "),
		ORDER_REPAYMENT_FINISH_REPAYMENT(1,"已还款 "),
		/**
		 * Code 2 marks a partly repaid order, sitting between 0 (nothing repaid) and 1 (fully
		 * repaid).
		 */
		ORDER_REPAYMENT_FINISH_PART_REPAYMENT(2,"部分还款 ");
		RepaymentStateEnum(int code,String desc){
			this.code = code;
			this.desc = desc;
		}
		public static RepaymentStateEnum getByCode(int code){
    		for (RepaymentStateEnum rse : RepaymentStateEnum.values()) {
    			if(code == rse.getCode()){
    				return rse;
    			}
    		}
    		return null;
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
		
	}
	
	
	public enum BalanceStateEnum{
		UNBALANCE("1","未对账"), 
		BALANCED_SUCC("2","对账成功"),
		BALANCED_FAIL("3","对账失败"),
		BALANCED_HJB_FAIL("4","对账不平衡和欢聚宝"),
		BALANCED_ACCOUNT_FAIL("5","对账不平衡和账务"),
		/**
		 * The lone semicolon after the trailing comma ends the constant list, so more constants
		 * can be appended without touching it.
		 */
		;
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
		BalanceStateEnum(String code,String desc) {
			this.code = code;
			this.desc = desc;
		}
		
	}
	
	public enum OrderTypeEnum{
		CONSUME("1","消费"), 
		REPAYMENT("2","还款 "),
		CALCINTEREST("3","计息"),
		REFUND("4","退款"),
		/**
		 * Code "5" here is a String order type and is separate from RepayWayEnum's int code 2 for
		 * the same passive repayment.
		 */
		REPAYMENT_PASSIVELY("5","被动还款"), 
		;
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
		OrderTypeEnum(String code,String desc) {
			this.code = code;
			this.desc = desc;
		}
	}
}
