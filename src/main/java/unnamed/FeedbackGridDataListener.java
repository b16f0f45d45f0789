package unnamed;

import com.vellelia.myerp.billform.grid2.IGridDataListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * When the receiving bill (column 3, index 2) of a feedback row changes, the choices of the
 * receiving field column (index 3) become that bill's fields.
 */
final class FeedbackGridDataListener implements IGridDataListener {
	private PushPropertyDialog dialog;

	FeedbackGridDataListener(PushPropertyDialog dlg) {
		this.dialog = dlg;
	}

	@Override
	public final void fireCellDataChanged(int row, int col) {
		if (col != 2) {
			return;
		}
		Object billKey = this.dialog.feedbackGrid.getCell(row, col).getUnitData().getData();
		if (billKey == null) {
			return;
		}
		HashMap fieldNames = this.dialog.getFieldOptions(billKey.toString());
		AutoSearchComboBoxType st = (AutoSearchComboBoxType) this.dialog.feedbackGrid.getModel().getColumnType(3);
		st.setEditable(true);
		st.items.clear();
		for (Map.Entry entry : (Set<Map.Entry>) fieldNames.entrySet()) {
			st.addItem((String) entry.getKey(), (String) entry.getValue(), (String) entry.getKey() + "," + (String) entry.getValue());
		}
	}
}
