package com.vellelia.myerp.common;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.Login;
import com.vellelia.myerp.itemservice.BKDictionarys;

/**
 * Client-side cleanup when the user leaves a server: before logging in again, switching user or
 * closing.
 */
public class BillCommonTools {
	/**
	 * Drops the cached dictionaries and configuration read from the server; the caches are
	 * process-wide, so all of them go whatever the server. The session of the global Env is then
	 * ended on the server and its ID cleared, so that the next start asks for a login.
	 */
	public static void cleanup(String server) {
		try {
			BKDictionarys.clearAllCache();
			SharedBundle.clearPropertiesCache();
			Env env = App.getGlobalEnv();
			if (env.getSessionID() > 0) {
				Login.doLogout(server, new Integer[] { env.getSessionID() });
			}
		} catch (Throwable e) {
			DebugUtil.error("cleanup " + server, e);
		}
	}
}
