/*
 * Receives a mouse release together with an x position and a tooltip text.
 */
package com.vellelia.myerp.uicontroldesign.bill;

import java.awt.event.MouseEvent;

public interface IMouseEvent
{
	void fireMouseReleased(MouseEvent e, int x, String tip);
}
