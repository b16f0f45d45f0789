package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.midproxy.Env;

/**
 * Source of new record IDs.
 */
public interface IGenNewID {

	int genNewID(Env env) throws Throwable;
}
