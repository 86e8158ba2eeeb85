/*
 * Runtime exception carrying a numeric code and a text description, filled either directly or from
 * an ExceptionEnums entry, with an optional wrapped Exception. Code, description and wrapped
 * exception are kept in its own fields rather than passed to the superclass, and toString renders
 * them.
 */
package com.yy.huanjubao.common.exception;

import com.yy.huanjubao.common.ExceptionEnums;

/**
 * 自定义异常
 */
@SuppressWarnings("serial")
public class HJBAndoridException extends RuntimeException {

	private long exceptionCode = -1;
	private String desc = "";
	private Exception cause; // 异常对象

	public HJBAndoridException(long exceptionCode, String deString,
			Exception cause) {
		super();
		this.exceptionCode = exceptionCode;
		this.desc = deString;
		this.cause = cause;
	}

	public HJBAndoridException(ExceptionEnums exEnum, Exception ex) {
		super();
		this.exceptionCode = exEnum.getCode();
		this.desc = exEnum.getDesc();
		this.cause = ex;
	}
	
	public HJBAndoridException(ExceptionEnums exEnum, Exception ex, String detail)
	{
		super();
		this.exceptionCode = exEnum.getCode();
		// The detail goes after the enum description, so description X with detail Y becomes
		// "X,detail:Y".
		this.desc = exEnum.getDesc() + ",detail:"+detail;
		this.cause = ex;
	}
	public HJBAndoridException(ExceptionEnums exEnum, String string)
	{
		super();
		this.exceptionCode = exEnum.getCode();
		// No wrapped exception is stored here, so toString prints only the code and description.
		this.desc = exEnum.getDesc()+ ",detail:"+string;
	}

	@Override
	public String toString() {
		StringBuilder strBd = new StringBuilder();
		strBd.append("异常Code:").append(this.exceptionCode);
		strBd.append(",错误描述:").append(this.desc);

		if (null != cause) {
			strBd.append("\n详细：\n");
			strBd.append(cause.toString());
		}

		return strBd.toString();
	}

}
