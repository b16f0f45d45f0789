/*
 * Callback that MidSrvRFC uses: setContext receives each request's context and then null, and
 * dealThrowable handles failures using the raw body and expression.
 */
package com.vellelia.myerp.mid.proxy.core;

import com.vellelia.myerp.common.intf.IContext;

public interface MidSrvRFCListener {
	public void setContext(IContext p_context) throws Throwable;

	public void dealThrowable(IContext p_context, Throwable p_throwable, byte[] p_data, String p_exp) throws Throwable;

	public void login(IContext p_context, String p_user) throws Throwable;

	public void logout(IContext p_context, Integer[] p_idArray) throws Throwable;
	
}
