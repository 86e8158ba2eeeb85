/*
 * Validates user input: mobile numbers, payment passwords, SMS codes, money amounts, account ids,
 * 18-character identity card numbers with their check character, real names and QR code links, and
 * pulls a single parameter out of a URL. All checks are static and stateless, share the length
 * limits declared as constants, and mostly use HJBStringUtils.isBlank to reject null or whitespace
 * first.
 */
package com.yy.huanjubao.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParameterUtils {

	public final static int  SMS_CODE_LENGTH =6;
	public final static int PAY_PWD_LENGTH= 6;
	public final static int PAY_PWD_LENGTH_MAX= 16;
	public final static int REAL_NAME_MIN_LENGTH = 2;
	public final static int REAL_NAME_MAX_LENGTH = 32;
	private final static int IDENTITY_CARD_LENGTH = 18;

	public static boolean isMobiPhoneNum(String telNum) {
		// Accepts exactly 11 digits whose first three are 13x, 15x or 18x.
		Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$",
				Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(telNum);
		return m.matches();
	}
	
	
	public static boolean isPayPwd(String payPwd){
		// Length counts raw characters, 6 to 16 inclusive, with no rule on which characters are
		// used.
		return (!HJBStringUtils.isBlank(payPwd)) && payPwd.length()>=PAY_PWD_LENGTH&&payPwd.length()<=PAY_PWD_LENGTH_MAX;
	}
	
	public static boolean isSMSCode(String smsCode){
		return (!HJBStringUtils.isBlank(smsCode)) && smsCode.length()==SMS_CODE_LENGTH && isNum(smsCode);
	}
	
	public static  boolean isNum(String str) {
		boolean result=false;
		if((!HJBStringUtils.isBlank(str))){
			// [0-9]* would also match an empty string, but the blank check above already rejects
			// that.
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(str);
			if (isNum.matches()) {
				return true;
			}
		}
		return result;
	}

	public static  boolean isMoney(String str) {
		boolean result=false;
		if((!HJBStringUtils.isBlank(str))){
			// Allows an optional leading plus, digits and up to two decimals, while the lookahead
			// rejects all-zero amounts: "0", "0.0" and "00.00" fail, "0.01" and "+12.5" pass.
			Pattern pattern = Pattern.compile("^\\+?(?!0+(\\.00?)?$)\\d+(\\.\\d\\d?)?$");
			Matcher isNum = pattern.matcher(str);
			if (isNum.matches()) {
				return true;
			}
		}
		return result;
	}
	
	public static  boolean isValidYYUID(String yyUid) {
		
		boolean result=false;
		if(isNum(yyUid)){
			
			Long yyUidL;
			try {
				// isNum has already limited the text to digits, so a parse failure here means the
				// value is too large for a long.
				yyUidL = Long.parseLong(yyUid);
			} catch (NumberFormatException e) {
				return result;
			}
			// Rejects zero, e.g. "000".
			if (yyUidL > 0) {//yyuid必须为正整数
				result = true;
			}
		}
		return result;
	}
	
	
	public static boolean checkIdCardComplete(String identityCard){
		// Any '*' is treated as a masked number, so masked ids count as incomplete.
		if(identityCard == null || identityCard.contains("*")){
			return false;
		}
		return true;
	}

	public static boolean checkIdentityCard(String identityCard) {
		boolean result = false;
		char[] eighteenNumMap = { '1', '0', 'x', '9', '8', '7', '6', '5', '4',
				'3', '2' };
		if (identityCard == null
				|| identityCard.trim().length() != IDENTITY_CARD_LENGTH) {
			return result;
		}
		// Lowercasing lets an uppercase X check character match the table's 'x'.
		String s = identityCard.trim().toLowerCase();
		int total = 0;

		for (int i = 0; i < 17; i++) {
			long value;
			try {
				value = Integer.parseInt(s.substring(i, i + 1));
			} catch (Exception e) {
				return result;
			}
			// Shifting left by 17-i multiplies the digit by 2^(17-i) before taking it mod 11; e.g.
			// a leading digit 1 adds 131072 % 11 = 7.
			total += (value << 17 - i) % 11;
		}
		// The sum's remainder mod 11 indexes the table of expected check characters.
		if (s.charAt(17) == eighteenNumMap[total % 11]) {
			result = true;
		}

		return result;
	}
	

	public static boolean checkRealName(String realName){
		boolean result = false;
		//有效长度
		if(realName.length()<REAL_NAME_MIN_LENGTH||realName.length()>REAL_NAME_MAX_LENGTH){
			return result;
		}
		//点不能在开头或结尾
		if(realName.charAt(0)=='·'||realName.charAt(0)=='.'
				||realName.charAt(realName.length()-1)=='·'||realName.charAt(realName.length()-1)=='.'){
			return result;
		}
		// Apart from dots, only characters from U+4E00 to U+9FA5 are allowed, so Latin letters and
		// digits fail.
		int nameChinaLow = 0x4e00;
		int nameChinaHigh = 0x9fa5;
		// Set by a dot and cleared by any other character, so adjacent dots are rejected: "中·文"
		// passes, "中··文" fails.
		boolean dotFlag =false;
		for (int j = 0; j < realName.length(); j++) {
			if(realName.charAt(j)=='·'||realName.charAt(j)=='.'){
				if(dotFlag){//连续两个dot
					return result;
				}
				dotFlag =true;
				
			}
			else 
				if ((realName.charAt(j)&0xFFFF) < nameChinaLow
					|| (realName.charAt(j)&0xFFFF) > nameChinaHigh ) {
				return result;
			}else{
				dotFlag = false;
			}
		}
		
		result = true;
		return result;
	}
	
	
	public static boolean isHJBQrCode(String str){
		// Requires the fixed prefix plus a qrcodeId parameter anywhere in the text.
		if(!HJBStringUtils.isBlank(str)&&str.startsWith("http://pay.qrcode-host.example")&&(str.indexOf("qrcodeId=")!=-1)){
			return true;
		}
		return false;
	}

	public static String getParameterFromUrl(String url,String parameterName){
		String value="";
		// The value runs from after '=' to the next '&' or the end; e.g. in "a=1&b=2", a gives "1"
		// and b gives "2", and a missing parameter gives an empty string.
		int startC = url.indexOf(parameterName+"=");
		if(startC==-1){
			return value;
		}else{
			// endC is measured from startC, hence startC+endC as the absolute end.
			int endC = url.substring(startC).indexOf("&");
			if(endC!=-1){
				value = url.substring(startC+parameterName.length()+1,startC+endC);
			}else{
				value = url.substring(startC+parameterName.length()+1);
			}
		}
		
		return value;
	}
}
