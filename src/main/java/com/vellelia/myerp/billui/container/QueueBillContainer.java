/*
 * Stacks child forms on a QueuePane, choosing storage at each call by App.canPaint(). When
 * painting is possible, the superclass's Swing pane stack holds the forms' panels. Otherwise a
 * private list holds the IChildForm objects, and the selected index is kept in step by hand.
 * showChildForm clears the stack before pushing, so only one form is held after it, and
 * closeChildForm pops the top form regardless of its argument.
 */
package com.vellelia.myerp.billui.container;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainerImpl;
import com.vellelia.myerp.common.ui.QueuePane;
import com.vellelia.myerp.core.App;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * 以QueuePane实现填充
 */
public class QueueBillContainer extends QueuePane implements IBillContainer {

	private static final long serialVersionUID = 1L;

	@Override
	public void activeChildForm(IChildForm child) throws Throwable {
	}

	@Override
	public void activeChildForm(String key) {

	}

	@Override
	public void activeNavItem(int index) {

	}

	@Override
	public void appendNavItem(String caption, JComponent taskPane, boolean ownerScroll) {

	}

	@Override
	public boolean closeChildForm(IChildForm child) throws Throwable {
		// The argument is ignored; whatever form is on top is removed.
		this.popPane();
		return true;
	}

	@Override
	public void fireEvent(int eventID) {

	}

	@Override
	public void fireReturn(IChildForm child) {

	}

	@Override
	public Integer getFormCount(String key) {
		return null;
	}

	@Override
	public Component getMainFrame() {
		return null;
	}

	@Override
	public boolean hasChildForm(IChildForm child) {
		return false;
	}

	@Override
	public void hideChildForm(IChildForm child) throws Throwable {
	}

	@Override
	public void hideSliderForm() {

	}

	@Override
	public boolean needClearUIForm() {
		return false;
	}

	@Override
	public IChildForm getSelectedChildForm() {
		// In paint mode the selected pane is expected to be an IYIGOContainerImpl whose delegate
		// is the child form; in the other mode the index points into the private list.
		int selectedIndex = this.getSelectedIndex();
		if (selectedIndex != -1) {
			if (App.canPaint()) {
				Component comp = this.getPane(selectedIndex);
				return (IChildForm) ((IYIGOContainerImpl) comp).getDelegate();
			}
			return this.getWebPane(selectedIndex);
		}
		return null;
	}

	@Override
	public Component showChildForm(IChildForm child, boolean bModal) throws Throwable {
		// Clearing first leaves the new form as the only one on the stack.
		this.clearAllChild();

		if (App.canPaint()) {
			JComponent comp = child.getPanel();
			this.pushPane(comp);
			return comp;
		}
		// Without painting no panel is created, so the form object itself is stored.
		this.pushWebPane(child);
		return null;// 此处无法返回Component
	}

	@Override
	public void showDialog(JDialog dialog) {

	}

	@Override
	public void showErrorBox(Throwable ex) {

	}

	@Override
	public void showProgress(int i) {

	}

	@Override
	public void showSliderForm(String value) {

	}

	@Override
	public JComponent getTopParent() {
		return null;
	}

	@Override
	public boolean isForGrid() {
		return false;
	}

	@Override
	public boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		return false;
	}

	@Override
	public void release() {
	}

	@Override
	public void selectAllContext() {

	}

	@Override
	public void setError(String error) {

	}

	@Override
	public void setShouldIgnoreFocus(boolean b) {

	}

	@Override
	public boolean shouldIgnoreFocus() {
		return false;
	}

	@Override
	public JComponent toFocusComponent() {
		// Both focus and host are the pane itself.
		return this;
	}

	@Override
	public JComponent toHostComponent() {
		return this;
	}

	@Override
	public void clearAllChild() {
		this.clearPane();
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public void setEditorEnable(boolean b) {

	}

	@Override
	public void createViewID(IBillViewer billViewer) throws Throwable {

	}

	@Override
	public BillViewer getBillParent(IBillViewer billViewer) {
		return null;
	}

	@Override
	public BillViewer getBillChild(IBillViewer billViewer) {
		return null;
	}

	@Override
	public void removeViewer(String clientID, String viewID) {

	}

	@Override
	public IChildForm getViewerByMetaKey(String metaTableKey) {
		return null;
	}

	@Override
	public void showTabForm(IChildForm child) {
	}

	@Override
	public boolean isWebMid() {
		return false;
	}
	
	/**
	 * Form stack used only when painting is unavailable; the last element is the top and the
	 * selected one.
	 */
	private ArrayList<IChildForm> arrInternalPane = new ArrayList<IChildForm>();

	private void pushWebPane(IChildForm pane) {
		this.arrInternalPane.add(pane);
		// Selects the new top, e.g. a push onto an empty list selects 0.
		this.setSelectedIndex(this.arrInternalPane.size() - 1);
	}

	private IChildForm getWebPane(int index) {
		// An index outside the list makes ArrayList.get throw IndexOutOfBoundsException.
		return this.arrInternalPane.get(index);
	}

	@Override
	protected void init() {
		// Superclass initialization runs only in paint mode.
		if (App.canPaint()) {
			super.init();
			return;
		}
	}

	@Override
	protected ArrayList getArrInteranlPan() {
		// Exposes whichever list backs the stack in the current mode.
		if (App.canPaint()) {
			return super.getArrInteranlPan();
		}
		return arrInternalPane;
	}

	@Override
	public void popPane() {
		if (App.canPaint()) {
			super.popPane();
			return;
		}
		// Popping an empty list removes nothing; the index then moves to the new top, e.g. popping
		// three forms down to two selects 1, and an empty list selects -1.
		if (!arrInternalPane.isEmpty()) {
			arrInternalPane.remove(arrInternalPane.size() - 1);
		}
		if (arrInternalPane.isEmpty()) {
			this.setSelectedIndex(-1);
		} else {
			this.setSelectedIndex(arrInternalPane.size() - 1);
		}
	}

	@Override
	public void clearPane() {
		if (App.canPaint()) {
			super.clearPane();
			return;
		}
		// Afterwards the list is empty and nothing is selected.
		if (!arrInternalPane.isEmpty()) {
			arrInternalPane.remove(arrInternalPane.size() - 1);
		}
		arrInternalPane.clear();
		this.setSelectedIndex(-1);
	}

	@Override
	public void setEditorCaption(String caption) {

	}

	@Override
	public String[] getShowMetaTableKeys() {
		return null;
	}
}
