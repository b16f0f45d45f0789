/*
 * Undoable command that wraps a plain panel, found by name, in a new tab panel so that the panel
 * becomes that panel's tab. doCmd creates the tab panel, renames the panel, puts the tab panel
 * where the panel was and adds the panel as a tab. undoCmd reverses this using the names and
 * main-container flag saved by doCmd, so it must run only after a successful doCmd.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;

/**
 * Panel转为TabPanel命令
 */
public final class PanelToTabCommand implements IBaseCmd {

	private BillForm form = null;
	private String panelName = null;
	private String tabPanelName = null;
	private String originalPanelName = null;
	private boolean mainContainer = false;

	public PanelToTabCommand(BillForm form, String panelName) {
		this.form = form;
		this.panelName = panelName;
	}

	@Override
	public final boolean doCmd() {
		IBillFormPanel panel = this.form.getPanelContainer().getPanel(panelName);
		// Only panels of type 0 are converted. An unknown name or any other type returns false and
		// changes nothing.
		if (panel == null || panel.getPanelType() != 0) {
			return false;
		}

		IBillFormPanel parentPanel = panel.getParentPanel();
		IBillFormPanel wrapperPanel = panel.getWrapperPanel();
		PanelContainer panelContainer = form.getPanelContainer();
		BillFormTabPanel newPanel = null;

		// A panel without a parent is treated as the form's main panel. The new tab panel then
		// takes the name "main_container" and becomes the main panel.
		if (parentPanel == null) {
			this.mainContainer = true;
		}

		String newPanelName = this.mainContainer ? "main_container" : this.form.getNewPanelName();
		newPanel = panelContainer.createTabPanel(newPanelName);
		
		String newTabName = this.form.getNewTabName();
		// The wrapper gets a new tab name as both title and panel name. Its old name is kept so
		// undo can restore it.
		wrapperPanel.setTitle(newTabName);
		this.originalPanelName = wrapperPanel.getPanelName();
		panelContainer.renamePanel(wrapperPanel, newTabName);
		
		if (this.mainContainer) {
			panelContainer.setMainPanel(newPanel);
		} else {
			parentPanel.replacePanel(wrapperPanel, newPanel);
		}

		// A tab meta object named after the new tab is attached to the wrapped panel.
		BillMetaUITab uiTab = CondTableBuilder.createTab(newTabName);
		wrapperPanel.panel().setRelationMetaObject(uiTab);
		newPanel.addTabItem(wrapperPanel.getPanelName(), wrapperPanel, -1, true);
		// The name is read back after renaming. Undo uses it to find the panel again.
		this.tabPanelName = wrapperPanel.getPanelName();

		this.form.revalidate();
		return true;
	}

	@Override
	public final boolean undoCmd() {
		PanelContainer panelContainer = this.form.getPanelContainer();
		// The panel is found by its tab name. Its parent is the tab panel that doCmd created.
		IBillFormPanel panel = this.form.getPanelContainer().getPanel(this.tabPanelName);
		IBillFormPanel parentPanel = panel.getParentPanel();
		IBillFormPanel wrapperPanel = panel.getWrapperPanel();

		// The wrapper leaves the container and the tab panel, and then the tab panel itself is
		// removed.
		panelContainer.removePanel(wrapperPanel);
		parentPanel.detachPanel(wrapperPanel);
		panelContainer.removePanel(parentPanel);

		wrapperPanel.setPanelName(this.originalPanelName);
		if (this.mainContainer) {
			panelContainer.setMainPanel(wrapperPanel);
			wrapperPanel.setRelationMetaObject(null);
		} else {
			// The tab panel's own parent gets the wrapper back in the tab panel's place.
			IBillFormPanel grandPanel = parentPanel.getParentPanel();
			panelContainer.addPanel(wrapperPanel);
			grandPanel.replacePanel(parentPanel, wrapperPanel);
		}

		this.form.revalidate();
		this.form.repaint();
		
		return true;
	}
}
