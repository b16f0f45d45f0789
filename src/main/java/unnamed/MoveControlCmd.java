/*
 * Undoable command that sets the height of one row in a named form panel's layout model. The panel
 * is looked up by name on every call, and the model is refreshed before the view. undoCmd restores
 * the height saved by the last doCmd.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class MoveControlCmd implements IBaseCmd {
	private BillForm form = null;

	private String panelName = null;

	private int index = -1;

	private int offset = 0;

	/**
	 * Holds the height before the last doCmd; undoCmd writes it back, so undoCmd only restores a
	 * real value after doCmd has run.
	 */
	private double previousValue = 0.0D;

	public MoveControlCmd(BillForm form, String panelName,
			int index, int offset) {
		this.form = form;
		this.panelName = panelName;
		this.index = index;
		this.offset = offset;
	}

	public final boolean doCmd() {
		PanelContainer container = this.form.getPanelContainer();
		IBillFormPanel formPanel = container
				.getPanel(this.panelName);
		BillFormPanel panel = (BillFormPanel) formPanel;
		BillFormLitePaneModel model = panel
				.getModel();
		// The new height comes from rowMarks, not the current rowHeights; e.g. mark 20 with offset
		// -30 gives -10, which is clamped to 0.
		double rowMark = model.rowMarks[this.index];
		double newHeight = rowMark + this.offset;
		if (newHeight < 0.0D) {
			newHeight = 0.0D;
		}
		this.previousValue = model.rowHeights[this.index];
		model.rowHeights[this.index] = newHeight;
		panel.refreshModel();
		panel.refreshView();
		return true;
	}

	public final boolean undoCmd() {
		PanelContainer container = this.form.getPanelContainer();
		IBillFormPanel formPanel = container
				.getPanel(this.panelName);
		BillFormPanel panel = (BillFormPanel) formPanel;
		BillFormLitePaneModel model = panel
				.getModel();
		model.rowHeights[this.index] = this.previousValue;
		panel.refreshModel();
		panel.refreshView();
		return true;
	}
}
