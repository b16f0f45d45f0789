/*
 * Declares what a two-part split container offers bill-form panels: setting the first and second
 * panel, orientation, folding either side and querying fold state, divider visibility and size,
 * split distance and resizing. toComponent exposes the underlying AWT component, and setPanel
 * links the container to a BillFormPanel.
 */
package com.vellelia.myerp.billform.panel;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.split.BillSplitDistance;

import java.awt.Component;

public interface IPanelSplitPanel {

	public void setFirstComponent(IBillFormPanel firstPanel);
	
	public void setSecondComponent(IBillFormPanel secondPanel);
	
	public int getOrientation();
	
	public void setOrientation(int value);
	
	public void revalidate();
	
	public void foldFirst();
	
	public void foldSecond();
	
	public void resetFold();
	
	public boolean isFirstFold();
	
	public boolean isSecondFold();
	
	public void setDividerVisible(boolean value);
	
	public boolean isDividerVisible();
	
	public void setPanel(BillFormPanel panel);
	
	public void setAutoscrolls(boolean autoscrolls);
	
	public void setOneTouchExpandable(boolean newValue);
	
	public void setDividerSpan(int dividerSize);
	
	public Component toComponent();
	
	public void setSplitDistance(BillSplitDistance distance, BillSplitDistance direction);
	
	public void doLayout();
	
	public void setResizable(boolean resizable);

}
