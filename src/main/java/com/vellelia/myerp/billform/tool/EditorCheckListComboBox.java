/*
 * Combo box editor that draws its items with a check-box renderer and fits the form's host
 * component contract. Items are added one at a time as value and text pairs, or in bulk from a
 * ComboListModel, which replaces the whole model. Construction goes through newInstance, and
 * release drops the parent reference.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.billform.intf.IHostComponent;

import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import unnamed.CheckBoxListRenderer;
import unnamed.ComboListModel;
import unnamed.KeyLabelPair;

public class EditorCheckListComboBox extends JComboBox implements IHostComponent {

	/**
	 * The only public way to create the editor.
	 */
	public static EditorCheckListComboBox newInstance(JComponent parentComponent, FocusListener focusListener, boolean useEditorTheme) {
		return new EditorCheckListComboBox(parentComponent);
	}

	/**
	 * Returned by getTopParent; cleared by release.
	 */
	private JComponent topParent = null;

	public boolean forGrid = false;

	private boolean ignoreFocus = false;

	private EditorCheckListComboBox(JComponent parentComponent) {
		super();
		this.topParent = parentComponent;
		this.setRenderer(new CheckBoxListRenderer());
	}

	@Override
	public JComponent getTopParent() {
		return this.topParent;
	}

	/**
	 * Gives outside callers access to the protected JComboBox processKeyBinding and returns its
	 * result.
	 */
	@Override
	public boolean processKeyBindingHost(KeyStroke stroke, KeyEvent e, int condition, boolean pressed) {
		return super.processKeyBinding(stroke, e, condition, pressed);
	}

	@Override
	public boolean isForGrid() {
		return this.forGrid;
	}

	@Override
	public void setShouldIgnoreFocus(boolean ignoreFocus) {
		this.ignoreFocus = ignoreFocus;
	}

	@Override
	public boolean shouldIgnoreFocus() {
		return this.ignoreFocus;
	}

	@Override
	public JComponent toHostComponent() {
		return this;
	}

	@Override
	public JComponent toFocusComponent() {
		return this;
	}

	@Override
	public void selectAllContext() {
	}

	@Override
	public void setError(String errorText) {

	}

	/**
	 * Copies each element in order into a fresh DefaultComboBoxModel and installs it, discarding
	 * the previous items; an empty list leaves the box empty.
	 */
	public final void setItemsFromList(ComboListModel list) {
		DefaultComboBoxModel dm = new DefaultComboBoxModel();
		int num = list.getSize();
		for (int i = 0; i < num; i++) {
			dm.addElement(list.getElementAt(i));
		}
		super.setModel(dm);
	}

	/**
	 * The value and text pair is wrapped in a KeyLabelPair.
	 */
	public void addItem(String value, String text) {
		// Goes through JComboBox.addItem(Object), so the pair is appended to the current model.
		this.addItem(new KeyLabelPair(value, text));
	}

	@Override
	public void release() {
		this.topParent = null;
	}

	@Override
	public boolean isContainer() {
		return false;
	}

	@Override
	public void setEditorEnable(boolean enabled) {
	}

	@Override
	public void setEditorCaption(String title) {
	}

}
