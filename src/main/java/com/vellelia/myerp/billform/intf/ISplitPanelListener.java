/*
 * Declares three events a split panel raises: a layout change, a divider press, and a right click
 * given as a component and a point.
 */
package com.vellelia.myerp.billform.intf;

import java.awt.Component;

public interface ISplitPanelListener {
	public void fireSplitPanelChanged();
	
	public void fireDividerPressed();
	
	public void fireSplitRightClick(Component comp, int x, int y);
}
