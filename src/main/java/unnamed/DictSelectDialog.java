/*
 * Modal picker listing every dictionary table from the bill metadata in a two-column, read-only
 * grid of key and name. Row 0 is a fixed header, row 1 an undefined entry with an empty key, and
 * the dictionary rows follow in metadata order. The constructor preselects the passed key, and
 * confirm copies the selected row's key into the public selectedValue for the caller to read.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

public final class DictSelectDialog extends AbstractOkCancelDialog {
	private BillFormGrid2 grid = null;
	public String selectedValue = null;

	public DictSelectDialog(String defValue) {
		super("选择字典");

		ControlGrid2 wrapper = new NAControlGrid2(null, null, null, null);
		BillFormTableModel2 gridModel = wrapper.getGrid().getModel();
		this.grid = wrapper.getGrid();

		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);

		// The same column info is inserted twice; its type is reassigned between the calls, and
		// both columns end up as text boxes.
		gridModel.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etTEXTBOX;
		gridModel.insertColumn(-1, colInfo);
		gridModel.insertRow(-1, true);
		gridModel.setFixedRowCount(1);
		gridModel.setCellInternalType(0, 0, EControlType.etLABEL);
		gridModel.setCellInternalType(0, 1, EControlType.etLABEL);
		gridModel.setValueAt(App.translate("字典标识"), 0, 0);
		gridModel.setValueAt(App.translate("字典名称"), 0, 1);
		gridModel.setColumnWidth(0, 225);
		gridModel.setColumnEnabled(0, false);
		gridModel.setColumnWidth(1, 225);
		gridModel.setColumnEnabled(1, false);

		// 遍历所有字典表
		BillMetaData billMetaData = BillUIHelp.getBillMetaData();
		BillMetaTableCollection allMetaTables = billMetaData.MetaTables;
		final int r0 = gridModel.insertRow(-1, true);
		gridModel.setValueAt("", r0, 0);
		gridModel.setValueAt(App.translate("未定义"), r0, 1);

		for (BillMetaTable metaTable : (Iterable<BillMetaTable>) allMetaTables) {
			if (metaTable.TableType == EBillTableType.ebttDictionary) {
				final int r = gridModel.insertRow(-1, true);
				gridModel.setValueAt(metaTable.Key, r, 0);
				gridModel.setValueAt(metaTable.Caption, r, 1);
			}
		}
		this.grid.setSelectMode(1);

		// Columns: 10px margin, growing grid area, 70px OK, 20px gap, 70px Cancel, 10px margin;
		// rows: margin, growing grid, margin, 20px button row, margin. The grid spans columns 2 to
		// 5.
		FormLayout designPanelLayout = new FormLayout("10px,fill:0px:grow,70px,20px,70px,10px", "10px,fill:0px:grow,10px,20px,10px");
		this.setLayout(designPanelLayout);
		this.add(this.grid.toHostComponent(), new CellConstraints(2, 2, 4, 1));
		this.add(this.okButton, new CellConstraints(3, 4));
		this.add(this.cancelButton, new CellConstraints(5, 4));

		// 默认选中传入的字典
		this.selectRow(defValue);
	}

	@Override
	public final void confirm() {
		int selrow = this.grid.getSelectedRow();
		BillFormTableModel2 gridModel = this.grid.getModel();
		// Row 0 is the header, so it never supplies a value; with no valid selection,
		// selectedValue keeps what selectRow set.
		if (selrow > 0) {
			this.selectedValue = (String) gridModel.getValueAt(selrow, 0);
		}
		super.confirm();
	}

	/**
	 * 选中对应的字典
	 * @param defValue 字典标识
	 */
	private void selectRow(String defValue) {
		int rowCount = this.grid.getRowCount();
		BillFormTableModel2 gridModel = this.grid.getModel();
		// A null key selects the undefined row and takes that row's empty key as selectedValue.
		if (defValue == null) {
			this.grid.setSelectedRow(1);
			this.selectedValue = (String) gridModel.getValueAt(1, 0);
		} else {
			// A non-null key becomes the result even when no row matches; matching ignores case
			// and starts at row 1, after the header.
			this.selectedValue = defValue;
			for (int i = 1; i < rowCount; i++) {
				String dictKey = (String) gridModel.getValueAt(i, 0);
				if (defValue.equalsIgnoreCase(dictKey)) {
					this.grid.setSelectedRow(i);
					break;
				}
			}
		}
	}

	@Override
	public final int getDialogHeight() {
		return 400;
	}

	@Override
	public final int getDialogWidth() {
		return 510;
	}
}
