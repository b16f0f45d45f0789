/*
 * Declares hooks a combo text editor uses for focus transfer, opening and querying its popup,
 * forwarding key bindings to it, and reporting data changes.
 */
package com.vellelia.myerp.billform.intf;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public interface IComboTextCallback {
	public boolean isTransferFocusEnabled();
	public void doPopup(int nViewRowIndex);
	public boolean isPopupVisible();
	public boolean popupProcessKeyBinding(KeyStroke ks, KeyEvent e, int condition,
			boolean pressed);
	public void editorDataChanging();
	public void editorDataChanged();
}
