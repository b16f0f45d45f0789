/*
 * Declares one callback a host component fires on a mouse press.
 */
package com.vellelia.myerp.billform.intf;

public interface IHostComponentListener {
	public void fireMousePressed();
}
