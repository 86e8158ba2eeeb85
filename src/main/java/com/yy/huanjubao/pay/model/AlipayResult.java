/*
 * The constructor splits the raw text once into three parts through valueOf, which uses KEYS to
 * find where each value ends. toString rebuilds the same layout from the parsed parts.
 */
package com.yy.huanjubao.pay.model;

/**
 * The string the Alipay client hands back from a payment, of the form
 * resultStatus={9000};memo={...};result={...}. resultStatus "9000" means paid, "8000" means the
 * payment is still being confirmed, anything else means not paid. A part that is missing reads as
 * an empty string.
 */
public class AlipayResult {
	private static final String[] KEYS = { "resultStatus", "memo", "result" };

	private String resultStatus = "";
	private String memo = "";
	private String result = "";

	public AlipayResult(String rawResult) {
		// A null input leaves all three parts empty.
		if (rawResult == null) {
			return;
		}
		resultStatus = valueOf(rawResult, "resultStatus");
		memo = valueOf(rawResult, "memo");
		result = valueOf(rawResult, "result");
	}

	/**
	 * The text between "key={" and the "}" that closes it: the last "}" before the next
	 * ";otherKey={" or before the end. Values may themselves hold braces and semicolons.
	 */
	private static String valueOf(String raw, String key) {
		String open = key + "={";
		int valueStart;
		if (raw.startsWith(open)) {
			valueStart = open.length();
		} else {
			int i = raw.indexOf(";" + open);
			if (i < 0) {
				return "";
			}
			// For "resultStatus={9000};memo={};result={ok}", the memo key is found after the ';'
			// at 19, so its value starts at 19 + 1 + 6 = 26.
			valueStart = i + 1 + open.length();
		}
		int next = raw.length();
		for (String other : KEYS) {
			int i = raw.indexOf(";" + other + "={", valueStart);
			if (i >= 0 && i < next) {
				next = i;
			}
		}
		// Continuing that example, the next key starts at 27, and the last '}' before it is at 26,
		// so memo is the empty text from 26 to 26.
		int end = raw.lastIndexOf('}', next - 1);
		// If no closing brace follows the value start, the value is empty.
		if (end < valueStart) {
			return "";
		}
		return raw.substring(valueStart, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
