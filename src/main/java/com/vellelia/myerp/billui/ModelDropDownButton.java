/*
 * Drop-down button model with no Swing component: it keeps menu items in order, along with text,
 * icon, key, metadata, visibility and an enabled flag. A main button with empty text and no icon
 * is created at construction. Both the operation reported here and the isOnlyGroup answer come
 * from that main button, not from this object's own key.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billui.uiopt.IUIOperation;
import com.vellelia.myerp.common.StringUtil;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;

public class ModelDropDownButton implements IDropDownButton {

	/**
	 * Items in insertion order; getItemAt casts each one on read, and addItem only accepts
	 * IBillUIFormMenuItem values.
	 */
	private ArrayList items = new ArrayList();
	private ModelUIOptButton mainButton = null;
	private Icon icon = null;
	private String text = null;
	private String optKey = null;
	private BillMetaUIOpt metaUIOpt = null;
	private boolean visible = true;
	/**
	 * setEnabled and setOptEnabled both write this one flag; it starts false, so the model reports
	 * disabled until one of them is called.
	 */
	private boolean optEnabled;

	public ModelDropDownButton() {
		mainButton = new ModelUIOptButton("", null);
	}

	@Override
	public void addItem(IBillUIFormMenuItem item) {
		items.add(item);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public IBillUIFormMenuItem getItemAt(int index) {
		return (IBillUIFormMenuItem) items.get(index);
	}

	@Override
	public void setMainButtonAvailable(boolean enabled) {

	}

	@Override
	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	@Override
	public Icon getIcon() {
		return icon;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setOptKey(String optKey) {
		this.optKey = optKey;
	}

	@Override
	public String getOptKey() {
		return optKey;
	}

	@Override
	public void setMetaUIOpt(BillMetaUIOpt metaUIOpt) {
		this.metaUIOpt = metaUIOpt;
	}

	@Override
	public BillMetaUIOpt getMetaUIOpt() {
		return metaUIOpt;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public boolean isOptEnabled() {

		return this.optEnabled;
	}

	@Override
	public void setOptEnabled(boolean optEnabled) {
		this.optEnabled = optEnabled;
	}

	@Override
	public int getButtonType() {
		return 0;
	}

	@Override
	public boolean isDropDownButton() {
		return true;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void setEnabled(boolean optEnabled) {
		this.optEnabled = optEnabled;
	}

	@Override
	public void setToolTipText(String tipText) {

	}

	@Override
	public JComponent toComponent() {

		return null;
	}

	@Override
	public void setUIOperation(IUIOperation uiOperation) {

	}

	@Override
	public IUIOperation getUIOperation() {
		// Takes the operation from the main button, which the constructor always creates.
		if (mainButton != null)
			return mainButton.getUIOperation();
		else
			return null;
	}

	@Override
	public boolean isOnlyGroup() {
		// Reports false only when the main button has a key that StringUtil.isEmpty rejects as
		// empty; for example a main key of "save" gives false, while an empty key gives true.
		if (mainButton != null && !StringUtil.isEmpty(mainButton.getOptKey()))
			return false;
		return true;
	}

	@Override
	public IUIOptComponent getMainButton() {
		// Returns the internal main button itself, so changes made through it are seen by
		// getUIOperation and isOnlyGroup.
		return mainButton;
	}

}
