/*
 * Declares the host that shows, activates, hides and closes IChildForm windows and tabs, tracks
 * IBillViewer instances and their parent and child links, and shows dialogs, progress, errors and
 * navigation items.
 */
package com.vellelia.myerp.common.ui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JDialog;

public interface IBillViewerManager {

	Component showChildForm(IChildForm childForm, boolean isNeedKeepFlag) throws Throwable;

	void showTabForm(IChildForm childForm) throws Throwable;

	void activeChildForm(IChildForm childForm) throws Throwable;

	boolean closeChildForm(IChildForm childForm) throws Throwable;

	void hideChildForm(IChildForm childForm) throws Throwable;

	void hideSliderForm();

	void showSliderForm(String caption);

	Component getMainFrame();

	Integer getFormCount(String caption);

	/**
	 * An overload of activeChildForm that finds the form by meta key instead of by instance.
	 */
	void activeChildForm(String metaKey) throws Throwable;

	boolean hasChildForm(IChildForm childForm);

	boolean needClearUIForm();

	/**
	 * JCentererDialog passes each show request here once a manager has been registered with it.
	 */
	void showDialog(JDialog dlg);

	void showProgress(int progress);

	void showErrorBox(Throwable ex);

	void appendNavItem(String caption, JComponent comp,
			boolean isAutoReturn);

	void activeNavItem(int index);

	void fireReturn(IChildForm childForm);

	void fireEvent(int event);

	void clearAllChild();

	void createViewID(IBillViewer billViewer) throws Throwable;

	IBillViewer getBillParent(IBillViewer billViewer);

	IBillViewer getBillChild(IBillViewer billViewer);

	void removeViewer(String viewID, String metaKey);

	IChildForm getSelectedChildForm();

	IChildForm getViewerByMetaKey(String metaKey);

	boolean isWebMid();

	String[] getShowMetaTableKeys();
}
