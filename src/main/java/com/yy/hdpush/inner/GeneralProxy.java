/*
 * Caches one GeneralStatisTool per app key under the class lock. The first call for a key fixes
 * that tool's config, and later calls get the same tool whatever config they pass.
 */
package com.yy.hdpush.inner;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one statistics tool per app key.
 */
public class GeneralProxy {
	private static final Map<String, GeneralStatisTool> TOOLS = new HashMap<String, GeneralStatisTool>();

	public static synchronized GeneralStatisTool getGeneralStatisInstance(Context context, AbstractConfig config) {
		GeneralStatisTool tool = TOOLS.get(config.getAppkey());
		if (tool == null) {
			tool = new GeneralStatisTool(context.getApplicationContext(), config);
			TOOLS.put(config.getAppkey(), tool);
		}
		return tool;
	}
}
