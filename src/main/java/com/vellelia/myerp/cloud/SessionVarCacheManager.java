/*
 * Gives each login session its own UserVarCache, keyed by the session ID as a string, and creates
 * it on first use under a lock on userVarMap.
 */
package com.vellelia.myerp.cloud;

import com.vellelia.myerp.common.midproxy.Env;

public class SessionVarCacheManager extends VarCacheManager {

    
    @Override
    protected UserVarCache getUserVarCache(Env env) {
	// Session 42 gives the key "42", so all Envs with that session share one cache.
	String cacheID = env.getSessionID() + "";
	if (!userVarMap.containsKey(cacheID)) {
	    synchronized (userVarMap) {
		if (!userVarMap.containsKey(cacheID)) {
		    userVarMap.put(cacheID, new UserVarCache(cacheID));
		}
	    }
	}
	return userVarMap.get(cacheID);
    }
    
}
