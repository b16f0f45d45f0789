/*
 * Declares one callback with no arguments or result, foreDataChanged.
 */
package com.vellelia.myerp.billform.intf;

public interface IComponentListener {
	public void foreDataChanged();
}
