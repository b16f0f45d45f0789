/*
 * Declares a holder that adds, removes and renames panels, renaming by panel and new name.
 */
package com.vellelia.myerp.billform.intf;

public interface IPanelContainer {
	public void addPanel(IBillFormPanel panel);
	
	public void removePanel(IBillFormPanel panel);
	
	public void renamePanel(IBillFormPanel panel, String panelName);
}
