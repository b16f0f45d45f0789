/*
 * Toggle button model with no Swing component, keeping text, icon, operation, key, metadata and
 * enabled, visible and selected flags in plain fields. Unlike ModelUIOptButton it remembers a
 * selected state, set only through setSelected. toComponent returns null, so callers that need a
 * real component must check for null.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billui.uiopt.IUIOperation;

import javax.swing.Icon;
import javax.swing.JComponent;

public class ModelUIOptToggleButton implements IUIOptToggleButton {

	private IUIOperation uiOperation = null;
	private String optKey = null;
	/**
	 * Starts true; setEnabled and setOptEnabled both write this one flag, so isOptEnabled sees
	 * either call.
	 */
	private boolean optEnabled = true;
	private boolean visible = true;
	/**
	 * Starts false and changes only through setSelected; with no component there is no click to
	 * toggle it.
	 */
	private boolean selected = false;
	private String text = null;
	private BillMetaUIOpt metaUIOpt = null;
	private Icon icon = null;

	/**
	 * Text and icon are fixed here, since no setter for either exists in this class.
	 */
	public ModelUIOptToggleButton(String name, Icon icon) {
		this.text = name;
		this.icon = icon;

	}

	@Override
	public IUIOperation getUIOperation() {
		return uiOperation;
	}

	@Override
	public void setUIOperation(IUIOperation operation) {
		this.uiOperation = operation;
	}

	@Override
	public void setOptKey(String optKey) {
		this.optKey = optKey;
	}

	@Override
	public String getOptKey() {
		return optKey;
	}

	/**
	 * Reports 0, the same code as the plain button models, so this value does not mark it as a
	 * toggle.
	 */
	@Override
	public int getButtonType() {
		return 0;
	}

	@Override
	public boolean isOptEnabled() {
		return this.optEnabled;
	}

	@Override
	public void setOptEnabled(boolean isEnable) {
		this.optEnabled = isEnable;
	}

	@Override
	public boolean isVisible() {
		return this.visible;
	}

	@Override
	public boolean isSelected() {
		return this.selected;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setMetaUIOpt(BillMetaUIOpt metaUIOpt) {
		this.metaUIOpt = metaUIOpt;
	}

	@Override
	public BillMetaUIOpt getMetaUIOpt() {
		return this.metaUIOpt;
	}

	@Override
	public Icon getIcon() {
		return this.icon;
	}

	@Override
	public JComponent toComponent() {

		return null;
	}

	@Override
	public void setToolTipText(String tipText) {

	}

	@Override
	public void setEnabled(boolean enable) {
		this.optEnabled = enable;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isDropDownButton() {
		return false;
	}

	@Override
	public void setVisible(boolean b) {
		this.visible = b;
	}

}
