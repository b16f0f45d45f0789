/*
 * Declares a form hosted by an IBillViewerManager: its panel, caption and meta key, parent links,
 * an optional dialog, focus handling, toolbar visibility and close hooks, plus access to its
 * IBillViewer and manager.
 */
package com.vellelia.myerp.common.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.FocusTraversalPolicy;

import javax.swing.JComponent;
import javax.swing.JDialog;

public interface IChildForm {
	/**
	 * Interface fields are implicitly public static final, so these ints are compile-time
	 * constants.
	 */
	int SystemFunction = 0;
	int WorkflowClient = 1;
	
	JComponent getPanel();

	String getCaption();

	String getMetaKey();

	boolean hasChild();

	IChildForm getParentForm(IBillViewerManager viewerMgr);

	void setParentForm(IChildForm parentForm);

	void doPostCloseOperation() throws Throwable;

	void onClose() throws Throwable;

	JDialog getDialog();

	void setDialog(JDialog dialog);

	void initFocus();

	void onActivate();

	FocusTraversalPolicy getFocusTraversalPolicy();

	void setBillFormFocusManager(IBillFormFocusManager focusMgr);

	boolean isOnTaskbar();

	boolean isFormVisible();

	void preClose();

	void setShowFlag(boolean flag);

	void updateLayout4Dialog();

	/**
	 * An overload of doPostCloseOperation that takes the manager explicitly, along with a
	 * canActiveOnTask flag.
	 */
	void doPostCloseOperation(IBillViewerManager viewerMgr,
			boolean canActiveOnTask) throws Throwable;

	void setViewerMgr(IBillViewerManager viewerMgr);

	IBillViewerManager getViewerMgr();

	IBillViewer getBillViewer();

	boolean isOpenOnce();

	int getToolGroupIndex();

	void showToolBar(boolean visible);

	boolean isToolBarVisible();
	
	boolean isDenyClose();
	
	Component toHostComponent();

	public boolean hasToolBar();
	
	public void addOperation() throws Throwable;
	
	public void setToolBarBackColor(Color color);
}
