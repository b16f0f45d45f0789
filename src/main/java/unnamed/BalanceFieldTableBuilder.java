package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.EBillTransDirection;
import com.vellelia.myerp.common.EControlType;
import javax.swing.SwingConstants;

/**
 * Lays out the fixed part of the migrate-field grid of BillTableDialogPanel: the twelve fixed
 * columns, the per-bill settings rows under the header row, and one data row per managed field
 * of the table being edited.
 */
final class BalanceFieldTableBuilder {
	private BillTableDialogPanel owner;

	/**
	 * Fixed columns in grid order. Columns 1 to 9 are the flags of BillMetaMgtField, column 10 its
	 * negative direction and column 11 the migrate field key.
	 */
	ControlTypeInfo[] columnDefs = new ControlTypeInfo[] {
			new ControlTypeInfo("序号", EControlType.etLABEL),
			new ControlTypeInfo("分组字段", EControlType.etCHECKBOX),
			new ControlTypeInfo("期间字段", EControlType.etCHECKBOX),
			new ControlTypeInfo("期间分组字段", EControlType.etCHECKBOX),
			new ControlTypeInfo("方向字段", EControlType.etCHECKBOX),
			new ControlTypeInfo("单据类型字段", EControlType.etCHECKBOX),
			new ControlTypeInfo("数据字段", EControlType.etCHECKBOX),
			new ControlTypeInfo("余额字段", EControlType.etCHECKBOX),
			new ControlTypeInfo("方向影响", EControlType.etCHECKBOX),
			new ControlTypeInfo("方向分开", EControlType.etCHECKBOX),
			new ControlTypeInfo("负数方向", EControlType.etCOMBOBOX),
			new ControlTypeInfo("迁移字段", EControlType.etTEXTBOX) };

	/**
	 * Settings rows 1 to 10; each bill column takes the control type of its row here.
	 */
	ControlTypeInfo[] rowDefs = new ControlTypeInfo[] {
			new ControlTypeInfo("主表", EControlType.etCOMBOBOX),
			new ControlTypeInfo("方向", EControlType.etCOMBOBOX),
			new ControlTypeInfo("自定义方向字段", EControlType.etSEARCHCOMBO),
			new ControlTypeInfo("管理方向字段", EControlType.etCHECKBOX),
			new ControlTypeInfo("反向数据", EControlType.etCHECKBOX),
			new ControlTypeInfo("反向余额方向", EControlType.etCHECKBOX),
			new ControlTypeInfo("过滤条件", EControlType.etTEXTBTN),
			new ControlTypeInfo("条件字段", EControlType.etSEARCHCOMBO),
			new ControlTypeInfo("条件运算符", EControlType.etCOMBOBOX),
			new ControlTypeInfo("条件值", EControlType.etNUMTEXTBOX) };

	BalanceFieldTableBuilder(BillTableDialogPanel owner) {
		this.owner = owner;
	}

	/**
	 * Appends one column per definition with its caption in header row 0. The columns start
	 * hidden; the dialog shows those that apply to the table type.
	 */
	static void initColumns(BillFormGrid2 grid, BillFormTableModel2 model, ControlTypeInfo[] columnDefs) {
		for (int i = 0; i < columnDefs.length; ++i) {
			ControlTypeInfo def = columnDefs[i];
			int col = model.insertColumn(-1, new BillFormColInfo("", "", def.controlType, null, null));
			model.setCellInternalType(0, col, EControlType.etLABEL);
			LabelUnitType label = (LabelUnitType) model.getCellInternalUnitType(0, col);
			label.setHorizontalAlignment(SwingConstants.CENTER);
			if (def.controlType == EControlType.etCHECKBOX) {
				// the 120 high header row shows the flag captions vertically over narrow columns
				label.setVerticalText(true);
				grid.setColumnWidth(col, 25, false);
			} else if (col == 0) {
				grid.setColumnWidth(col, 40, false);
			} else if (def.controlType == EControlType.etCOMBOBOX) {
				grid.setColumnWidth(col, 60, false);
			} else {
				grid.setColumnWidth(col, 150, false);
			}
			model.setValueAt(def.name, 0, col);
			model.setColumnVisible(col, false);
		}

		UnitComboBox directionCombo = (UnitComboBox) model.getColumnType(10);
		directionCombo.addItem("1", "入库");
		directionCombo.addItem("2", "出库");
		directionCombo.addItem("3", "缺省");
	}

	/**
	 * Appends the settings rows after header row 0. Their fixed cells are labels, and the row
	 * caption stands in the last fixed column, next to the bill columns.
	 */
	void initHeaderRows(BillFormGrid2 grid, BillFormTableModel2 model, ControlTypeInfo[] rowDefs, int columnCount) {
		for (int i = 0; i < rowDefs.length; ++i) {
			int row = model.insertRow(-1, true);
			for (int col = 0; col < columnCount; ++col) {
				model.setCellInternalType(row, col, EControlType.etLABEL);
			}
			model.setValueAt(rowDefs[i].name, row, columnCount - 1);
		}
	}

	/**
	 * Appends one data row per field of the edited table, in collection order. The field and its
	 * management entry are kept as extended data of columns 11 and 0, where saveFieldsToTable
	 * reads them back.
	 */
	void initCells(BillFormTableModel2 model) {
		BillMetaLinkedTable table = this.owner.table;
		BillMetaFieldCollection fields = table.MetaFields;
		int count = fields.Count();

		for (int i = 0; i < count; ++i) {
			BillMetaField field = fields.Item(i);
			if (field == null) {
				continue;
			}

			int row = model.insertRow(-1, true);
			model.setValueAt(field.Key, row, 11);
			model.setExtendedData(field, row, 11);
			BillMetaMgtField mgtField = table.MgtFields.Item(field.Key);
			if (mgtField == null) {
				model.setValueAt("3", row, 10);
				continue;
			}

			model.setExtendedData(mgtField, row, 0);
			model.setValueAt(mgtField.IsGroupField, row, 1);
			model.setValueAt(mgtField.IsPeriodField, row, 2);
			model.setValueAt(mgtField.IsPeriodGroupField, row, 3);
			model.setValueAt(mgtField.IsDirectionField, row, 4);
			model.setValueAt(mgtField.IsBillTypeField, row, 5);
			model.setValueAt(mgtField.IsDataField, row, 6);
			model.setValueAt(mgtField.IsBalanceField, row, 7);
			model.setValueAt(mgtField.IsDirectionAffect, row, 8);
			model.setValueAt(mgtField.IsDirectionApart, row, 9);
			if (mgtField.NegativeDirectionValue == EBillTransDirection.ebtdIn) {
				model.setValueAt("1", row, 10);
			} else if (mgtField.NegativeDirectionValue == EBillTransDirection.ebtdOut) {
				model.setValueAt("2", row, 10);
			} else {
				model.setValueAt("3", row, 10);
			}
		}
	}
}
