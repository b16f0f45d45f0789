/*
 * Undoable designer command that wraps a panel of type 0 in a new tab panel, turning the panel's
 * wrapper into its first tab. doCmd records whether the panel was the root, the wrapper's original
 * name and its name after the move. undoCmd uses that state to detach the wrapper, drop the tab
 * panel and put the wrapper back where the tab panel sat, so it depends on an earlier successful
 * doCmd.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;
import com.vellelia.myerp.uicontroldesign.bill.BillDesignMetaHelper;

public final class MovePanelToTabCmd implements IBaseCmd {

	private BillForm form = null;
	
	private String panelKey = null;
	
	private String movedPanelName = null;
	
	private String originalPanelName = null;
	
	private boolean isRoot = false;
	
	
	public MovePanelToTabCmd (BillForm form, String panelKey) {
		this.form = form;
		this.panelKey = panelKey;
	}
	
	public boolean doCmd() {
		IBillFormPanel panel = form.getPanelContainer().getPanel(panelKey);
		// A missing panel, or a panel whose type is not 0, is refused and the form is left
		// unchanged.
		if (panel==null || panel.getPanelType() != 0) {
			return false;
		}
		
		IBillFormPanel parentPanel = panel.getParentPanel();
		IBillFormPanel wrapperPanel = panel.getWrapperPanel();
		
		PanelContainer pc = form.getPanelContainer();
		if (parentPanel == null) {
			isRoot = true;
		}
		
		String newPanelName = "";
		// A root tab panel takes the fixed name main_container, while a nested one gets a newly
		// generated name.
		if (isRoot) {
			newPanelName = "main_container";
		} else {
			newPanelName = form.getNewPanelName();
		}
		
		BillFormTabPanel tabPanel = pc.createTabPanel(newPanelName);
		
		String newTabName = form.getNewTabName();
		wrapperPanel.setTitle(newTabName);
		// The original name is saved before the rename so that undoCmd can restore it.
		originalPanelName = wrapperPanel.getPanelName();
		pc.renamePanel(wrapperPanel, newTabName);
		
		if (isRoot) {
			pc.setMainPanel(tabPanel);
		} else {
			parentPanel.replacePanel(wrapperPanel, tabPanel);
		}
		
		BillMetaUITab tabMeta = BillDesignMetaHelper.createTab(newTabName);
		wrapperPanel.panel().setRelationMetaObject(tabMeta);
		tabPanel.addTabItem(wrapperPanel.getPanelName(), wrapperPanel, -1, true);
		
		// The wrapper's name after insertion is recorded so that undoCmd can look it up.
		movedPanelName = wrapperPanel.getPanelName();
		
		form.revalidate();
		
		return true;
	}
	
	public boolean undoCmd() {
		
		PanelContainer pc = form.getPanelContainer();
		// The moved wrapper is found by its recorded name, and its parent is the tab panel that
		// doCmd created.
		IBillFormPanel panel = form.getPanelContainer().getPanel(movedPanelName);
		
		IBillFormPanel tabPanel = panel.getParentPanel();
		IBillFormPanel tabBoxPanel = panel.getWrapperPanel();
		// The wrapper is unregistered and detached from the tab panel before the tab panel itself
		// is removed.
		pc.removePanel(tabBoxPanel);
		tabPanel.detachPanel(tabBoxPanel);
		pc.removePanel(tabPanel);
		tabBoxPanel.setPanelName(originalPanelName);
		// For a root, the wrapper becomes the main panel again and its tab meta object is cleared.
		// Otherwise it is registered again and swapped back in place of the tab panel under that
		// panel's parent.
		if (isRoot) {
			pc.setMainPanel(tabBoxPanel);
			tabBoxPanel.setRelationMetaObject(null);
		}else {
			IBillFormPanel parentPanel = tabPanel.getParentPanel();
			pc.addPanel(tabBoxPanel);
			parentPanel.replacePanel(tabPanel, tabBoxPanel);
		}
		
		form.revalidate();
		form.repaint();
		
		return true;
	}
}
