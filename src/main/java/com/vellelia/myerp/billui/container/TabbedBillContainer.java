/*
 * Shows non-modal child forms as tabs of a JYIGOTabbedPane created in the constructor and passed
 * up as the host component. Each tab carries a CloseableTabComponent that holds its child form,
 * and the selected form and forms by meta key are found through it. A change listener calls
 * onActivate on the form of each newly selected tab.
 */
package com.vellelia.myerp.billui.container;

import com.vellelia.myerp.applite.CloseableTabComponent;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.ui.override.JYIGOTabbedPane;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 以JTabbedPane面板实现填充
 */
public class TabbedBillContainer extends AbstractBillViewerMgr {

	/**
	 * Initialized after the superclass constructor has stored the pane, so the cast sees the
	 * JYIGOTabbedPane created below.
	 */
	private final JYIGOTabbedPane tabbedPane = (JYIGOTabbedPane) this.component;

	public TabbedBillContainer() {
		super(new JYIGOTabbedPane());

		this.tabbedPane.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// Tabs without a CloseableTabComponent yield null, so no activation happens for
				// them.
				IChildForm childForm = TabbedBillContainer.this.getSelectedChildForm();
				if (childForm != null) {
					childForm.onActivate();
				}
			}
		});
	}

	@Override
	protected Component addPane(IChildForm uiForm) {
		synchronized (this) {
			// The new tab goes to the selected position and pushes the current tab right; e.g.
			// with tabs A, B, C and B selected, the new tab takes index 1 and B moves to 2.
			int index = 0;
			// 插入到当前选中页签的位置
			if (tabbedPane.getTabCount() > 0) {
				index = tabbedPane.getSelectedIndex();
			}
			tabbedPane.insertTab(uiForm.getCaption(), null, uiForm.getPanel(), null, index);
			// 设置tabComponent，以及添加关闭事件
			CloseableTabComponent tabItem = new CloseableTabComponent(uiForm, modelessPanels, tabbedPane, this);
			// The tab component is set before the tab is selected, so the change listener can find
			// the form when setSelectedComponent fires.
			tabbedPane.setTabComponentAt(index, tabItem);
			if (uiForm.isDenyClose()) {
				tabItem.hideClose();
			}
			// 设置tab默认的组件
			tabbedPane.setSelectedComponent(uiForm.getPanel());
		}
		return tabbedPane.getSelectedComponent();
	}

	@Override
	public void removeChildForm(IChildForm child) {
		this.tabbedPane.remove(child.getPanel());
	}

	@Override
	public void selectChildForm(IChildForm child) {
		// JTabbedPane.setSelectedComponent rejects a component that is not a tab, so panels
		// already removed are ignored here.
		if (this.tabbedPane.indexOfComponent(child.getPanel()) != -1) {
			this.tabbedPane.setSelectedComponent(child.getPanel());
		}
	}

	@Override
	public IChildForm getSelectedChildForm() {
		int nIndex = this.tabbedPane.getSelectedIndex();

		if (nIndex != -1) {
			CloseableTabComponent comp = (CloseableTabComponent) this.tabbedPane.getTabComponentAt(nIndex);
			if (comp != null) {
				return comp.getChildForm();
			}
		}
		return null;
	}

	@Override
	public void setSelectedIndex(int index) {
		this.tabbedPane.setSelectedIndex(index);
	}

	@Override
	public int getSelectedIndex() {
		return this.tabbedPane.getSelectedIndex();
	}

	@Override
	public IChildForm getViewerByMetaKey(String metaTableKey) {
		// Returns the first tab whose form's meta key matches, ignoring case; tabs without a
		// CloseableTabComponent are skipped.
		for (int index = 0; index < this.tabbedPane.getTabCount(); index++) {
			CloseableTabComponent comp = (CloseableTabComponent) this.tabbedPane.getTabComponentAt(index);
			if (comp != null) {
				IChildForm childForm = comp.getChildForm();
				if (childForm.getMetaKey().equalsIgnoreCase(metaTableKey)) {
					return childForm;
				}
			}
		}
		return null;
	}

	@Override
	public void removeViewer(String clientId, String viewId) {

	}

	@Override
	public void showTabForm(IChildForm child) {

	}

	@Override
	public boolean isWebMid() {
		return false;
	}

	@Override
	public void setEnabled(boolean b) {

	}

	@Override
	public void setEditorCaption(String caption) {

	}

	@Override
	public String[] getShowMetaTableKeys() {
		return null;
	}
}
