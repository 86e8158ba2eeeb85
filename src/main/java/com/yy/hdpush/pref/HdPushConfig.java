/*
 * Caches one config per app key in a static map under the class lock, so repeated getConfig calls
 * with a key return the same object. The private constructor forces every caller through that
 * path. All instances report the same SDK version string.
 */
package com.yy.hdpush.pref;

import com.yy.hdpush.inner.AbstractConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The hdpush configuration, one per app key.
 */
public class HdPushConfig extends AbstractConfig {
	private static final String SDK_VER = "1.0.0";
	private static final Map<String, HdPushConfig> CONFIGS = new HashMap<String, HdPushConfig>();

	private HdPushConfig(String appkey) {
		super(appkey);
	}

	public static synchronized AbstractConfig getConfig(String appkey) {
		HdPushConfig config = CONFIGS.get(appkey);
		if (config == null) {
			config = new HdPushConfig(appkey);
			CONFIGS.put(appkey, config);
		}
		return config;
	}

	@Override
	public String getSdkVer() {
		return SDK_VER;
	}
}
