/*
 * Callback for designer panes that reports a pane closing with a permit code and forwards numbered
 * design commands.
 */
package com.vellelia.myerp.designer;

import java.awt.Component;

public interface IPaneActionListener {
	/**
	 * Permit values passed to firePaneClosed.
	 */
	public static final int DENIED_CLOSE = -1, 
	                        APPROVED_CLOSE = 0;
	
	public static final int DESIGN_BILL = 0,
							DESIGN_MENU = 1,
	                        DESIGN_META_DATA = 2,
	                        DESIGN_PUSH = 3,
	                        DESIGN_MIGRATION = 4;
	
	public void firePaneClosed(Component pane, int permit);
	
	public void firePanelCommand(int command);
}
