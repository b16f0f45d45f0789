/*
 * Listens to the dialog's feedback grid. When a cell in column index 2 changes, it asks the dialog
 * for field options matching that value and refills the combo box type of column 3 with them.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.IGridDataListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** 
 * @注释 单元格数据监听器 
 */
final class CellDataListener implements IGridDataListener {
	private EdgeSettingDialog dialog;

	/** 构造器 */
	CellDataListener(EdgeSettingDialog dlg) {
		this.dialog = dlg;
	}

	@Override
	public final void fireCellDataChanged(int row, int col) {
		Object coldata = null;
		// 只处理第三列
		if (col == 2) {
			coldata = this.dialog.feedbackGrid.getCell(row, col).getUnitData().getData();
			// An empty cell leaves the previous options in place.
			if (coldata != null) {
				HashMap fieldNames = this.dialog.getFieldOptions(coldata.toString());
				AutoSearchComboBoxType st = (AutoSearchComboBoxType) this.dialog.feedbackGrid.getModel().getColumnType(3);
				st.setEditable(true);
				st.items.clear();
				for (Map.Entry entry : (Set<Map.Entry>) fieldNames.entrySet()) {
					// Each entry becomes an item with key, value and a "key,value" label, so
					// code/Code gives "code,Code". Non-String keys or values fail the casts.
					st.addItem((String) entry.getKey(), (String) entry.getValue(), (String) entry.getKey() + "," + (String) entry.getValue());
				}
			}
		}
	}
}
