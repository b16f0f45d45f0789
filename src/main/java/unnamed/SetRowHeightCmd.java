/*
 * Undoable command that changes one row's height in a named panel of a bill form. doCmd looks the
 * panel up by key, saves its current row height, then applies the new one; undoCmd looks the panel
 * up again and restores the saved height. Undo must follow doCmd, otherwise it sets the row to
 * 0.0.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;

public final class SetRowHeightCmd implements IBaseCmd {
	private BillForm billForm = null;

	private String panelKey = null;

	private int rowIndex = -1;

	private double newHeight = 0.0D;

	private double oldHeight = 0.0D;

	public SetRowHeightCmd(BillForm form, String panelKey, int row, double height) {
		this.billForm = form;
		this.panelKey = panelKey;
		this.rowIndex = row;
		this.newHeight = height;
	}

	public final boolean doCmd() {
		PanelContainer pc = this.billForm.getPanelContainer();
		IBillFormPanel panel = pc.getPanel(this.panelKey);
		this.oldHeight = panel.getRowHeight(this.rowIndex);
		panel.setRowHeight(this.rowIndex, this.newHeight);
		return true;
	}

	public final boolean undoCmd() {
		PanelContainer pc = this.billForm.getPanelContainer();
		IBillFormPanel panel = pc.getPanel(this.panelKey);
		panel.setRowHeight(this.rowIndex, this.oldHeight);
		return true;
	}
}
