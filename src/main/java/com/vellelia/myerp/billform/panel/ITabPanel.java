/*
 * Declares the tab component that BillFormTabPanel drives. It adds, inserts and removes child
 * panels with titles, reads panels by index, and gets or sets the selection, with both tab and
 * panel counts.
 */
package com.vellelia.myerp.billform.panel;

import com.vellelia.myerp.billform.intf.IBillFormPanel;

import javax.swing.Icon;

public interface ITabPanel {

	public int getSelectedIndex();
	
	public void setSelectedIndex(int selectedIdex);
	
	public IBillFormPanel getPanelAt(int i);
	
	public int getTabCount();

	public int getPanelCount();

	public void removeAll();

	public void setSelectedComponent(IBillFormPanel childPanel);

	public void remove(IBillFormPanel childPanel);

	public void setTitleAt(int paneID, String tabTitle);

	public void add(String _title, IBillFormPanel childPanel);

	/**
	 * BillFormTabPanel passes null for the icon and tip and the '&'-stripped title.
	 */
	public void insertTab(String _title, Icon icon, IBillFormPanel childPanel,
			String tip, int iPos);
	
}
