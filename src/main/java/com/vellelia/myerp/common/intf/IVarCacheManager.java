package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.midproxy.Env;

/**
 * Store of the session variables of the clients, set with the "intf.IVarCacheManager" key.
 */
public interface IVarCacheManager {

	public void addVariable(Env env, String sKey, Object value);

	/** Returns the value removed, or null. */
	public Object removeVariable(Env env, String sKey);

	public Object getVariable(Env env, String sKey);

	public boolean existsVariable(Env env, String sKey);
}
