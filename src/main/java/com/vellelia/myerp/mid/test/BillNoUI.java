/*
 * Defines a bill-type table in the shared metadata for tests and lets a test add its fields from a
 * compact word list. The constructor adds a BillMetaTable and a linked table with the same key. It
 * wires the linked table's entry and close hooks to the _FormInitialize and _FormUnload formulas
 * and starts with zero physical tables. Each addFieldWithPrefix call picks a physical table by
 * index, sets it up on first use and turns each word into a field typed by its first letter.
 * addStatusField attaches a workflow that points at the StatusField it adds.
 */
package com.vellelia.myerp.mid.test;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaExpFormulaCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCollection;
import com.vellelia.myerp.billmeta.BillMetaUIGridDataRow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.StringUtil;

import unnamed.BillDtlIdField;
import unnamed.BillFieldDef;
import unnamed.BillIdField;
import unnamed.DateField;
import unnamed.StatusField;

public class BillNoUI {

	private BillMetaTable table = null;
	private BillMetaLinkedTable linkedTable = null;

	public BillMetaLinkedTable getTable() {
		return this.linkedTable;
	}

	public BillNoUI(BillMetaData metaData, String tableName) {
		BillMetaTableCollection billMetaTableCollection = metaData.MetaTables;

		table = new BillMetaTable(billMetaTableCollection);
		table.Key = tableName;
		table.Caption = tableName;
		table.TableType = EBillTableType.ebttBill;
		// Only the outer table joins the collection; the linked table is reached through
		// setLinkedTable.
		billMetaTableCollection.Add(table);

		linkedTable = new BillMetaLinkedTable(billMetaTableCollection);
		linkedTable.Key = tableName;
		linkedTable.Caption = tableName;
		linkedTable.TableType = EBillTableType.ebttBill;
		table.setLinkedTable(linkedTable);

		linkedTable.EntryUIOptKey = "_FormInitialize";
		linkedTable.CloseUIOptKey = "_FormUnload";
		// Physical tables appear later, when addFieldWithPrefix raises this count as needed.
		linkedTable.SetTableCount(0);

		// expFunctions
		BillMetaExpFormulaCollection formulaCollection = new BillMetaExpFormulaCollection(linkedTable);
		linkedTable.expFunctions = formulaCollection;

		// These keys match EntryUIOptKey and CloseUIOptKey above and the UI operations from
		// BasicMetaData.
		formulaCollection.Add(createExpFormula(formulaCollection, "_FormInitialize", "", "ShowBill(true,true)"));
		formulaCollection.Add(createExpFormula(formulaCollection, "_FormUnload", "", "UIClose()"));
	}

	private static BillMetaExpFormula createExpFormula(BillMetaExpFormulaCollection _collection, String _key,
			String _para, String _formula) {
		BillMetaExpFormula ret = new BillMetaExpFormula(_collection);
		ret.Key = _key;
		ret.para = _para;
		ret.Formula = _formula;
		return ret;
	}

	public void addFieldWithPrefix(int tableIndex, String fields) {

		// The count only grows. Index 3 on a bill with one table sets it to 3, and a lower index
		// leaves it unchanged.
		if (linkedTable.GetTableCount() < tableIndex) {
			linkedTable.SetTableCount(tableIndex);
		}

		BillMetaUIGrid uiGrid = null;
		// A blank name marks the first call for this index; e.g. key SO and index 2 gives MT_SO2.
		// Later calls for the same index skip this block, so uiGrid stays null and no second grid
		// row is made.
		if (StringUtil.isBlankOrNull(linkedTable.PropItems.Item(tableIndex).TableName)) {
			// tablename为空,新建一个
			linkedTable.PropItems.Item(tableIndex).TableName = "MT_" + linkedTable.Key + tableIndex;
			linkedTable.MetaFields.Add(new BillIdField(tableIndex));
			// Index 1 gets only a BillIdField. Any other index also gets a BillDtlIdField and a
			// grid.
			if (tableIndex != 1) {
				linkedTable.MetaFields.Add(new BillDtlIdField(tableIndex));
				// The grid collection is created when the first table other than index 1 is set
				// up.
				if (linkedTable.MetaGrids == null) {
					linkedTable.MetaGrids = new BillMetaUIGridCollection(linkedTable);
				}

				uiGrid = new BillMetaUIGrid(linkedTable.MetaGrids);
				uiGrid.TableIndex = tableIndex;
				linkedTable.MetaGrids.Add(uiGrid);
			}
		}

		// 字段类型由首字母决定: i/t 默认, d 日期, s 字符串, n 数值
		String[] words = fields.split(" ");
		for (String word : words) {
			// Keys are stored lower-cased. A word whose first letter is none of i, t, d, s or n
			// adds no field.
			word = word.toLowerCase();

			if (word.startsWith("i")) {
				this.addField(word, tableIndex);
			} else if (word.startsWith("t")) {
				this.addField(word, tableIndex);
			} else if (word.startsWith("d")) {
				linkedTable.MetaFields.Add(new DateField(word, tableIndex));
			} else if (word.startsWith("s")) {
				linkedTable.MetaFields.Add(new BillFieldDef(word, 30, tableIndex));
			} else if (word.startsWith("n")) {
				linkedTable.MetaFields.Add(new BillFieldDef(word, 16, 4, tableIndex));
			}
		}

		// uigrid datarow
		if (uiGrid != null) {
			BillMetaUIGridDataRow uiGridDataRow = new BillMetaUIGridDataRow(uiGrid.rows);
			uiGrid.rows.setDataRow(uiGridDataRow);
			uiGrid.rows.Add(uiGridDataRow);
			// Column keys come from the raw fields string, not the lower-cased words, so "iQty
			// nPrice" gives "iQty;nPrice". Words skipped above still appear here.
			uiGridDataRow.setColFieldKeys(fields.replace(" ", ";"));
		}
	}

	public void addStatusField() {
		BillMetaField statusField = new StatusField();
		// Each call installs a new workflow, replacing any earlier one.
		linkedTable.MetaWorkFlow = new BillMetaWorkFlow(linkedTable);
		linkedTable.MetaWorkFlow.StatusFieldKey = statusField.Key;
		linkedTable.MetaFields.Add(statusField);
	}

	private void addField(String fieldName, int tableIndex) {
		linkedTable.MetaFields.Add(new BillFieldDef(fieldName, tableIndex));
	}

}
