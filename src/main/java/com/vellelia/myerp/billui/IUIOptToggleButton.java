/*
 * Option component whose selected state can also be set, pairing with the inherited isSelected.
 */
package com.vellelia.myerp.billui;

public interface IUIOptToggleButton extends IUIOptComponent {
	void setSelected(boolean b);
}
