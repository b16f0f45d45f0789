package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

/**
 * 表格按钮点击处理：弹出字典或字段选择对话框
 */
final class BillFormButtonHandler extends BillFormUnitAdapter {

	private WorkflowSettingPanel owner;

	BillFormButtonHandler(WorkflowSettingPanel owner) {
    this.owner = owner;
	}

	@Override
	public final void buttonClicked(int gridIndex, int row, int col) {
		WorkflowSettingPanel workflowSettingPanel = this.owner;
		int selectedRow;
		// Only rows from 1 up are handled; row 0 and no selection (-1) do nothing.
		if ((selectedRow = workflowSettingPanel.gridTable.getSelectedRow()) > 0) {
			BillFormTableModel2 gridTableModel = workflowSettingPanel.gridTable.getModel();
			// A button in column 2 edits column 1 through the dictionary dialog and stops here; every
			// other column goes to the field dialog below.
			if (col == 2) {
				String dictKey = (String) gridTableModel.getValueAt(selectedRow, 1);
				DictSelectDialog dictSelectFrm;
				(dictSelectFrm = new DictSelectDialog(dictKey)).setVisible(true);
				if (((AbstractOkCancelDialog) dictSelectFrm).confirmed) {
					// 设置选择的字典类别到表格中
					gridTableModel.setValueAt(dictSelectFrm.selectedValue, selectedRow, 1);
					// 刷新表格显示
					workflowSettingPanel.gridTable.repaint();
				}
				return;
			}
			String value;
			// Column 5 reads and writes column 4; every other column but 2 uses column 6.
			if (col == 5) {
				value = (String) gridTableModel.getValueAt(selectedRow, 4);
			} else {
				value = (String) gridTableModel.getValueAt(selectedRow, 6);
			}
			if (value == null)
				value = "";
			String dictKey = null;
			// Column 1 of rows 1 to 4 is read up front, and only the one for the selected row is
			// used. A row above 4 leaves dictKey null and returns without a dialog.
			String roleDict = (String) gridTableModel.getValueAt(1, 1);
			String operatorDict = (String) gridTableModel.getValueAt(2, 1);
			String personDict = (String) gridTableModel.getValueAt(3, 1);
			String organizationDict = (String) gridTableModel.getValueAt(4, 1);
			switch (selectedRow) {
			case 1: {
				dictKey = roleDict;
				break;
			}
			case 2: {
				dictKey = operatorDict;
				break;
			}
			case 3: {
				dictKey = personDict;
				break;
			}
			case 4: {
				dictKey = organizationDict;
				break;
			}
			default:
				break;
			}
			// No field dialog opens when the selected row has an empty column-1 value.
			if ((dictKey == null) || (dictKey.isEmpty())) {
				return;
			}
			SelectFieldDialog selectFieldFrm;
			(selectFieldFrm = new SelectFieldDialog(dictKey, value)).setVisible(true);
			if (((AbstractOkCancelDialog) selectFieldFrm).confirmed) {
				String selectedKey = selectFieldFrm.selectedKey;
				if (col == 5) {
					gridTableModel.setValueAt(selectedKey, selectedRow, 4);
				} else {
					gridTableModel.setValueAt(selectedKey, selectedRow, 6);
				}
				workflowSettingPanel.gridTable.repaint();
			}
		}
	}
}
