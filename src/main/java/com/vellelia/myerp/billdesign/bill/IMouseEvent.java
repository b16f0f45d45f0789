/*
 * Receives a mouse release with its click count and tool id.
 */
package com.vellelia.myerp.billdesign.bill;

import java.awt.event.MouseEvent;

public interface IMouseEvent {

	/**
	 * Description: mouse released
	 */
	void fireMouseReleased(MouseEvent e, int count, String toolId);

}
