/*
 * Undoable command that applies the row and column sizes held in slot 0 of SlotHolder to a simple
 * panel of the form, saving the old sizes for undo. doCmd changes nothing and returns false when
 * the key names no panel, the panel type is not 0, the panel is split, or the slot is empty.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class PanelLayoutCmd implements IBaseCmd {
	private BillForm billForm = null;
	private String panelKey = null;
	private double[] oldWidths = null;
	private double[] oldHeights = null;

	public PanelLayoutCmd(BillForm billForm, String panelKey) {
		super();
		this.billForm = billForm;
		this.panelKey = panelKey;
	}

	@Override
	public final boolean doCmd() {
		PanelContainer panelContainer = this.billForm.getPanelContainer();
		IBillFormPanel bfPanel = panelContainer.getPanel(this.panelKey);
		if (bfPanel == null || bfPanel.getPanelType() != 0 || bfPanel.isSplitted()) {
			return false;
		}
		BillFormPanel simplePanel = (BillFormPanel)bfPanel;

		// Slot 0 must hold a DoubleArrayPair; when it is empty the panel is left as it is.
		Object slot = SlotHolder.INSTANCE.getSlot(0);
		if (slot != null) {
			BillFormLitePaneModel paneModel = simplePanel.getModel();
			// oldWidths receives the row heights and oldHeights the column widths; undoCmd writes
			// each back to the property it came from, so the restore matches despite the names.
			this.oldWidths = paneModel.getRowHeights();
			this.oldHeights = paneModel.getColumnWidths();

			DoubleArrayPair pair = (DoubleArrayPair)slot;
			simplePanel.setLayoutInfo(pair.xValues, pair.yValues);
			simplePanel.rebuildLayout();
			simplePanel.refreshView();
			return true;
		}
		return false;
	}

	@Override
	public final boolean undoCmd() {
		// Expects an earlier doCmd to have returned true, because it casts the panel and restores
		// the arrays that call saved.
		PanelContainer panelContainer = this.billForm.getPanelContainer();
		BillFormPanel panel = (BillFormPanel)panelContainer.getPanel(this.panelKey);
		BillFormLitePaneModel model = panel.getModel();
		model.setRowHeights(this.oldWidths);
		model.setColumnWidths(this.oldHeights);
		panel.rebuildLayout();
		panel.refreshView();
		return true;
	}
}
