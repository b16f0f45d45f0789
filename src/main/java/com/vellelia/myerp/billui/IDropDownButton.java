/*
 * Option component with an indexed list of menu items and a main button, plus text, icon and
 * main-button availability setters.
 */
package com.vellelia.myerp.billui;

import javax.swing.Icon;

public interface IDropDownButton extends IUIOptComponent{
	void addItem(IBillUIFormMenuItem menuItem);
	IBillUIFormMenuItem getItemAt(int index) ;
	int getItemCount();
	void setText(String lblText);
	void setIcon(Icon iOpenSP);	
	IUIOptComponent getMainButton();
	void setMainButtonAvailable(boolean isMainButtonAvailable);
	boolean isOnlyGroup();
}
