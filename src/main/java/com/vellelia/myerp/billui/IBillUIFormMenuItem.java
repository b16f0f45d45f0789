/*
 * Menu-item option component that adds setSelected and redeclares the tooltip and enabled setters.
 */
package com.vellelia.myerp.billui;

public interface IBillUIFormMenuItem extends IUIOptComponent {
	@Override
	void setToolTipText(String text);
	@Override
	void setEnabled(boolean enable);
	void setSelected(boolean select);
}
