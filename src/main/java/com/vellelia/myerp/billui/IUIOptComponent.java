/*
 * Shared contract for option controls that are bound to a BillMetaUIOpt and an IUIOperation, with
 * visibility, selection, text, icon, tooltip and an option key. toComponent yields the Swing
 * component to place on screen. The enabled state is set in two ways: setEnabled for the control
 * and setOptEnabled, read back by isOptEnabled, for the option.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billui.uiopt.IUIOperation;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface IUIOptComponent {
	int TEXT_ALIGN_LEFT = 0;
	int TEXT_ALIGN_BOTTOM = 1;
	
	int NORMAL_BUTTON = 0;
	int DROP_DOWN_BUTTON = 1;
	int DROP_DOWN_MENU_ITEM = 2;
	int DROP_DOWN_CHECKBOX_MENU_ITEM = 3;
	
	boolean isVisible();
	
	boolean isSelected();
	
	String getText();
	
	void setMetaUIOpt(BillMetaUIOpt uiopt);
	
	BillMetaUIOpt getMetaUIOpt();

	Icon getIcon();
	
	JComponent toComponent();

	void setToolTipText(String statusInfo);

	int getButtonType();
	
	void setEnabled(boolean enabled);
	
	void setVisible(boolean visible);
	
	void setUIOperation(IUIOperation uio);

	IUIOperation getUIOperation();

	boolean isDropDownButton();

	String getOptKey();		
	void setOptKey(String optkey);	
	void setOptEnabled(boolean optEnabled);

	boolean isOptEnabled();
}
