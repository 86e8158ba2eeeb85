/*
 * Builds a report body as an ordered map and serializes it to one query-string line, which
 * GeneralStatisTool logs and may store.
 */
package com.yy.hdpush.inner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value body of one statistics report, kept in insertion order; putting a key again replaces
 * its value.
 */
public class BaseStatisContent {
	private Map<String, String> mContent = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// null is stored as "", so getContent never hands null to URLEncoder.
		mContent.put(key, value == null ? "" : value);
	}

	public void put(String key, int value) {
		mContent.put(key, String.valueOf(value));
	}

	/**
	 * The report as URL-encoded key=value pairs joined by '&'.
	 */
	public String getContent() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : mContent.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are form-encoded in UTF-8. For example, put("a b", "x&y") yields
				// a+b=x%26y, so '&' and '=' inside values never break the pairs.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// The Java platform guarantees UTF-8 support, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
