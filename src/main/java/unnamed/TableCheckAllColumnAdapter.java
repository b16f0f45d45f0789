/*
 * Per-column check-all for the field grid: a click on row 0 clears the row selection and copies
 * row 0's value in the clicked column to every later row of that column.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

/*
 * 处理Grid二级表头点击表头全选
 */
final class TableCheckAllColumnAdapter extends BillFormUnitAdapter {
	private BillPermissionDialog2 owner;
	
	TableCheckAllColumnAdapter(BillPermissionDialog2 ui) {
		this.owner = ui;
	}
	@Override
	public final void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean shiftDown) {
		BillPermissionDialog2 formPermissionEdit = this.owner;
		if (row == 0) {
			formPermissionEdit.fieldGrid.setSelectedRow(-1);
			int rows = formPermissionEdit.fieldGrid.getRowCount();
			// The model's row-0 value, not the checked argument, decides the new state; a grid
			// with one row changes nothing.
			boolean allChecked = ((Boolean) formPermissionEdit.fieldGrid.getModel().getValueAt(0, col)).booleanValue();
			for (int i = 1; i < rows; ++i) {
				formPermissionEdit.fieldGrid.getModel().setValueAt(Boolean.valueOf(allChecked), i, col);
			}
		}

	}
}
