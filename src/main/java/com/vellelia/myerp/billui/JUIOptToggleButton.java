/*
 * Toolbar toggle button that holds an operation, an operation key and metadata, and passes its
 * actions to the listener given at construction. Construction follows JUIOptButton, with the same
 * text placement rule and the same opacity rule taken from the skin. Unlike that button, it offers
 * no way to build a matching menu item.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billui.uiopt.IUIOperation;
import com.vellelia.myerp.ui.override.JYIGOToggleButton;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class JUIOptToggleButton extends JYIGOToggleButton implements IUIOptToggleButton {
	
	private ActionListener actionListener = null;
	private IUIOperation uiOperation;
	private String optKey;
	
	private BillMetaUIOpt metaUIOpt = null;

	public JUIOptToggleButton(final ActionListener listener, final String name, final Icon icon, int textPos) {
		super(name, icon);

		this.actionListener = listener;

		// Only textPos 1 moves the text below the icon; any other value keeps the default
		// placement.
		if (textPos == 1) {// 文字显示在按钮下面
			this.setVerticalTextPosition(SwingConstants.BOTTOM);
			this.setHorizontalTextPosition(SwingConstants.CENTER);
		}

		// Opaque only while the skin's toolbar transparency flag is off.
		this.setOpaque(BillFormSkin.toolBarButtonTransparent == false);
		if (this.actionListener != null)
		{
			this.addActionListener(this.actionListener);
		}
	}

	
	public IUIOperation getUIOperation() {
		return uiOperation;
	}
	public void setUIOperation(IUIOperation uiOperation) {
		this.uiOperation = uiOperation;
	}
	@Override
	public void setOptKey(String optKey) {
		this.optKey = optKey;
	}
	public String getOptKey() {
		return optKey;
	}

	/**
	 * Reports 0, the same code as JUIOptButton, so callers cannot tell the two apart by this
	 * value.
	 */
	public int getButtonType() {
		return 0;
	}
	@Override
	public JComponent toComponent() {
		return this;
	}
	@Override
	public void setOptEnabled(boolean enabled) {
		this.setEnabled(enabled);
	}
	@Override
	public boolean isOptEnabled() {
		return this.isEnabled();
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
	public boolean isDropDownButton() {
		return false;
	}
	
}
