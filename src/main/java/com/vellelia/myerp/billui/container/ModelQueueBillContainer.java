/*
 * Tracks the shown child form purely in memory, with no Swing component. It holds one child form
 * and a selected index that is -1 when the last argument was null and 0 otherwise. Showing,
 * tab-showing and activating each replace the held form, and closing clears it. It reports itself
 * as web-mid and not as a container, and its host and focus components are null. Most other
 * callbacks are empty or return null or false.
 */
package com.vellelia.myerp.billui.container;

import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IChildForm;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * 内存模型用于管理界面
 */
public class ModelQueueBillContainer implements IBillContainer {

	/**
	 * The single current form; a new show or activate replaces it, and closeChildForm sets it to
	 * null.
	 */
	private IChildForm childForm = null;
	/**
	 * -1 means nothing is selected; the only other value this class sets is 0.
	 */
	private int selectedIndex = -1;

	@Override
	public Component showChildForm(IChildForm child, boolean modal) throws Throwable {
		childForm = child;
		if (child == null) {
			this.setSelectedIndex(-1);
		} else {
			this.setSelectedIndex(0);
		}
		return null;
	}

	@Override
	public void showTabForm(IChildForm child) throws Throwable {
		childForm = child;
		if (child == null) {
			this.setSelectedIndex(-1);
		} else {
			this.setSelectedIndex(0);
		}
	}

	@Override
	public void activeChildForm(IChildForm child) throws Throwable {
		childForm = child;
		if (child == null) {
			this.setSelectedIndex(-1);
		} else {
			this.setSelectedIndex(0);
		}

	}

	@Override
	public boolean closeChildForm(IChildForm child) throws Throwable {
		// The held form is cleared whatever is passed, while the index follows the argument, so
		// closing a non-null child leaves the index at 0.
		childForm = null;
		if (child == null) {
			this.setSelectedIndex(-1);
		} else {
			this.setSelectedIndex(0);
		}
		return true;
	}

	@Override
	public void hideChildForm(IChildForm child) throws Throwable {

	}

	@Override
	public void hideSliderForm() {
	}

	@Override
	public void showSliderForm(String value) {
	}

	@Override
	public Component getMainFrame() {
		return null;
	}

	@Override
	public Integer getFormCount(String key) {
		// No per-key counting is kept here.
		return null;
	}

	@Override
	public void activeChildForm(String key) {
	}

	@Override
	public boolean hasChildForm(IChildForm child) {
		return false;
	}

	@Override
	public boolean needClearUIForm() {
		return false;
	}

	@Override
	public void showDialog(JDialog dialog) {
	}

	@Override
	public void showProgress(int i) {
	}

	@Override
	public void showErrorBox(Throwable ex) {
	}

	@Override
	public void appendNavItem(String caption, JComponent taskPane, boolean ownerScroll) {
	}

	@Override
	public void activeNavItem(int index) {
	}

	@Override
	public void fireReturn(IChildForm child) {
	}

	@Override
	public void fireEvent(int eventID) {

	}

	@Override
	public void createViewID(IBillViewer billViewer) throws Throwable {

	}

	@Override
	public IBillViewer getBillParent(IBillViewer billViewer) {
		return null;
	}

	@Override
	public IBillViewer getBillChild(IBillViewer billViewer) {
		return null;
	}

	@Override
	public void removeViewer(String clientID, String viewID) {

	}

	@Override
	public IChildForm getSelectedChildForm() {
		return this.childForm;
	}

	@Override
	public IChildForm getViewerByMetaKey(String metaTableKey) {
		return null;
	}

	@Override
	public boolean isWebMid() {
		return true;
	}

	@Override
	public boolean isForGrid() {
		return false;
	}

	@Override
	public void setShouldIgnoreFocus(boolean b) {

	}

	@Override
	public boolean shouldIgnoreFocus() {
		return false;
	}

	@Override
	public JComponent toHostComponent() {
		return null;
	}

	@Override
	public JComponent toFocusComponent() {
		return null;
	}

	@Override
	public JComponent getTopParent() {
		return null;
	}

	@Override
	public boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		return false;
	}

	@Override
	public void selectAllContext() {

	}

	@Override
	public void setError(String error) {

	}

	@Override
	public void release() {

	}

	@Override
	public boolean isContainer() {
		return false;
	}

	@Override
	public void setEditorEnable(boolean b) {

	}

	@Override
	public void setEditorCaption(String caption) {

	}

	@Override
	public void setVisible(boolean b) {

	}

	@Override
	public void setEnabled(boolean b) {

	}

	@Override
	public void clearAllChild() {
		// Only the index is reset; the held form stays, and getSelectedChildForm still returns it.
		this.setSelectedIndex(-1);
	}

	@Override
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	@Override
	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	/**
	 * 获取容器的子视图的MetaKey数组
	 * 
	 * @return
	 */
	@Override
	public String[] getShowMetaTableKeys() {
		return null;
	}
}
