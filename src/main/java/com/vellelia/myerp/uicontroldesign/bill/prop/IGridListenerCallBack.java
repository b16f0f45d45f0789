/*
 * Callbacks a grid listener uses to add a new row and to find its parent dialog.
 */
package com.vellelia.myerp.uicontroldesign.bill.prop;

import javax.swing.JDialog;

public interface IGridListenerCallBack {
	public void createNewRow();
	public JDialog getParentDialog();
}
