/*
 * Contract for the work pane of a bill or configuration item. It exposes its component and tool
 * panes, and takes editing commands such as save, cancel, clipboard actions, undo and redo.
 */
package com.vellelia.myerp.uicontroldesign.base;

import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * 业务单据或配置项所使用的工作面板接口。
 */
public interface IDesignPane 
{
	Component toComponent();
	
	Component getToolPane(int index);
	int getActiveToolID();	
	
	boolean save();
	void cancel();
	void doCmd(int type);
	void copy();
	void paste();
	void endEdit();
	
	void cut();
	
	void undo();
	void redo();
	
	void resetStatus();
	
	void fireIsViewPropertyChanged(String aDataSource, String aPropertyKey, boolean isViewProperty);
	
	boolean isModified();
	Component getSourcePanel();
	void togglePropPane();
	public void update();
	
	String getKey();
	
	String getTooltip();
	
	JComponent getComponent();
	
	/**
	 * Registers the listener the pane reports configuration changes to.
	 */
	void setConfigChangedListener(IConfigChangedListener ccl);
}
