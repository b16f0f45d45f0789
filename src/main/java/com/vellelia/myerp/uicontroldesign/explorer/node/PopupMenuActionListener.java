/*
 * Receives the numeric id of the popup menu item that was chosen.
 */
package com.vellelia.myerp.uicontroldesign.explorer.node;

public interface PopupMenuActionListener
{
	public void popupMenuItemAction(int id);
}
