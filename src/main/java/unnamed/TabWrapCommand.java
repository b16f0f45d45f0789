/*
 * Undoable command that removes a tab container around a panel and puts the panel's wrapper in the
 * tab container's place. doCmd records every tab, its position, and the tab container's name and
 * title before taking it apart. undoCmd uses that record to build a new tab container and restore
 * the tabs in their old order, so it relies on state left by a successful doCmd.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class TabWrapCommand implements IBaseCmd {

	private BillForm billForm = null;
	private String panelKey = null;
	private String parentPanelName = null;
	private String tabTitle = null;
	private IBillFormPanel[] removedPanels = null;
	private int wrapperIndex = -1;

	public TabWrapCommand(BillForm form, String panelKey) {
		super();

		this.billForm = form;
		this.panelKey = panelKey;
	}

	public final boolean doCmd() {
		PanelContainer container = this.billForm.getPanelContainer();
		IBillFormPanel panel = container.getPanel(this.panelKey);
		// Only a panel of type 0 whose parent is a type 3 panel, cast to BillFormTabPanel, is
		// unwrapped. Otherwise nothing changes and false is returned.
		if (panel == null || panel.getPanelType() != 0) {
			return false;
		}

		IBillFormPanel parentPanel = panel.getParentPanel();

		if (parentPanel == null) {
			return false;
		}

		if (parentPanel.getPanelType() != 3) {
			return false;
		}

		IBillFormPanel wrapperPanel = panel.getWrapperPanel();

		BillFormTabPanel tabPanel = (BillFormTabPanel) parentPanel;
		this.parentPanelName = tabPanel.getPanelName();
		this.tabTitle = tabPanel.getTitle();

		int count = tabPanel.getTabCount();

		this.removedPanels = new IBillFormPanel[count];

		// remove all tab from parent panel
		for (int i = count - 1; i >= 0; i--) {

			IBillFormPanel childPanel = tabPanel.getPanelAt(i);

			if (childPanel != wrapperPanel) {
				this.removedPanels[i] = childPanel;
			} else {
				this.removedPanels[i] = null;
				this.wrapperIndex = i; // mark
			}

			parentPanel.removePanel(childPanel);
		}

		// and place wrapper panel:)
		IBillFormPanel parentparentPanel = parentPanel.getParentPanel();
		// With no grandparent, the tab panel was the main panel, so the wrapper becomes the main
		// panel.
		if (parentparentPanel == null) {
			container.setMainPanel(wrapperPanel);
		} else {
			parentparentPanel.replacePanel(parentPanel, wrapperPanel);
		}

		this.billForm.revalidate();

		return true;
	}

	public final boolean undoCmd() {
		PanelContainer container = this.billForm.getPanelContainer();
		IBillFormPanel wrapperPanel = container.getPanel(this.panelKey);

		IBillFormPanel panel = wrapperPanel.getWrapperPanel();
		if (panel == null) {
			panel = wrapperPanel;
		}

		IBillFormPanel parentPanel = wrapperPanel.getParentPanel();

		int count = this.removedPanels.length;
		// This fills the slot left null in doCmd, for example index 1 of three tabs, so every slot
		// holds a panel before the titles are read.
		this.removedPanels[this.wrapperIndex] = panel;
		String[] titles = new String[count];
		for (int i = 0; i < count; i++) {
			titles[i] = this.removedPanels[i].getTitle();
		}

		// A tab panel that was at the top is recreated under the name "main_container". Otherwise
		// it gets back its saved name and title.
		if (parentPanel == null) {
			BillFormTabPanel tabPanel = container.createTabPanel("main_container");
			tabPanel.splitTab(this.removedPanels.length, titles, this.removedPanels);

			container.setMainPanel(tabPanel);
		} else {
			BillFormTabPanel tabPanel = container.createTabPanel(this.parentPanelName);
			parentPanel.replacePanel(panel, tabPanel);

			tabPanel.setTitle(this.tabTitle);
			tabPanel.splitTab(this.removedPanels.length, titles, this.removedPanels);
		}

		for (int i = 0; i < count; i++) {
			container.addPanel(this.removedPanels[i]);
		}

		this.billForm.revalidate();
		this.billForm.repaint();

		return true;
	}
}
