package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

/**
 * Undoable command that sets one row height in a named panel's pane model and refreshes the panel.
 */
public final class MoveControlCmd implements IBaseCmd {
	private BillForm form = null;

	private String panelName = null;

	private int index = -1;

	private int offset = 0;

	private double previousValue = 0.0D;

	public MoveControlCmd(BillForm paramBillForm, String paramString,
			int paramInt1, int paramInt2) {
		this.form = paramBillForm;
		this.panelName = paramString;
		this.index = paramInt1;
		this.offset = paramInt2;
	}

	public final boolean doCmd() {
		PanelContainer localPanelContainer = this.form.getPanelContainer();
		IBillFormPanel localIBillFormPanel = localPanelContainer
				.getPanel(this.panelName);
		BillFormPanel localBillFormPanel = (BillFormPanel) localIBillFormPanel;
		BillFormLitePaneModel localBillFormLitePaneModel = localBillFormPanel
				.getModel();
		// New height is rowMarks[index] plus offset, floored at 0: a mark of 20 with offset -30
		// gives 0.
		double d1 = localBillFormLitePaneModel.rowMarks[this.index];
		double d2 = d1 + this.offset;
		if (d2 < 0.0D) {
			d2 = 0.0D;
		}
		// Saved for undoCmd. A second doCmd overwrites it with the height set by the first.
		this.previousValue = localBillFormLitePaneModel.rowHeights[this.index];
		localBillFormLitePaneModel.rowHeights[this.index] = d2;
		// Both doCmd and undoCmd refresh the model before the view.
		localBillFormPanel.refreshModel();
		localBillFormPanel.refreshView();
		return true;
	}

	/**
	 * Restores the height saved by the last doCmd. Before any doCmd it writes 0.
	 */
	public final boolean undoCmd() {
		PanelContainer localPanelContainer = this.form.getPanelContainer();
		IBillFormPanel localIBillFormPanel = localPanelContainer
				.getPanel(this.panelName);
		BillFormPanel localBillFormPanel = (BillFormPanel) localIBillFormPanel;
		BillFormLitePaneModel localBillFormLitePaneModel = localBillFormPanel
				.getModel();
		localBillFormLitePaneModel.rowHeights[this.index] = this.previousValue;
		localBillFormPanel.refreshModel();
		localBillFormPanel.refreshView();
		return true;
	}
}
