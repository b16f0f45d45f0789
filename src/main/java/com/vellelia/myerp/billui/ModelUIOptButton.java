/*
 * Button model with no Swing component, keeping text, icon, operation, key, metadata, an enabled
 * flag and a visible flag in plain fields. It never reports itself selected, and toComponent
 * returns null, so callers that need a real component must check for null.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billui.uiopt.IUIOperation;

import javax.swing.Icon;
import javax.swing.JComponent;

public class ModelUIOptButton implements IUIOptButton {

	private IUIOperation uiOperation;
	private String optKey = null;
	/**
	 * Starts true; setEnabled and setOptEnabled both write this one flag, so isOptEnabled sees
	 * either call.
	 */
	private boolean optEnabled = true;
	private boolean visible = true;
	private String text = null;
	private BillMetaUIOpt metaUIOpt = null;
	private Icon icon = null;

	/**
	 * Text and icon are fixed here, since no setter for either exists in this class.
	 */
	public ModelUIOptButton(String name, Icon icon) {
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
	 * Reports 0, the same code as the Swing buttons, so this value does not tell a model from a
	 * real button.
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
		return false;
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
	public boolean isDropDownButton() {
		return false;
	}

	@Override
	public void setVisible(boolean b) {
		this.visible = b;
	}

}
