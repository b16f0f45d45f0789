/*
 * Declares a bill form toolbar: enabling buttons by key, adding buttons, menu items and
 * separators, indexed access to option components, and Swing-style visibility, layout and repaint
 * calls, with toComponent yielding the Component to place.
 */
package com.vellelia.myerp.common.ui;

import com.vellelia.myerp.billui.IUIOptComponent;

import java.awt.Color;
import java.awt.Component;

public interface IBillFormToolBar {

	void setButtonEnable(String sKey, boolean btnEnable);

	boolean isButtonEnabled(String sKey) ;
	
	void addMenuItem(IUIOptComponent item);
	
	void handleChevron();
	
	void doLayout();
	
	void addSeparator();
	
	void removeAll();
	
	void setFloatable(boolean enabled);
	
	Component toComponent();
	
	IUIOptComponent getUIOptButtonAtIndex(int index);
	
    int getUIOptButtonCount();  
    
    Component addButton(IUIOptComponent optButton);  
    
    IUIOptComponent getButton(String key);
    
    void  revalidate();
    
    void repaint();
    
    void validate();
    
    void setVisible(boolean v);
    
    boolean isVisible();
    
    void setBackColor(Color color);
    
}
