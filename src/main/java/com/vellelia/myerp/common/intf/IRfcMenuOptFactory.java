package com.vellelia.myerp.common.intf;

/**
 * Builds the menu operation handler of a context, set with the "intf.IRfcMenuOptFactory" key.
 */
public interface IRfcMenuOptFactory {

	public IRfcMenuOpt createRfcMenuOpt(IContext context);
}
