package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.util.LinkedList;

/**
 * Undoable command that deletes a row of one panel of the form together with the controls
 * placed on it.
 */
public final class DeletePanelRowCmd implements IBaseCmd, com.vellelia.myerp.uicontroldesign.base.IBaseCmd {
	private BillForm billForm = null;
	private String panelKey = null;
	private int index = -1;

	// for undo
	private double[] saveSizes = null;
	private HashMapKeyIgnoreCase savePos = null;
	private LinkedList removed = null;

	public DeletePanelRowCmd(BillForm billForm, String panelKey, int index) {
		this.billForm = billForm;
		this.panelKey = panelKey;
		this.index = index;
	}

	private BillFormPanel getPanel() {
		PanelContainer panelCnt = this.billForm.getPanelContainer();
		IBillFormPanel formPanel = panelCnt.getPanel(this.panelKey);
		return (BillFormPanel) formPanel;
	}

	@Override
	public boolean doCmd() {
		BillFormPanel panel = this.getPanel();
		BillFormLitePaneModel tableModel = panel.getModel();
		this.saveSizes = tableModel.getRowHeights();
		this.savePos = tableModel.snapshotRowsFrom(0);
		this.removed = tableModel.removeRowControls(this.index);
		tableModel.removeRow(this.index);
		panel.updateLayout();
		panel.refreshView();
		return true;
	}

	@Override
	public boolean undoCmd() {
		BillFormPanel panel = this.getPanel();
		BillFormLitePaneModel tableModel = panel.getModel();
		tableModel.setRowHeights(this.saveSizes);
		tableModel.addControls(this.removed);
		tableModel.restorePositions(this.savePos);
		panel.updateLayout();
		panel.refreshView();
		return true;
	}
}
