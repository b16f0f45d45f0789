/*
 * Updates the panel's note area when the row changes in the operation grid. Column 1 of the new
 * row is looked up as a key in the design metadata's UI operations. The operation's precondition
 * is shown, together with either its run-as expression or its sub-operation keys. All other grid
 * callbacks do nothing.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridActionListener;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;

final class RowChangeListener implements IGridActionListener {
	private BillLinkedTablePanel panel;

	RowChangeListener(BillLinkedTablePanel panel) {
		this.panel = panel;
	}

	public final void cellChanged(int col, int row, int newValue, int oldValue) {
	}

	public final void cellSpanChanged(int col, int row, int newValue, int oldValue) {
	}

	public final void fireButtonClick(int col, int row) {
	}

	public final void fireTextButtonClick(int col, int row) {
	}

	public final void fireEmbeddableChanged(IGridEmbeddable oldValue, IGridEmbeddable newValue) {
	}

	public final void rowChanged(int col, int row) {
		// Row 0 and any negative row clear the note area.
		if (row > 0) {
			BillFormTableModel2 model = this.panel.formOpGrid.getModel();
			Object value = model.getValueAt(row, 1);
			String excludeObj = "";
			String sql = "";
			// An empty cell or an unknown key leaves both texts empty, so only the labels are
			// shown.
			if (value != null) {
				String stritem = value.toString();
				BillMetaUIOptCollection operations = BillDesignSetting.getMetaData().getUIOptCollection();
				BillMetaUIOpt operation = operations.Item(stritem);
				if (operation != null) {
					excludeObj = operation.PreCondition;
					// A non-empty runAsExp takes priority. Otherwise the sub-operation keys are
					// joined by BillHelper.
					if ((operation.runAsExp == null) || (operation.runAsExp.isEmpty()))
						sql = BillHelper.GetStringArrayStr(operation.GetSubOptKeys());
					else
						sql = operation.runAsExp;
				}
			} else {
				sql = "";
			}
			this.panel.formNoteArea
					.setText("前置条件:" + excludeObj + "\r\n" + "操作定义:" + sql);
		} else {
			this.panel.formNoteArea.setText("");
		}
	}

	public final void cellDataChanged(int col, int row) {
	}

	public final void formulaCellDraged(int startRow, int startCol, int endRow, int endCol, boolean isCopy) {
	}
}
