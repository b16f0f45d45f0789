/*
 * Check-all handler for the option grid: a click on row 0 clears the row selection and copies row
 * 0's value in column 2 to the same column of every later row.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

/*
 * 处理Grid一级表头点击表头全选
 */
final class TableCheckAllAdapter extends BillFormUnitAdapter {
	private BillPermissionDialog2 owner;
	
	TableCheckAllAdapter(BillPermissionDialog2 ui) {
		this.owner = ui;
	}
	@Override
	public final void checkBoxClicked(int gridIndex, int row, int col, boolean selected, boolean shiftDown) {
		BillPermissionDialog2 formPermissionEdit = this.owner;
		if (row == 0) {
			formPermissionEdit.optionGrid.setSelectedRow(-1);
			int rows = formPermissionEdit.optionGrid.getRowCount();
			// Column 2 is read whatever column was clicked, and the selected argument is not used;
			// the model value decides.
			boolean checked = ((Boolean) formPermissionEdit.optionGrid.getModel().getValueAt(0, 2)).booleanValue();
			for (int i = 1; i < rows; ++i) {
				formPermissionEdit.optionGrid.getModel().setValueAt(Boolean.valueOf(checked), i, 2);
			}

		}
	}
}
