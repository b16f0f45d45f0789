package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.midproxy.Env;

/**
 * Source of configuration values beyond the local bundle (e.g. a cloud register server), set with
 * the "intf.IProperties" key.
 */
public interface IProperties {

	/** Value of key; env may be null. "" or null when there is none. */
	public String getProperties(Env env, String key) throws Throwable;
}
