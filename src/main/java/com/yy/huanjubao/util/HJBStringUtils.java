/*
 * Holds static string helpers: blank and empty checks, display truncation by character count or by
 * display width, a countdown text formatter, stream-to-string reading and numeric-format tests.
 * isBlank is the guard the truncation methods and other classes use before touching a string.
 */
package com.yy.huanjubao.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HJBStringUtils {
	
	public HJBStringUtils(){};
	
	/**
	 * 对于两种情况判空 null 和 只含空白字符
	 */
	public  static boolean isBlank(String txt){
		if(txt==null || txt.trim().length()==0){
			return true;
		}
		return false;
	}
	
	
	/**
	 * 对于两种情况判空 "" 和===null
	 */
	public  static boolean isEmpty(String txt){
		
		return txt==null?true:txt.isEmpty();
	}
	
	

	/**
	 * 字符串长度达到指定长度时截取前length-1个字符并追加...
	 * @param name
	 * @param length
     * @return
     */
	public static String changeLengthDisplay(String name,int length){
		String newName = name;
		if(!isBlank(name)){
			int nameLength = name.length();
			int cnLength=0;
			String nameRegex = "[\\u4E00-\\u9FA5]+";
			for (int i = 0; i < nameLength; i++) {
				String test = Character.toString(name.charAt(i));// 将字符转换成字符串
				if (test.matches(nameRegex)) {
						cnLength++;
					}
			}
			// A name with at least length characters keeps length-1 of them plus an ellipsis; e.g.
			// "abcdef" with length 5 becomes "abcd...".
			if(nameLength>=length){
				newName = name.substring(0, length-1)+"...";
			}

		}
		return newName;
				
	}

	/**
	 * 按显示宽度截断字符串,汉字算两个单位,超出时追加...
	 */
	public static String fitLengthDisplay(String name,int length){
		String newName = name;
		if(!isBlank(name)){
			int nameLength = name.length();
			int j=0;
			int cnLength=0;
			String nameRegex = "[\\u4E00-\\u9FA5]+";
			// Width is checked before each character is counted, so the loop stops at the first
			// character reached after the width hits length; e.g. "中文abc" with length 4: 中 gives
			// 2, 文 gives 4, the loop breaks at j=2 and the result is "中文...".
			for (j= 0; j < nameLength; j++) {

				if(cnLength>=length){
					break;
				}
				String test = Character.toString(name.charAt(j));// 将字符转换成字符串
				if (test.matches(nameRegex)) {
					cnLength+=2;
				}else{
					cnLength++;
				}
			}

			// j equals the full length only when the characters ran out before the width limit,
			// and then the name is returned unchanged; e.g. "ab" with length 2 stays "ab".
			if(j!=nameLength){
				newName = name.substring(0, j)+"...";
			}

		}
		return newName;

	}

	public static boolean isYbProduct(String productTitle){
		return productTitle.contains("Y币");
	}

	public static String getTimeFromMS(long time){
		if(time <= 0){
			return "已结束";
		}
		long day = time/(60*60*24);
		// Hours wrap at 24, so the text never shows whole days.
		long hour = (time / (60 * 60 * 1000))%24;
		long minute = (time / (60 * 1000))%60;
		long second = (time / 1000)%60;
		// The last field is hundredths of a second; e.g. time 3723456 gives hour 1, minute 2,
		// second 3 and 45, printed as 01:02:03:45.
		long millisecond = (time % 1000 / 10);
		return  String.format("即将结束\n%02d:%02d:%02d:%02d", hour, minute, second, millisecond);
	}

	public static String transInputStreamToString(InputStream is,String charSet) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = -1;
		byte[] buffer = new byte[300];
		// read returns -1 at end of stream, ending the loop; bytes are decoded once at the end so
		// a multibyte character split across two 300-byte reads stays intact.
		while ((len = is.read(buffer)) >= 0) {
			baos.write(buffer, 0, len);
		}
		return baos.toString(charSet);
	}


	public static boolean isInteger(String value) {
		boolean result = false;
		try {
			Integer.parseInt(value);
			result = true;
		} catch (NumberFormatException e) {
		}
		return result;
	}

	public static boolean isDouble(String value) {
		boolean result = false;
		try {
			Double.parseDouble(value);
			// Only a parsable value containing a dot counts, so "5" is false here and true only
			// through isInteger, and "1e5" parses yet is false.
			if (value.contains(".")) {
				result = true;
			}
		} catch (NumberFormatException e) {
		}
		return result;
	}

	public static boolean isNumber(String value) {
		return isInteger(value) || isDouble(value);
	}
}
