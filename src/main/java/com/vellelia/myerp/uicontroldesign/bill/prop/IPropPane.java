/*
 * Property pane contract: show as a component, load data, refresh, stop any active edit, and
 * clear.
 */
package com.vellelia.myerp.uicontroldesign.bill.prop;

import javax.swing.JComponent;

public interface IPropPane
{
	public JComponent toComponent();
	
	public void update(Object data);
    
    public void refresh();
    
    public void stopEditing();

    public void clear();
}
