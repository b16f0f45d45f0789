/*
 * A child design pane that supplies tab title info, exposes its component and reacts to activation
 * and closing.
 */
package com.vellelia.myerp.uicontroldesign;

import com.vellelia.myerp.uicontroldesign.docking.ITabTitleInfoProvider;

import javax.swing.JComponent;

public interface IDesignChildPane extends ITabTitleInfoProvider {
	
	public void onActivate();
	
	public void onClose();
	
	public JComponent getComponent();
}
