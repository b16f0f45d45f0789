/*
 * Lays out a BillFormGrid2 that edits how the managed fields of the source panel's linked table
 * are transferred. Row 0 holds the column titles from columnSpecs, the next rows hold one label
 * row per setting in itemSpecs, and each managed field then gets a row of flag checkboxes, a
 * negation-direction code and its key. The methods share column numbers fixed by the order of
 * columnSpecs. buildColumns writes into row 0, and fillFieldRows numbers fields from row
 * itemSpecs.length + 1, so the model needs one row before building, with item rows appended before
 * field rows.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.BillMetaMgtFieldCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EBillTransDirection;
import com.vellelia.myerp.common.EControlType;

import java.util.Iterator;
import javax.swing.SwingConstants;

public final class TransferGridBuilder {
	TransferFieldPanel source = null;
	ColumnSpec4[] columnSpecs = null;
	ControlEntry[] itemSpecs = null;

	public TransferGridBuilder(TransferFieldPanel source) {
		this.source = source;
		// Twelve columns: a label column 120 wide, nine 30-wide checkbox columns with vertical
		// titles, a combobox at index 10 and a text box at index 11, and these indices are the
		// column numbers used below.
		this.columnSpecs = new ColumnSpec4[]{new ColumnSpec4("序号", EControlType.etLABEL, 120, false), new ColumnSpec4("分组字段", EControlType.etCHECKBOX, 30, true), new ColumnSpec4("期间字段", EControlType.etCHECKBOX, 30, true), new ColumnSpec4("期间分组字段", EControlType.etCHECKBOX, 30, true), new ColumnSpec4("方向字段", EControlType.etCHECKBOX, 30, true), new ColumnSpec4("单据类型字段", EControlType.etCHECKBOX, 30, true), new ColumnSpec4("数据字段", EControlType.etCHECKBOX, 30, true), new ColumnSpec4("余额字段", EControlType.etCHECKBOX, 30, true), new ColumnSpec4("是否受方向影响", EControlType.etCHECKBOX, 30, true), new ColumnSpec4("是否方向分离", EControlType.etCHECKBOX, 30, true), new ColumnSpec4("取反值方向", EControlType.etCOMBOBOX, 100, false), new ColumnSpec4("迁移字段", EControlType.etTEXTBOX, 80, false)};
		// Ten setting rows sit under the header, and their count fixes where field rows begin in
		// fillFieldRows.
		this.itemSpecs = new ControlEntry[]{new ControlEntry("迁移基础表", EControlType.etCOMBOBOX), new ControlEntry("出入库方向", EControlType.etCOMBOBOX), new ControlEntry("自定义方向字段", EControlType.etSEARCHCOMBO), new ControlEntry("是否迁方向字段", EControlType.etCHECKBOX), new ControlEntry("方向相关数据取反", EControlType.etCHECKBOX), new ControlEntry("出入值互反", EControlType.etCHECKBOX), new ControlEntry("迁移条件", EControlType.etTEXTBTN), new ControlEntry("迁移条件字段", EControlType.etSEARCHCOMBO), new ControlEntry("迁移条件符", EControlType.etCOMBOBOX), new ControlEntry("迁移条件字段值", EControlType.etNUMTEXTBOX)};
	}

	void insertItemRows(BillFormGrid2 grid2, BillFormTableModel2 tmodel, ControlEntry[] items, int colCount) {
		int nrows = items.length;

		for (int i = 0; i < nrows; ++i) {
			ControlEntry item = items[i];
			// Appends at the end and writes the setting name into column 0.
			int row = tmodel.insertRow(-1, true);
			grid2.setCellValue(row, 0, item.name);
		}

		// Turns every cell of the item rows from column 1 on into a label; c + 1 is the row and r
		// the column, so with ten items rows 1 to 10 are covered in columns 1 to colCount - 1.
		for (int r = 1; r < colCount; ++r) {
			BillFormTableModel2 _tmodel = tmodel;
			int _colCount = nrows;
			int rx = r;

			for (int c = 0; c < _colCount; ++c) {
				_tmodel.setCellInternalType(c + 1, rx, EControlType.etLABEL);
			}
		}

	}

	static void buildColumns(BillFormGrid2 grid2, BillFormTableModel2 tmodel, ColumnSpec4[] tmodelColCount) {
		int colCount = tmodelColCount.length;
		// The same BillFormColInfo is passed for every column, with only its columnType changed
		// each time.
		BillFormColInfo colmeta = new BillFormColInfo("", "", EControlType.etLABEL, null, null);

		for (int i = 0; i < colCount; ++i) {
			ColumnSpec4 cs = tmodelColCount[i];
			colmeta.columnType = cs.controlType;
			int col = tmodel.insertColumn(-1, colmeta);
			// Row 0 of each new column becomes a centred label cell that holds the column title.
			LabelUnitType labelType = (LabelUnitType) tmodel.setCellInternalType(0, col, EControlType.etLABEL);
			if (cs.verticalText) {
				labelType.setVerticalText(true);
			}

			labelType.setHorizontalAlignment(SwingConstants.CENTER);
			grid2.setCellValue(0, col, cs.name);
			// Every column added here starts hidden.
			tmodel.setColumnVisible(col, false);
			tmodel.setColumnWidth(col, cs.width);
		}

		tmodel.getColumnType(0).setHorizontalAlignment(SwingConstants.CENTER);
		// Index 10 is the combobox column, and its codes 1, 2 and 3 are the ones fillFieldRows
		// writes for in, out and anything else.
		IUnitType colType = tmodel.getColumnType(10);
		UnitComboBox comBox = (UnitComboBox) colType;
		comBox.addItem("1", "单据方向,入");
		comBox.addItem("2", "单据方向,出");
		comBox.addItem("3", "单据方向,两者");
	}

	void fillFieldRows(BillFormTableModel2 tmodel) {
		BillMetaLinkedTable table = this.source.linkedTable;
		BillMetaMgtFieldCollection fields = table.MgtFields;
		// When the linked table has no managed fields, no rows are added.
		if (fields != null) {
			Iterator it = fields.iterator();
			// A balance table that has neither CorpID nor HCorpID gets an extra locked CorpID row,
			// marked as a period-group field with direction code 3.
			if (table.TableType == EBillTableType.ebttBalance
					&& !fields.exists("CorpID") && !fields.exists("HCorpID")) {
				int row = tmodel.insertRow(-1, true);
				tmodel.setValueAt("CorpID", row, 11);
				tmodel.setCellEditable(row, 11, false);
				tmodel.setValueAt(true, row, 3);
				tmodel.setValueAt("3", row, 10);
			}

			// With ten items plus the header, firstFieldRow is 11, so the field appended at row 11 is
			// numbered 1.
			int firstFieldRow = this.itemSpecs.length + 1;

			while (it.hasNext()) {
				BillMetaMgtField mgtField = (BillMetaMgtField) it.next();
				int fieldRow = tmodel.insertRow(-1, true);
				// Column 0 holds the field's number, counted from firstFieldRow.
				tmodel.setValueAt(fieldRow - firstFieldRow + 1, fieldRow, 0);
				// The managed field is kept on column 0, and the matching meta field, looked up by
				// the same key, is kept on column 11.
				tmodel.setExtendedData(mgtField, fieldRow, 0);
				tmodel.setExtendedData((BillMetaField) table.MetaFields.Item(mgtField.Key), fieldRow, 11);
				tmodel.setValueAt(mgtField.IsGroupField, fieldRow, 1);
				tmodel.setValueAt(mgtField.IsPeriodField, fieldRow, 2);
				tmodel.setValueAt(mgtField.IsPeriodGroupField, fieldRow, 3);
				tmodel.setValueAt(mgtField.IsDirectionField, fieldRow, 4);
				tmodel.setValueAt(mgtField.IsBillTypeField, fieldRow, 5);
				tmodel.setValueAt(mgtField.IsDataField, fieldRow, 6);
				tmodel.setValueAt(mgtField.IsBalanceField, fieldRow, 7);
				tmodel.setValueAt(mgtField.IsDirectionAffect, fieldRow, 8);
				tmodel.setValueAt(mgtField.IsDirectionApart, fieldRow, 9);
				String refBinding = null;
				if (mgtField.NegativeDirectionValue == EBillTransDirection.ebtdIn) {
					refBinding = "1";
				} else if (mgtField.NegativeDirectionValue == EBillTransDirection.ebtdOut) {
					refBinding = "2";
				} else {
					// Anything other than in or out, null included, maps to code 3.
					refBinding = "3";
				}

				tmodel.setValueAt(refBinding, fieldRow, 10);
				tmodel.setValueAt(mgtField.Key, fieldRow, 11);
				// The key column stays read-only, so a row's key always matches the data kept on
				// that row.
				tmodel.setCellEditable(fieldRow, 11, false);
			}

		}
	}
}
