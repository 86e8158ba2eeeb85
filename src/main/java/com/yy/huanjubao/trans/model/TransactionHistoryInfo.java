/*
 * Holds a parsed transaction history response: a result code, a message and a list of
 * TransactionHistoryItem records. Each item turns its raw fields into display values. It gives a
 * status label from tradeStatus, a formatted time from completeTime, and an icon chosen from the
 * product name. emptyItem builds the marker that the adapter shows in place of an empty list.
 */
package com.yy.huanjubao.trans.model;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

/**交易记录*/
public class TransactionHistoryInfo extends ResponseResult{
	public int code;
	public String msg;
	public ArrayList<TransactionHistoryItem> list = new ArrayList<TransactionHistoryItem>();
	
	public static class TransactionHistoryItem{
		public boolean isEmptyItem = false;
		public String productName;/**商品名称*/
		public String realpayFee;/**实际支付金额*/
		public long completeTime;/**完成时间*/
		public int tradeType;/**交易类型*/
		public int tradeStatus;/**支付状态,2为成功*/
		
		public String getStatus(){
			return (tradeStatus == 2) ? "交易成功" : "交易失败";
		}
		
		public String getFormatedCompleteTime(){
			// completeTime is treated as seconds and scaled to the milliseconds Date expects, so 1
			// becomes 1000 ms.
			Date d = new Date(completeTime*1000);
			String ret = TimeUtil.format(d, "yyyy-MM-dd HH:mm:ss");
			return ret;
		}
		
		/**
		 * Checks run in order and the first match wins. First come the prefixes "Y币", "Q币", "YY会员"
		 * or "YY紫钻", and "一元聚宝". Next is "第<digits>期" anywhere, then "话费" or "电话卡" anywhere.
		 * Anything else gets mc_balance. For example, "Q币10个" gives qcoin.
		 */
		public int icon(){
			if(productName.indexOf("Y币") == 0){
				return R.drawable.ycoin;
			}else if(productName.indexOf("Q币") == 0){
				return R.drawable.qcoin;
			}else if(productName.indexOf("YY会员") == 0 || productName.indexOf("YY紫钻") == 0){
				return R.drawable.yy_member;
			}else if((productName.indexOf("一元聚宝") == 0) || productName.matches(".*第[\\d]+期.*")){
				return R.drawable.eyjb;
			}else if(productName.contains("话费") || productName.contains("电话卡")){
				return R.drawable.telephonefee;
			}else{
				return R.drawable.mc_balance;
			}
		}
		
		public static TransactionHistoryItem emptyItem(){
			TransactionHistoryItem ret = new TransactionHistoryItem();
			ret.isEmptyItem = true;
			return ret;
		}
	}
	
}
