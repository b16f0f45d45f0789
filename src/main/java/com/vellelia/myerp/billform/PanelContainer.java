/*
 * Owns a bill form's panels, keyed by lower-cased panel name, together with its single main panel
 * named main_container. Panels are built through the BillFormFactory instance and stored by
 * addPanel, which outside user mode also registers the name with the form. The constructor builds
 * the main panel at once. createMainPanel and setMainPanel each take the old main panel's
 * component off the form before putting the new one on.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.intf.IControlSite;
import com.vellelia.myerp.billform.intf.IPanelContainer;
import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;

import java.util.HashMap;

/**
 * 面板容器类。
 */
public class PanelContainer implements IPanelContainer {
	// 面板集合。
	HashMap panelMap = null;

	// 面板事件监听对象。
	private IPanelListener panelListener = null;

	// 单据。
	private BillForm billForm = null;

	// 控件现场。
	private IControlSite controlSite = null;

	// 控件容器。
	private IControlMgr controlMgr = null;

	/**
	 * 构造函数。
	 */
	public PanelContainer(BillForm billForm, IControlMgr controlMgr, IControlSite controlSite, IPanelListener panelListener, boolean flag) {
		this.controlMgr = controlMgr;
		this.billForm = billForm;
		this.controlSite = controlSite;
		this.panelListener = panelListener;
		this.panelMap = new HashMap(); // 面板列表。
		createMainPanel();
	}

	// 主面板。
	IBillFormPanel mainPanel = null;

	/**
	 * 创建主面板，替换原来的主面板。
	 * @return 主面板。
	 */
	public final IBillFormPanel createMainPanel() {
		// 删除原来的主面板。
		if (this.mainPanel != null) {
			// The old main panel's component and map entry are removed before the replacement is
			// built and stored under the same name.
			this.billForm.removeComponent(this.mainPanel.toComponent());
			this.panelMap.remove("main_container");
		}

		// 创建并初始化主面板。
		BillFormUIElementFactory factory = BillFormFactory.getInstance(); // 工厂。
		BillFormPanel panel = factory.newBillFormPanel(this.controlMgr, this.panelListener, this.controlSite, this);
		panel.setPanelName("main_container");
		this.addPanel(panel);
		// The map holds the inner panel, while the mainPanel field and the form component are the
		// scrollable wrapper around it.
		this.mainPanel = factory.newBillFormScrollablePanel(panel);// 添加滚动边
		this.billForm.addComponent(this.mainPanel.toComponent()); // 这里使用滚动边

		return this.mainPanel;
	}

	/**
	 * 添加面板。
	 */
	@Override
	public void addPanel(IBillFormPanel panel) {
		String key = panel.getPanelName().toLowerCase();
		// Keys ignore case by lower-casing, so a second panel whose name differs only in case
		// replaces the first. The value stored is panel.panel(), not the argument.
		this.panelMap.put(key, panel.panel()); // 将内容添加进集合。

		// 注册对象，方便查询对象。
		if (!this.controlSite.isUserMode()) {
			this.billForm.registerPanelName(key);
		}
	}

	/**
	 * 删除面板。
	 */
	@Override
	public void removePanel(IBillFormPanel panel) {
		String key = panel.getPanelName().toLowerCase();

		// 将面板从集合中删除。
		this.panelMap.remove(key);

		// 注销对象。
		if (!this.controlSite.isUserMode()) {
			this.billForm.removePanelName(key);
		}
	}

	/**
	 * 刷新面板名称。
	 * @param newPanelName 新名称。
	 */
	@Override
	public void renamePanel(IBillFormPanel panel, String newPanelName) {
		// addPanel and removePanel compute the key from the current name, so the old entry must be
		// removed before the name changes.
		this.removePanel(panel);
		panel.setPanelName(newPanelName);
		this.addPanel(panel);
	}

	public final void setMainPanel(IBillFormPanel mainPanel) {
		if (this.mainPanel != mainPanel) {
			if (mainPanel != null) {
				// Drops the new main panel's entry under its old name before it is renamed to
				// main_container.
				this.removePanel(mainPanel);
			}

			if (this.mainPanel != null) {
				// 从单据容器中删除旧的主面板。
				this.billForm.removeComponent(this.mainPanel.toComponent());
			}
			// Passing null only takes the old component off the form and leaves no main panel. The
			// map entry under main_container is left untouched.
			this.mainPanel = null;
			if (mainPanel != null) {
				mainPanel.setPanelName("main_container");
				this.addPanel(mainPanel);

				this.mainPanel = mainPanel;

				this.mainPanel.setParentPanel(null);

				// 将主面板放在单据里。
				this.billForm.addComponent(mainPanel.toComponent());
			}
		}
	}

	/**
	 * 获得主面板。
	 */
	public IBillFormPanel getMainPanel() {
		return this.mainPanel;
	}

	/**
	 * 创建面板(一般面板)。
	 * @param panelId 面板内容界面名称。
	 * @return 面板。
	 */
	public final BillFormPanel createPanel(String panelId) {
		// 创建并添加到集合。
		BillFormUIElementFactory factory = BillFormFactory.getInstance(); // 工厂。
		BillFormPanel panel = factory.newBillFormPanel(this.controlMgr, this.panelListener, this.controlSite, this);
		panel.setPanelName(panelId);
		this.addPanel(panel);

		return panel;
	}

	/**
	 * 创建面板(分页面板)。
	 * @param panelId 面板名称。
	 * @return 面板。
	 */
	public final BillFormTabPanel createSplitTabPanel(String panelId, String[] pageTitles, IBillFormPanel[] pages) {
		// 创建并添加到集合。
		BillFormUIElementFactory factory = BillFormFactory.getInstance(); // 工厂。
		BillFormTabPanel panel = factory.newBillFormTabPanel(this.controlMgr, this.panelListener, this.controlSite, this);
		panel.setPanelName(panelId);
		this.addPanel(panel);

		// pages.length sets the number of tabs, so pages must not be null.
		panel.splitTab(pages.length, pageTitles, pages);

		return panel;
	}

	/**
	 * 创建面板(分页面板)。
	 * @param panelId 面板名称。
	 * @return 面板。
	 */
	public final BillFormTabPanel createTabPanel(String panelId) {
		// 创建并添加到集合。
		BillFormUIElementFactory factory = BillFormFactory.getInstance(); // 工厂。
		BillFormTabPanel panel = factory.newBillFormTabPanel(this.controlMgr, this.panelListener, this.controlSite, this);
		panel.setPanelName(panelId);
		this.addPanel(panel);

		return panel;
	}

	/**
	 * 得到面板。
	 * @param panelId 面板名称。
	 * @return 面板。
	 */
	public IBillFormPanel getPanel(String panelId) {
		// 将输入转换为小写。
		String key = panelId.toLowerCase();

		// 从集合中查看面板是否存在。
		return (IBillFormPanel) this.panelMap.get(key);
	}

	/**
	 * 得到所有面板
	 * @return HashMap 所有面板。
	 */
	public HashMap getAllPanel() {
		return this.panelMap;
	}
}
