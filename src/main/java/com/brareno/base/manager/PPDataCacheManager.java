/*
 * Keeps string values in a static in-memory map shared by the whole process; both accessors lock
 * the class, and every value is gone once the process ends.
 */
package com.brareno.base.manager;

import java.util.HashMap;
import java.util.Map;

/** SDK 의 메모리 key-value 캐시 */
public class PPDataCacheManager {
	private static final Map<String, String> sCache = new HashMap<String, String>();

	public static synchronized String getString(String key, String defValue) {
		String value = sCache.get(key);
		return value != null ? value : defValue;
	}

	public static synchronized void putString(String key, String value) {
		sCache.put(key, value);
	}
}
