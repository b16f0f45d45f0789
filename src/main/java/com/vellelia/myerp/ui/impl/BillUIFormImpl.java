/*
 * Swing panel for a bill form that takes over unmodified PgUp and PgDn key releases to move focus
 * through the delegate form. All other key bindings go to standard JPanel handling.
 */
package com.vellelia.myerp.ui.impl;

import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.common.ui.IYIGOContainerImpl;

import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class BillUIFormImpl extends JPanel implements IYIGOContainerImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * Receives the focus calls and is returned by getDelegate.
	 */
	private BillUIForm delegate;

	public BillUIFormImpl(BillUIForm delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		boolean processed = false;
		if (ks != null) {
			int modifiers = ks.getModifiers();
			// Only key releases without modifiers are handled; Ctrl+PgUp or a key press falls
			// through to the superclass.
			if (modifiers == 0 && ks.isOnKeyRelease()) {
				// 快捷键:PgUp快捷键
				if (ks.getKeyCode() == KeyEvent.VK_PAGE_UP) {
					// PgUp moves focus back to the form's initial focus.
					this.delegate.initFocus();
					processed = true;
				}
				// 快捷键:PgDn快捷键
				else if (ks.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
					// PgDn moves focus to the form's last focus position.
					this.delegate.downToLastFocus();
					processed = true;
				}
			}
		}
		// 处理成功
		if (processed) {
			// Returning true marks the key as consumed, so the superclass binding is skipped.
			return true;
		}
		// 默认处理结果
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	@Override
	public BillUIForm getDelegate() {
		return delegate;
	}

}
