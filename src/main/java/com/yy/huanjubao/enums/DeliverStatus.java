/*
 * Delivery statuses, each pairing a numeric code with a Chinese description. The code values are
 * not consecutive: 0 to 4, then 21 and 22. Both lookups scan values() and return null for an
 * unknown code.
 */
package com.yy.huanjubao.enums;

public enum DeliverStatus {
	
	INIT_STATUS(0,"未发货"),
	BIND_ADDRESS(1,"用户已经关联地址"),
	DELIVERING(2,"发货"),
	NOTIFY_USER(3,"通知用户已发货"),
	USER_CONFIRM(4,"用户确认接受货物"),
	DELIVER_SUCC(21,"发货成功"),
	DELIVER_FAIL(22,"发货失败，人工干预"),
	;
	/**
	 * The fields are public and have setters, so changing them alters the shared constant for
	 * every user of this enum.
	 */
	public int code;
	public String desc;
	
	/**
	 * Example: 21 gives DELIVER_SUCC's description, while 5 matches nothing and gives null.
	 */
	public static String getDescByCode(int code){
		for(DeliverStatus exception:DeliverStatus.values()){
			if(exception.getCode() == code){
				return exception.getDesc();
			}
		}
		return null;
	}
	
	public static DeliverStatus getObjectByCode(int code){
		for(DeliverStatus exception:DeliverStatus.values()){
			if(exception.getCode() == code){
				return exception;
			}
		}
		return null;
	}
	
	DeliverStatus(int code,String desc){
		this.code = code;
		this.desc = desc;
	}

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
