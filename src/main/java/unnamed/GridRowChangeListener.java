/*
 * Grid listener for the operation editor that acts only on row changes; all other callbacks do
 * nothing. When the selected row changes, it looks up that row's UI operation in the current
 * table. It then writes the operation's precondition and definition into the editor's note area.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridActionListener;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;

final class GridRowChangeListener implements IGridActionListener {
	private BillOptPanel editor;

	GridRowChangeListener(BillOptPanel panel) {
		this.editor = panel;
	}

	public final void cellChanged(int row, int column, int oldRow, int oldColumn) {
	}

	public final void cellDataChanged(int row, int column) {
	}

	public final void cellSpanChanged(int topRow, int leftColumn, int bottomRow, int rightColumn) {
	}

	public final void fireButtonClick(int row, int column) {
	}

	public final void fireEmbeddableChanged(IGridEmbeddable old,
			IGridEmbeddable newEmbeddable) {
	}

	public final void fireTextButtonClick(int row, int column) {
	}

	public final void formulaCellDraged(int row, int column, int rowEnd, int columnEnd,
			boolean copyFormula) {
	}

	public final void rowChanged(int oldRow, int newRow) {
		// Row 0 and any lower index clear the note area instead.
		if (newRow > 0) {
			BillFormTableModel2 tableModel = this.editor.currentOpGrid
					.getModel();
			// Column 1 holds the operation key that is looked up among the current table's UI
			// options.
			Object value = tableModel.getValueAt(newRow, 1);
			String op = "";
			String cond = "";

			if (value != null) {
				String strValue = value.toString();
				BillMetaUIOpt uiOpt = this.editor.context.getCurrentTable()
						.getUIOpt(strValue);

				if (uiOpt != null) {
					cond = uiOpt.PreCondition;

					// A non-empty runAsExp is shown as the definition; otherwise the definition is
					// the operation's sub-operation keys joined by BillHelper.GetStringArrayStr. A
					// null cell or unknown key leaves both parts empty.
					if (uiOpt.runAsExp != null && !uiOpt.runAsExp.isEmpty()) {
						op = uiOpt.runAsExp;
					} else {
						op = BillHelper.GetStringArrayStr(uiOpt.GetSubOptKeys());
					}
				}
			}

			this.editor.opNoteArea.setText("前置条件:" + cond + "\r\n" + "操作定义:"
					+ op);
		} else {
			this.editor.opNoteArea.setText("");
		}
	}
}
