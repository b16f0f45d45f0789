package com.vellelia.myerp.common.intf;

/**
 * Answer of a plug-in interface method. INTERCEPT means the plug-in has done the work and the
 * caller must stop; null means the caller goes on with its own handling.
 */
public enum IntfType {
	INTERCEPT
}
