/*
 * Static text helpers: stack-trace formatting, empty checks, dotted IPv4 validation and hex-text
 * decoding of tickets.
 */
package com.yy.pushsvc.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringUtil {

	/**
	 * The stack trace as text, for the push log.
	 */
	public static String exception2String(Throwable t) {
		if (t == null) {
			return "null";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Dotted IPv4 address: four decimal parts, each 0..255.
	 */
	public static boolean isIp(String str) {
		if (isNullOrEmpty(str)) {
			return false;
		}
		// The -1 limit keeps trailing empty parts, so "1.2.3." splits into four parts with an
		// empty last one and is rejected.
		String[] parts = str.trim().split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			// Allowing at most three digits keeps parseInt in range. 256 then fails the bound
			// below, while a leading zero, as in 01, is accepted.
			if (part.length() == 0 || part.length() > 3) {
				return false;
			}
			for (int i = 0; i < part.length(); i++) {
				if (!Character.isDigit(part.charAt(i))) {
					return false;
				}
			}
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Decodes a ticket given as hex text ("0a1b...") into its raw bytes. Input that is not hex
	 * text of even length is returned unchanged.
	 */
	public static byte[] hexStringConvert(byte[] hex) {
		// Each byte is read as one character, so "0a1B" becomes the two bytes 0x0a and 0x1b. A
		// non-hex pair returns the input array itself, so a caller cannot tell that case from
		// odd-length input.
		if (hex == null || hex.length % 2 != 0) {
			return hex;
		}
		byte[] out = new byte[hex.length / 2];
		for (int i = 0; i < out.length; i++) {
			int high = Character.digit(hex[2 * i], 16);
			int low = Character.digit(hex[2 * i + 1], 16);
			if (high < 0 || low < 0) {
				return hex;
			}
			out[i] = (byte) ((high << 4) | low);
		}
		return out;
	}
}
