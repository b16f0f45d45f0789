/*
 * Listener a designer notifies when items open or close and when the active tool changes. It also
 * exposes a control flag, updates tool status by id and value, and receives commands.
 */
package com.vellelia.myerp.uicontroldesign.bill;

import com.vellelia.myerp.uicontroldesign.base.IDesignPane;

import java.awt.Component;

public interface IDesignOptListener
{
	//关闭设计项，增加设计项
	boolean fireItemClose(Component com);
	void fireItemNew(Component com);
	
	void fireToolChanged(IDesignPane pane, int toolID);
	
	int getControlFlag();
	
	void resetToolsStatus();
	
	void updateToolsStatus(int statusID, String value);
	
	void fireCommand(String value, Object data);
}
