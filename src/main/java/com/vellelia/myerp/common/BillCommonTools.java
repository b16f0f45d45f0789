package com.vellelia.myerp.common;

import com.vellelia.myerp.itemservice.BKDictionarys;

/**
 * Client-side cleanup when the user leaves a server: before logging in again, switching user or
 * closing.
 */
public class BillCommonTools {
	/**
	 * Drops the cached dictionaries and configuration read from the server; the caches are
	 * process-wide, so all of them go whatever the server.
	 */
	public static void cleanup(String server) {
		try {
			BKDictionarys.clearAllCache();
			SharedBundle.clearPropertiesCache();
		} catch (Throwable e) {
			DebugUtil.error("cleanup " + server, e);
		}
	}
}
