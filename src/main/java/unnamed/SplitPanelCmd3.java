/*
 * Undoable command that removes a split. The named panel, or its wrapper, takes the place of the
 * split that held it, and its sibling is detached. doCmd returns false if the panel is missing or
 * its parent is not split. Otherwise it records the orientation, fixed-size flags and sizes, the
 * sibling and its side, the split's wrapper and the kept panel's name. undoCmd looks up the kept
 * panel by that name, rebuilds the split and renames the panel back to panelName. It rebuilds
 * either as a new main panel or inside the saved wrapper, with the original order.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class SplitPanelCmd3 implements IBaseCmd {
	private BillForm form = null;
	private String panelName = null;
	private String splitPanelName = null;
	private IBillFormPanel movedPanel = null;
	private IBillFormPanel wrapperPanelSaved = null;
	
	/**
	 * True when the detached sibling was the first side, so undo can restore the same order.
	 */
	private boolean movedFirst = false;
	
	/**
	 * A and B are the first and second fixed-size flags and C and D the first and second split
	 * sizes; setSplitSize restores all four together.
	 */
	private boolean savedSizeA = false;
	private boolean savedSizeB = false;
	private float savedSizeC = 0;
	private float savedSizeD = 0;
	
	/**
	 * Holds the split orientation read from getOrientation, not a position.
	 */
	private int splitIndex = -1;
	
	public SplitPanelCmd3(BillForm form, String panelName) {
		this.form = form;
		this.panelName = panelName;
	}
	public final boolean doCmd() {
		PanelContainer container = this.form.getPanelContainer();
		IBillFormPanel panel = container.getPanel(this.panelName);
		
		if(panel == null) {
			return false;
		}
		
		IBillFormPanel wrapperPanel = panel.getWrapperPanel();
		
		IBillFormPanel parent = panel.getParentPanel();
		if(parent != null) {
			if(parent.isSplitted()) {
				BillFormPanel splitPanel = (BillFormPanel)parent;
				this.splitIndex = splitPanel.getOrientation();
				this.savedSizeA = splitPanel.firstFixedSize;
				this.savedSizeB = splitPanel.secondFixedSize;
				this.savedSizeC = splitPanel.firstSplitSize;
				this.savedSizeD = splitPanel.secondSplitSize;
				
				IBillFormPanel grandParent = parent.getParentPanel();
				
				// A panel without a wrapper stands for itself in the split.
				if(wrapperPanel == null) {
					wrapperPanel = panel;
				}
				// Whichever side the kept panel is on, the other side becomes movedPanel.
				if(wrapperPanel == parent.first()) {
					this.movedPanel = parent.second();
					this.movedFirst = false;
				}
				else {
					this.movedPanel = parent.first();
					this.movedFirst = true;
				}
				// Both children leave the split before the kept one is placed higher up.
				parent.removePanel(wrapperPanel);
				parent.removePanel(this.movedPanel);
				
				IBillFormPanel parentWrapperPanel = parent.getWrapperPanel();
				this.wrapperPanelSaved = parentWrapperPanel;
				
				// If the split was the top panel, the kept panel becomes the container's main
				// panel; otherwise it replaces the split's wrapper in the grandparent.
				if(grandParent == null) {
					container.setMainPanel(wrapperPanel);
				}
				else {
					grandParent.replacePanel(parentWrapperPanel, wrapperPanel);
				}
				
				
				// Undo finds the kept panel by this name, which can differ from panelName, and
				// renames it back.
				this.splitPanelName = wrapperPanel.getPanelName();
				
				form.revalidate();
				form.repaint();
				return true;
			}
		}
		return false;
	}
	public final boolean undoCmd() {
		PanelContainer container = this.form.getPanelContainer();
		// Depends on splitPanelName, which is set only by a successful doCmd.
		IBillFormPanel panel = container.getPanel(this.splitPanelName);

		IBillFormPanel wrapperPanel = panel.getWrapperPanel();
		if(wrapperPanel == null)  {
			wrapperPanel = panel;
		}
		
		IBillFormPanel parent = panel.getParentPanel();
		// No parent means the kept panel is now the main panel, so a fresh main panel is created
		// and split in the saved order.
		if(parent == null) {
			IBillFormPanel firstPanel;
			IBillFormPanel secondPanel;
			if(this.movedFirst) {
				firstPanel = this.movedPanel;
				secondPanel = wrapperPanel;
			}
			else {
				firstPanel = wrapperPanel;
				secondPanel = this.movedPanel;
			}
			IBillFormPanel mainPanel = container.createMainPanel();
			container.renamePanel(wrapperPanel, this.panelName);
			container.addPanel(firstPanel);
			container.addPanel(secondPanel);
			mainPanel.split(this.splitIndex, firstPanel, secondPanel);
		}
		else {
			IBillFormPanel firstPanel;
			IBillFormPanel secondPanel;
			if(this.movedFirst) {
				firstPanel = this.movedPanel;
				secondPanel = wrapperPanel;
			}
			else {
				firstPanel = wrapperPanel;
				secondPanel = this.movedPanel;
			}

			// The saved split wrapper goes back in place of the kept panel. Its split is then
			// cleared and rebuilt with the original orientation before the sizes are reapplied.
			parent.replacePanel(wrapperPanel, this.wrapperPanelSaved);
			
			BillFormPanel splitPanel = (BillFormPanel)this.wrapperPanelSaved.panel();

			splitPanel.clearSplitPanel();
			splitPanel.split(this.splitIndex, firstPanel, secondPanel);

			container.renamePanel(wrapperPanel, this.panelName);

			splitPanel.setSplitSize(this.savedSizeA, this.savedSizeB, this.savedSizeC, this.savedSizeD);
		}
		
		form.revalidate();
		form.repaint();
		
		return true;
	}
}
