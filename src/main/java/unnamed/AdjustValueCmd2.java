/*
 * Undoable command that resizes one column of a panel's lite model. doCmd adds delta to the
 * columnMarks entry, writes the result into columnWidths and keeps the previous width; undoCmd
 * writes that width back. Both look the panel up by key on every call, then relayout and refresh
 * it.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class AdjustValueCmd2 implements IBaseCmd {
	private BillForm form = null;
	private String panelKey = null;
	private int rowIndex = -1;
	private int delta = 0;
	private double oldValue = 0.0D;

	public AdjustValueCmd2(BillForm form, String panelKey,
			int rowIndex, int delta) {
		this.form = form;
		this.panelKey = panelKey;
		this.rowIndex = rowIndex;
		this.delta = delta;
	}

	@Override
	public final boolean doCmd() {
		PanelContainer panelContainer = this.form.getPanelContainer();
		BillFormPanel panel = (BillFormPanel) panelContainer
				.getPanel(this.panelKey);
		BillFormLitePaneModel model = panel.getModel();

		double width = model.columnMarks[this.rowIndex];
		width += this.delta;
		// Negative results clamp to zero: a mark of 30 with delta -50 gives 0, not -20.
		if (width < 0.0D) {
			width = 0.0D;
		}
		// Saved so undoCmd can restore it; until doCmd has run, oldValue is 0.0.
		this.oldValue = model.columnWidths[this.rowIndex];
		model.columnWidths[this.rowIndex] = width;
		panel.relayout();
		panel.refresh();

		return true;
	}

	@Override
	public final boolean undoCmd() {
		PanelContainer panelContainer = this.form.getPanelContainer();
		BillFormPanel panel = (BillFormPanel) panelContainer
				.getPanel(this.panelKey);
		BillFormLitePaneModel model = panel
				.getModel();

		model.columnWidths[this.rowIndex] = this.oldValue;
		panel.relayout();
		panel.refresh();

		return true;
	}
}
