/*
 * Handles an action given an IContext or raw bytes, returning bytes.
 */
package com.vellelia.myerp.mid.proxy.core;

import com.vellelia.myerp.common.intf.IContext;

public interface MidHandler {

	byte[] doAction(IContext actIn);
	
	
	byte[] doAction(byte[] bytes);
}
