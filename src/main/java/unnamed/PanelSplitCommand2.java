/*
 * An undoable command that flips the orientation of a split panel found by name on a BillForm. The
 * panel is toggled itself when it has type 0 and is split; otherwise its split parent is toggled.
 * After each toggle the form is revalidated. Both methods return false when no panel has that name
 * or no split target is found.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;

public final class PanelSplitCommand2 implements IBaseCmd {
	
	private String panelName = null;
	private BillForm form = null;
	
	public PanelSplitCommand2( BillForm form, String panelName ) {
		this.form = form;
		this.panelName = panelName;
	}
	
	@Override
	public final boolean doCmd() {
		PanelContainer pc = form.getPanelContainer();
		IBillFormPanel childPanel = pc.getPanel( panelName );
		if (childPanel != null) {
			BillFormPanel target = null;
			// When neither this panel nor its parent is split, target stays null and nothing
			// changes.
			if (childPanel.getPanelType() == 0 && childPanel.isSplitted()) {
				target = (BillFormPanel)childPanel;
			} else {
				IBillFormPanel parent = childPanel.getParentPanel();
				if ( parent != null && parent.isSplitted() ) {
					target = (BillFormPanel)parent;
				}
			}
			if (target != null) {
				target.toggleOrientation();
				form.revalidate();
				return true;
			}
		}
		return false;
	}

	/**
	 * Undo repeats doCmd exactly, because toggling twice restores the original orientation.
	 */
	@Override
	public final boolean undoCmd() {
		PanelContainer pc = form.getPanelContainer();
		IBillFormPanel childPanel = pc.getPanel( panelName );
		if (childPanel != null) {
			BillFormPanel target = null;
			if (childPanel.getPanelType() == 0 && childPanel.isSplitted()) {
				target = (BillFormPanel)childPanel;
			} else {
				IBillFormPanel parent = childPanel.getParentPanel();
				if ( parent != null && parent.isSplitted() ) {
					target = (BillFormPanel)parent;
				}
			}
			if (target != null) {
				target.toggleOrientation();
				form.revalidate();
				return true;
			}
		}
		return false;
	}

}
