/*
 * Undoable designer command that splits a panel in two. A new split panel takes the panel's place,
 * holding the original wrapper and a new blank panel in the given direction at a 50/50 ratio.
 * doCmd records whether the panel was the root and, if so, renames it. undoCmd uses panelKey and
 * isRoot to remove both halves and put the original panel back where the split panel sat.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class SplitPanelCmd2 implements IBaseCmd {
	
	private BillForm form = null;
	
	private String panelKey = null;
	
	private int splitDirection = -1;
	
	private int splitIndex = 0;
	
	private boolean isRoot = false;
	
	public SplitPanelCmd2 (BillForm form, String panelKey, int splitDirection) {
		this.form = form;
		this.splitDirection = splitDirection;
		
		this.panelKey = panelKey;
	}
	
	public boolean doCmd() {
		IBillFormPanel panel = form.getPanelContainer().getPanel(panelKey);
		if (panel == null) {
			return false;
		}
		
		IBillFormPanel parentPanel = panel.getParentPanel();
		if (parentPanel == null) {
			isRoot = true;
		}
		
		splitIndex = 0;
		
		PanelContainer pc = form.getPanelContainer();
		
		// Both new panels are wrapped in ScrollableBillFormPanel and named with fresh names from
		// the form.
		IBillFormPanel newBillFormPanel = new ScrollableBillFormPanel(pc.createPanel(form.getNewPanelName()));
		// A root panel gets a newly generated name, and panelKey is updated to it so that undoCmd
		// can find it; a nested panel keeps its name, which is registered with the form instead.
		if (isRoot) {
			pc.setMainPanel(newBillFormPanel);
			panelKey = form.getNewPanelName();
			panel.setPanelName(panelKey);
		} else {
			parentPanel.replacePanel(panel.getWrapperPanel(), newBillFormPanel);
			form.registerPanelName(panel.getPanelName());
		}
		
		IBillFormPanel blankPanel = new ScrollableBillFormPanel(pc.createPanel(form.getNewPanelName()));
		BillFormPanel p1 = (BillFormPanel)blankPanel.panel();
		p1.resetLayoutInfo();
		newBillFormPanel.split(splitDirection, panel.getWrapperPanel(), blankPanel);
		newBillFormPanel.getPanelListener().setActivePanel(panel, false);
		// Equal shares of 0.5 give each half of the split the same space.
		newBillFormPanel.setSplitSize(false,false, 0.5f, 0.5f);
		newBillFormPanel.setResizable(true);
		
		form.revalidate();
		return true;
	}
	
	public boolean undoCmd() {
		IBillFormPanel panel = form.getPanelContainer().getPanel(panelKey);
		PanelContainer pc = form.getPanelContainer();
		
		IBillFormPanel splitPanel = panel.getParentPanel();
		IBillFormPanel splitPanelWrapper = splitPanel.getWrapperPanel();
		IBillFormPanel r = splitPanel.getParentPanel();
		
		IBillFormPanel firstPanel = splitPanel.first();
		IBillFormPanel secondPanel = splitPanel.second();
		
		// Both halves are detached and unregistered, then the original panel is registered again
		// before it is reinserted.
		splitPanel.detachPanel(firstPanel);
		splitPanel.detachPanel(secondPanel);
		pc.removePanel(firstPanel);
		pc.removePanel(secondPanel);
		
		pc.addPanel(panel);
		if (isRoot) {
			// After a root split is undone, the panel is looked up again under main_container.
			panelKey = "main_container";
			pc.setMainPanel(panel.getWrapperPanel());
		} else {
			r.replacePanel(splitPanelWrapper, panel.getWrapperPanel());
		}
		
		form.revalidate();
		return true;
	}
}
