/*
 * Property pane for a panel that validates its entries and returns the modified properties as a
 * map.
 */
package com.vellelia.myerp.uicontroldesign.bill.prop;

import java.awt.Component;
import java.util.HashMap;

public interface BasePanelPropPane
{
	public HashMap getModifyProperties();
	
	public Component toComponent();
	
	public boolean checkProperties();
}
