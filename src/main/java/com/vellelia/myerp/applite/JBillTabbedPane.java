/*
 * Tabbed pane that activates child forms: each time the selection changes, a newly selected tab
 * that implements IChildForm gets onActivate, unless setEnableFireEvent(false) has turned this
 * off. When BillFormSkin.useSkin is set, it also sets a tab style on its UI delegate.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.skin.windows.WindowsTabbedPaneUI;
import com.vellelia.myerp.ui.override.JYIGOTabbedPane;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class JBillTabbedPane extends JYIGOTabbedPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts true; while false, selection changes call no onActivate, and the calls are not queued
	 * for later.
	 */
	private boolean _enableFireEvent = true;

	public void setEnableFireEvent(boolean b) {
		_enableFireEvent = b;
	}

	JBillTabbedPane() {
		addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (_enableFireEvent) {
					Component pane = getSelectedComponent();
					if (pane != null && pane instanceof IChildForm) {
						IChildForm childForm = (IChildForm) pane;
						childForm.onActivate();
					}
				}
			}
		});
		if (BillFormSkin.useSkin) {
			try {
				// The cast fails when another UI delegate is installed; the Throwable is logged
				// and the pane keeps its default tab style.
				WindowsTabbedPaneUI ui = (WindowsTabbedPaneUI) (Object) this.getUI();
				ui.setTabStyle(1);
			} catch (Throwable e) {
				DebugUtil.error(e);
			}
		}
	}
}
