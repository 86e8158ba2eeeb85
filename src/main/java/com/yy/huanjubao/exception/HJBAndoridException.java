/*
 * Runtime exception that carries a numeric code, a text description and an optional wrapped cause.
 * It is built either from raw values or from an ExceptionEnums entry. toString puts the code and
 * description on one line, then adds the cause's own toString when a cause is present.
 */
package com.yy.huanjubao.exception;

import com.yy.huanjubao.enums.ExceptionEnums;

/**
 * 基础异常处理
 */

public class HJBAndoridException extends RuntimeException {
	
	private long exceptionCode = -1;
	private String desc = "";
	private Exception e;
	
	public HJBAndoridException(long exceptionCode,String deString,Exception e){
		this.exceptionCode = exceptionCode;
		this.desc = deString;
		this.e = e;
	}
	
	public HJBAndoridException(ExceptionEnums e, Exception ex){
		this.exceptionCode = e.getCode();
		this.desc = e.getDesc();
		this.e = ex;
	}
	
	public HJBAndoridException(ExceptionEnums e, Exception ex,String detail){
		this.exceptionCode = e.getCode();
		// The detail text goes after the enum's text, e.g. description "X" with detail "y" gives
		// "X,detail:y".
		this.desc = e.getDesc()+",detail:"+detail;
		this.e = ex;
	}

	public HJBAndoridException(ExceptionEnums e, String string) {
		this.exceptionCode = e.getCode();
		// No cause is stored by this constructor, so toString leaves out the detail section.
		this.desc = e.getDesc()+",detail:"+string;
	}

	@Override
	public String toString() {
		StringBuilder strBd = new StringBuilder("异常Code:");
		strBd.append(this.exceptionCode);
		strBd.append(",错误描述:");
		strBd.append(this.desc);
		if(this.e!=null){
			strBd.append("\n详细：\n");
			strBd.append(this.e.toString());
		}
		return strBd.toString();
	}
	
	
}
