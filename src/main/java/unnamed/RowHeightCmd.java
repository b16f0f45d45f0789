/*
 * Undoable change of one row's height in a panel looked up by key in the form's PanelContainer.
 * doCmd saves the current height before setting the new one, and undoCmd writes the saved height
 * back. Calling undoCmd before any doCmd sets the row to 0, and each doCmd saves the height
 * afresh.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class RowHeightCmd implements IBaseCmd {

	private BillForm billForm = null;
	private String panelKey = null;
	private int rowIndex = -1;
	private double newHeight = 0;
	private double oldHeight = 0;

	public RowHeightCmd(BillForm billForm, String panelKey, int rowIndex,
			double newHeight) {
		this.billForm = billForm;
		this.panelKey = panelKey;
		this.rowIndex = rowIndex;
		this.newHeight = newHeight;
	}

	public boolean doCmd() {
		PanelContainer pc = this.billForm.getPanelContainer();
		IBillFormPanel panel = pc.getPanel(this.panelKey);
		this.oldHeight = panel.getRowHeight(this.rowIndex);
		panel.setRowHeight(this.rowIndex, this.newHeight);
		return true;
	}

	public boolean undoCmd() {
		PanelContainer pc = this.billForm.getPanelContainer();
		IBillFormPanel panel = pc.getPanel(this.panelKey);
		panel.setRowHeight(this.rowIndex, this.oldHeight);
		return true;
	}
}
