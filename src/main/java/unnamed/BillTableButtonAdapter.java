package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.workflow.property.object.TWFBillInfo;
import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

import java.util.Iterator;

/**
 * Buttons of the BillPermissionDialog grid: column 2 adds (last row) or deletes a bill row when
 * the list is editable, column 3 opens the permission settings of the row's bill.
 */
final class BillTableButtonAdapter extends BillFormUnitAdapter {
	private BillPermissionDialog owner;

	BillTableButtonAdapter(BillPermissionDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void buttonClicked(int sectionIndex, int rowIndex, int colIndex) {
		BillPermissionDialog dialog = this.owner;
		BillFormTableModel2 model = dialog.grid.getModel();
		// row 0 is the header
		if (rowIndex < 1) {
			return;
		}

		if (colIndex == 3) {
			TWFBillInfo info = (TWFBillInfo) model.getExtendedData(rowIndex, 3);
			if (info != null) {
				new BillPermissionDialog2(dialog, info).setVisible(true);
			}
		} else if (colIndex == 2 && dialog.editable) {
			if (rowIndex == model.getRowCount() - 1) {
				this.addBills(model);
			} else {
				dialog.grid.removeRow(rowIndex);
			}
			dialog.grid.redraw();
		}
	}

	/**
	 * Lets the user pick bills not yet listed and inserts a row for each before the add row.
	 */
	private void addBills(BillFormTableModel2 model) {
		BillSelectDialog2 select = new BillSelectDialog2(null);
		int addRow = model.getRowCount() - 1;
		for (int row = 1; row < addRow; ++row) {
			select.addExcludedKey((String) model.getValueAt(row, 0));
		}

		select.buildUI();
		select.setVisible(true);
		BillMetaTableCollection tables = select.metaTables;
		if (tables == null) {
			return;
		}

		Iterator it = tables.iterator();
		while (it.hasNext()) {
			BillMetaTable table = (BillMetaTable) it.next();
			if (table == null) {
				continue;
			}

			int row = model.insertRow(model.getRowCount() - 1, false);
			model.setValueAt(table.Key, row, 0);
			model.setValueAt(table.Caption, row, 1);
			model.setValueAt("删除", row, 2);
			model.setValueAt("权限", row, 3);
			TWFBillInfo info = new TWFBillInfo();
			info.setMetaKey(table.Key);
			model.setExtendedData(info, row, 3);
		}
	}
}
