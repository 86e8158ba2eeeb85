/*
 * Holds contract-signing details parsed from a ResponseResult and passes them between Android
 * components as a Parcelable. from reads the account fields from the data object. When
 * haveExistBank is "1" it reads an optional bank card from bankInfo or twBankinfo. It reads the
 * first-party company details from payCompanyDetail. writeToParcel and CREATOR must handle the
 * same fields in the same order, with the nested BankCard written as its own Parcelable.
 */
package com.yy.huanjubao.commission.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.yy.huanjubao.common.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CommissionSignInfo extends ResponseResult implements Parcelable{

	
	public String payCompany;
	public String accountName;
	public String haveExistBank;
	public String yyuid;
	public int code;
	public String agreementTemplement;
	public String bankUserType;
	public String bankAccount;
	public BankCard bankCard;
	/**
	 * The party fields start as empty strings, so they are not null when from finds no
	 * payCompanyDetail. from never assigns the partyB group, so those fields stay empty.
	 */
	public String partyA = "";
	public String partyaAddress = "";
	public String partyaPerson = "";
	
	public String partyB = "";
	public String partybCardId = "";
	public String partybBankActName = "";
	public String partybBankCn = "";
	public String partybBankAccount = "";
	public String partybBankAddress = "";
	
	public static CommissionSignInfo from(ResponseResult responseResult){
		CommissionSignInfo info = new CommissionSignInfo();
		info.setResultCode(responseResult.getResultCode());
		info.setMsg(responseResult.getMsg());
		try {
			String jsonData = responseResult.getJsonData();
			if(jsonData != null){
				JSONObject jd = new JSONObject(jsonData);
				// code sits at the top level while the account fields sit under data. Without a
				// data object getJSONObject throws, and only the result code and message are set.
				JSONObject json = jd.getJSONObject("data");
				
				info.code = jd.getInt("code");
				info.accountName = json.getString("accountName");
				info.haveExistBank = json.getString("haveExistBank");
				// yyuid is a JSON number read as a long and stored as text, so 123456789012
				// becomes "123456789012".
				info.yyuid = String.valueOf(json.getLong("yyuid"));
				info.agreementTemplement = json.getString("agreementTemplement");
				info.bankUserType = json.getString("bankUserType");
				
				if(!json.isNull("payCompany")){
					info.payCompany = json.getString("payCompany");
				}
				
				if(!json.isNull("bankAccount")){
					info.bankAccount = json.getString("bankAccount");
				}
				
				if(info.haveExistBank()){
					// bankName takes the bank type, provinceName and cityName take the province
					// and city codes, and branchName takes the record's bankName. bankInfo wins
					// when both records are present.
					if(!jd.isNull("bankInfo")){ //非台湾用户
						JSONObject jsonBankCard = jd.getJSONObject("bankInfo");
						
						BankCard bc = new BankCard();
						bc.bankCode = jsonBankCard.getString("bankCode");
						bc.bankName = jsonBankCard.getString("bankType");
						bc.provinceName = jsonBankCard.getString("provinceCode");
						bc.cityName = jsonBankCard.getString("cityCode");
						bc.branchName = jsonBankCard.getString("bankName");
						
						info.bankCard = bc;
					}else if (!jd.isNull("twBankinfo")){   //台湾用户
						
						JSONObject jsonBankCard = jd.getJSONObject("twBankinfo");
						
						BankCard bc = new BankCard();
						bc.bankCode = jsonBankCard.getString("bankCode");
						bc.bankName = jsonBankCard.getString("bankName");
						// This record carries no province or city, so both are set to empty
						// strings instead of being left null.
						bc.provinceName = "";
						bc.cityName = "";
						bc.branchName = jsonBankCard.getString("branchName");
						
						info.bankCard = bc;
					}
				}
				if(!jd.isNull("payCompanyDetail")){
					// payCompanyDetail is looked up once per field. A missing key keeps the party
					// fields set before it and leaves the later ones empty.
					info.partyA = jd.getJSONObject("payCompanyDetail").getString("companyName");
					info.partyaAddress = jd.getJSONObject("payCompanyDetail").getString("address");
					info.partyaPerson = jd.getJSONObject("payCompanyDetail").getString("bossName");
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	public boolean haveExistBank(){
		return "1".equals(haveExistBank);
	}
	
	/**
	 * Carries the chosen bank's code, name, region and branch. Its five strings are written and
	 * read back in the same order.
	 */
	public static class BankCard implements Parcelable{
		public String bankCode;
		public String bankName; // bankType
		public String provinceName;
		public String cityName;
		public String branchName;
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(bankCode);
			dest.writeString(bankName);
			dest.writeString(provinceName);
			dest.writeString(cityName);
			dest.writeString(branchName);
		}
		
		public static final Parcelable.Creator<BankCard> CREATOR = new Creator<BankCard>() {
			@Override
			public BankCard createFromParcel(Parcel in) {
				BankCard ret = new BankCard();
				ret.bankCode = in.readString();
				ret.bankName = in.readString();
				ret.provinceName = in.readString();
				ret.cityName = in.readString();
				ret.branchName = in.readString();
				return ret;
			}
			@Override
			public BankCard[] newArray(int size) {
				return new BankCard[size];
			}
		};
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the parcel format. createFromParcel reads these sixteen strings and
		// one Parcelable in exactly this sequence, so a new field must go at the same position in
		// both. code is not written, so a recreated object has code 0.
		dest.writeString(payCompany);
		dest.writeString(accountName);
		dest.writeString(haveExistBank);
		dest.writeString(yyuid);
		dest.writeString(agreementTemplement);
		dest.writeString(bankUserType);
		dest.writeString(bankAccount);
		// A null bankCard is allowed here and reads back as null.
		dest.writeParcelable(bankCard, 0);
		dest.writeString(partyA);
		dest.writeString(partyaAddress);
		dest.writeString(partyaPerson);
		dest.writeString(partyB);
		dest.writeString(partybCardId);
		dest.writeString(partybBankActName);
		dest.writeString(partybBankCn);
		dest.writeString(partybBankAccount);
		dest.writeString(partybBankAddress);
	}
	
	public static final Parcelable.Creator<CommissionSignInfo> CREATOR = new Creator<CommissionSignInfo>() {
        @Override
        public CommissionSignInfo createFromParcel(Parcel in) {
           CommissionSignInfo ret = new CommissionSignInfo();
			ret.payCompany = in.readString();
			ret.accountName = in.readString();
			ret.haveExistBank = in.readString();
			ret.yyuid = in.readString();
			ret.agreementTemplement = in.readString();
			ret.bankUserType = in.readString();
			ret.bankAccount = in.readString();
			// BankCard's class loader lets readParcelable find the nested class when the parcel is
			// unpacked.
			ret.bankCard = in.readParcelable(BankCard.class.getClassLoader());
			ret.partyA = in.readString();
			ret.partyaAddress = in.readString();
			ret.partyaPerson = in.readString();
			ret.partyB = in.readString();
			ret.partybCardId = in.readString();
			ret.partybBankActName = in.readString();
			ret.partybBankCn = in.readString();
			ret.partybBankAccount = in.readString();
			ret.partybBankAddress = in.readString();
			return ret;
        }

        @Override
        public CommissionSignInfo[] newArray(int size) {
            return new CommissionSignInfo[size];
        }
    };
}
