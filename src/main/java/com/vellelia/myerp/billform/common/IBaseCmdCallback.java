/*
 * Declares a hook that is called to refresh command status.
 */
package com.vellelia.myerp.billform.common;

public abstract interface IBaseCmdCallback {
	public abstract void updateCmdStatus();
}
