/*
 * Reads SIM and device details through the TelephonyManager fetched once in the constructor: the
 * line number, a carrier name derived from the subscriber id prefix, and a text dump of many
 * TelephonyManager fields. getCNReallyPhone builds on getNativePhoneNumber and strips a leading
 * country or trunk prefix.
 */
package com.yy.huanjubao.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfo {
	private TelephonyManager telephonyManager;
	private String IMSI;
	private Context cxt;

	public PhoneInfo(Context context) {
		cxt = context;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getCNReallyPhone(){

		String mobile = getNativePhoneNumber();
		if(!HJBStringUtils.isBlank(mobile)){
			// Prefixes are checked longest first: a number starting "086" loses three characters,
			// one starting "86" loses two, and any other leading "0" loses one.
			if (mobile.startsWith("086")){
				mobile = mobile.substring(3);
			}
			else if (mobile.startsWith("86")){
				mobile = mobile.substring(2);
			}else if(mobile.startsWith("0")){
				mobile = mobile.substring(1);
			}
		}else{
			// Null or blank numbers become an empty string, so this method never returns null.
			mobile = "";
		}
		return mobile;
	}

	public String getNativePhoneNumber() {
		String NativePhoneNumber = null;
		NativePhoneNumber = telephonyManager.getLine1Number();


		return NativePhoneNumber;
	}

	public String getProvidersName() {
		String ProvidersName = "N/A";
		try {
			IMSI = telephonyManager.getSubscriberId();
			System.out.println(IMSI);
			// The first five digits of the subscriber id are the country and network code, and
			// both 46000 and 46002 map to the same carrier name.
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
		} catch (Exception e) {
			// Any failure, such as a null subscriber id, leaves the name as "N/A".
			e.printStackTrace();
		}
		return ProvidersName;
	}

	public String getPhoneInfo()
	{
		TelephonyManager tm = (TelephonyManager)cxt.getSystemService(Context.TELEPHONY_SERVICE);
		// Each piece is a quoted label, " = " and the value; pieces are joined with no separator
		// and wrapped in braces.
		String DeviceId=	"{"+"\"DeviceId(IMEI)\" = " + tm.getDeviceId()+ "";
		String SoftwareVersion="\"DeviceSoftwareVersion\" = " + tm.getDeviceSoftwareVersion()+"";
		String Line1Number = "\"Line1Number\" = " + tm.getLine1Number()+"";
		String NetworkCountryIso =	"\"NetworkCountryIso\" = " + tm.getNetworkCountryIso()+"";
		String NetworkOperator =	"\"NetworkOperator\" = " + tm.getNetworkOperator()+"";
		String NetworkOperatorName = "\"NetworkOperatorName\" = " + tm.getNetworkOperatorName()+"";
		String NetworkType =	"\"NetworkType\" = " + tm.getNetworkType()+"";
		String PhoneType =	"\"PhoneType\" = " + tm.getPhoneType()+"";
		String SimCountryIso ="\"SimCountryIso\" = " + tm.getSimCountryIso()+"";
		String SimOperator	 ="\"SimOperator\" = " + tm.getSimOperator()+"";
		String SimOperatorName =	"\"SimOperatorName\" = " + tm.getSimOperatorName()+"";
		String SimSerialNumber =	"\"SimSerialNumber\" = " + tm.getSimSerialNumber()+"";
		String SimState=	"\"SimState\" = " + tm.getSimState()+"";
		String SubscriberId = "\"SubscriberId(IMSI)\" = " + tm.getSubscriberId()+"";
		String  VoiceMailNumber= "\"VoiceMailNumber\" = " + tm.getVoiceMailNumber()+"}";


		return( DeviceId+SoftwareVersion+Line1Number+NetworkCountryIso+NetworkOperator+NetworkOperatorName+NetworkType+PhoneType+SimCountryIso+SimOperator+SimOperatorName+SimSerialNumber+SimState+SubscriberId+VoiceMailNumber);
	}
}
