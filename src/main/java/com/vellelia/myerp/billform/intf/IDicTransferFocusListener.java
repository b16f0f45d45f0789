/*
 * Declares hooks a dictionary editor uses to decide focus transfer, pop up its tree, forward key
 * bindings, report data changes, and turn the popup on or off.
 */
package com.vellelia.myerp.billform.intf;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public interface IDicTransferFocusListener {
	public boolean canTransferFocus();
	
	public void doPopupDictTree();
	
	public boolean isPopupVisible();
	
	public boolean popupProcessKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed);
	
	public void editorDataChanged();
	
	public boolean isSelectedCollectNode();
	
	public void setEnablePopup(boolean state);
}
