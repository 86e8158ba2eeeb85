/*
 * Holds the outcome of a commission withdrawal request and lets it move between Android components
 * as a Parcelable. from copies the result code and message, then fills the eight string fields
 * from the JSON body only when it is not blank. writeToParcel and createFromParcel read and write
 * the same fields in the same order, and the result code and message are not part of the parcel.
 * formatedApplyTime turns the stored seconds value into readable text.
 */
package com.yy.huanjubao.commission.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.util.HJBStringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawResultInfo extends ResponseResult implements Parcelable{

	public String orderId;
	public String realName;
	public String bankName;
	public String cardNo;
	public String cutPoint;
	public String status;
	public String applyTime;
	public String estimateDate;
	
	public static WithdrawResultInfo from(ResponseResult responseResult){
		WithdrawResultInfo ret = new WithdrawResultInfo();
		ret.setResultCode(responseResult.getResultCode());
		ret.setMsg(responseResult.getMsg());
		
		try {
			String jsonData = responseResult.getJsonData();
			// With blank data, all the detail fields stay null and only the status is set.
			if(!HJBStringUtils.isBlank(jsonData)){
				JSONObject json = new JSONObject(jsonData);
				ret.orderId = json.getString("orderId");
				ret.realName = json.getString("realName");
				ret.bankName = json.getString("bankName");
				ret.cardNo = json.getString("cardNo");
				ret.cutPoint = json.getString("cutPoint");
				ret.status = json.getString("status");
				ret.applyTime = json.getString("applyTime");
				// The JSON key here is "estimateTime", not "estimateDate".
				ret.estimateDate = json.getString("estimateTime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in createFromParcel, because a parcel is read back by
		// position.
		dest.writeString(orderId);
		dest.writeString(realName);
		dest.writeString(bankName);
		dest.writeString(cardNo);
		dest.writeString(cutPoint);
		dest.writeString(status);
		dest.writeString(applyTime);
		dest.writeString(estimateDate);
	}
	
	public static final Parcelable.Creator<WithdrawResultInfo> CREATOR = new Parcelable.Creator<WithdrawResultInfo>() {
		
		@Override
		public WithdrawResultInfo[] newArray(int size) {
			return new WithdrawResultInfo[size];
		}
		
		@Override
		public WithdrawResultInfo createFromParcel(Parcel in) {
			// Only the eight fields are restored, and result code and message keep their defaults.
			WithdrawResultInfo ret = new WithdrawResultInfo();
			ret.orderId = in.readString();
			ret.realName = in.readString();
			ret.bankName = in.readString();
			ret.cardNo = in.readString();
			ret.cutPoint = in.readString();
			ret.status = in.readString();
			ret.applyTime = in.readString();
			ret.estimateDate = in.readString();
			
			return ret;
		}
	};
	
	public String formatedApplyTime(){
		// applyTime holds whole seconds since the epoch, and the value is scaled to milliseconds
		// for Date; for example "1500" becomes 1,500,000 ms.
		Date d = new Date(Long.parseLong(applyTime)*1000);
		// The pattern is formatted in the device's default time zone, and a new formatter is built
		// on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(d);
	}

}
