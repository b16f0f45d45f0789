/*
 * Merges a collection of table metadata into a bill's table list, and exports that list back into
 * such a collection. syncFromMetaList walks the collection in step with the list's tables by
 * position. A position the list already has reuses that table's field collector. A position past
 * the end gets a new table entry built from the metadata. The fields of each table are then added
 * to its collector or updated in it. exportToMetaList goes the other way, building one
 * DataTableMeta2 per listed table with one BillFieldMeta per column. The two methods share no
 * state and work only on their arguments.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.util.Iterator;

public final class BillMetaTableSync {
	/**
	 * Tables are paired by position, not by name: the i-th table of the collection meets the i-th
	 * table of the list. When the names at a position differ, the entry's name and columns are
	 * left alone, but the collection's fields are still merged into that collector.
	 */
	static void syncFromMetaList(BillMetaTableList billMetaTableList, DataTableCollection dataTableCollection) {
		Iterator tableIterator = dataTableCollection.iterator();

		int i = 0;
		// j is the table count read once, before the loop, so tables added in the else branch do
		// not raise it. For example, with 2 listed tables and 3 in the collection, positions 0 and
		// 1 are reused and position 2 is added with Key "3".
		for (int j = billMetaTableList.getTableCount(); tableIterator.hasNext(); ++i) {
			DataTableMeta2 metaTable = (DataTableMeta2) tableIterator.next();
			TableFieldCollector fieldCollector;
			if (i < j) {
				fieldCollector = billMetaTableList.getFieldCollector(i);
				BillMetaTablePropItem tablePropItem = fieldCollector.tablePropItem;
				// The match ignores case, and the collection's exact casing is then adopted.
				// pruneColumns runs only when the names match.
				if (tablePropItem.TableName.equalsIgnoreCase(metaTable.tableName)) {
					tablePropItem.TableName = metaTable.tableName;
					fieldCollector.pruneColumns();
				}
			} else {
				BillMetaTablePropItem metaTableNew = new BillMetaTablePropItem();
				metaTableNew.Key = VariantConvertor.toString(Integer.valueOf(i + 1));
				metaTableNew.TableName = metaTable.tableName;
				metaTableNew.TableNameAlias = metaTable.tableNameAlias;
				// A null balance key, balance point or default filter is stored as an empty
				// string. The where clause, alias and rights filter are passed on as they are.
				metaTableNew.setBalanceKey((metaTable.balanceKey == null) ? "" : metaTable.balanceKey);
				metaTableNew.setBalancePoint((metaTable.balancePoint == null) ? "" : metaTable.balancePoint);
				metaTableNew.DetailSpanCount = metaTable.detailSpanCount;
				metaTableNew.ForUpdateDB = metaTable.forUpdateDB;
				metaTableNew.setDefaultFilter((metaTable.defaultFilter == null) ? "" : metaTable.defaultFilter);
				metaTableNew.setWhereClause(metaTable.whereClause);
				metaTableNew.LoadDataEveryTime = metaTable.loadDataEveryTime;
				metaTableNew.setAlias(metaTable.alias);
				metaTableNew.setBillRightsFilter(metaTable.billRightsFilter);
				fieldCollector = billMetaTableList.addTable(metaTableNew);
			}

			for (Iterator fieldIterator = metaTable.iterator(); fieldIterator.hasNext();) {
				BillFieldMeta billFieldHelper = (BillFieldMeta) fieldIterator.next();
				BillFieldInfo col = fieldCollector.findColumn(billFieldHelper.fieldKey);
				// A new column is added and then looked up again so its caption can be set; it
				// starts visible and editable. An existing column gets its type and caption
				// overwritten only when it is not read-only, so read-only columns keep their
				// stored values.
				if (col == null) {
					fieldCollector.addColumn(billFieldHelper.fieldKey, billFieldHelper.fieldType);
					BillFieldInfo column = fieldCollector.findColumn(billFieldHelper.fieldKey);
					column.caption = billFieldHelper.fieldName;
					column.hidden = false;
					column.readOnly = false;
				} else if (!col.readOnly) {
					EBillFieldType fieldType = billFieldHelper.fieldType;
					col.fieldType = fieldType;
					col.caption = billFieldHelper.fieldName;
				}
			}

		}

	}

	/**
	 * Appends one table per listed table, in list order, with its columns in collector order. The
	 * collection is not cleared first, so anything already in it stays ahead of the new entries.
	 */
	static void exportToMetaList(BillMetaTableList billMetaTableList, DataTableCollection dataTableCollection) {
		for (int i = 0; i < billMetaTableList.getTableCount(); ++i) {
			DataTableMeta2 metaTable = new DataTableMeta2();

			TableFieldCollector fieldCollector = billMetaTableList.getFieldCollector(i);

			BillMetaTablePropItem tablePropItem = fieldCollector.tablePropItem;
			metaTable.tableName = tablePropItem.TableName;
			metaTable.tableNameAlias = tablePropItem.TableNameAlias;
			metaTable.balanceKey = tablePropItem.getBalanceKey();
			metaTable.balancePoint = tablePropItem.getBalancePoint();
			metaTable.detailSpanCount = tablePropItem.DetailSpanCount;
			metaTable.forUpdateDB = tablePropItem.ForUpdateDB;
			metaTable.defaultFilter = tablePropItem.getDefaultFilter();
			metaTable.whereClause = tablePropItem.getWhereClause();
			metaTable.loadDataEveryTime = tablePropItem.LoadDataEveryTime;
			metaTable.alias = tablePropItem.getAlias();
			metaTable.billRightsFilter = tablePropItem.getBillRightsFilter();

			// Only the key, caption and type of each column are exported; the hidden and read-only
			// flags are not carried over.
			for (int j = 0; j < fieldCollector.columns.size(); ++j) {
				BillFieldMeta billFieldHelper = new BillFieldMeta();

				BillFieldInfo col = fieldCollector.getColumnAt(j);
				billFieldHelper.fieldKey = col.key;
				billFieldHelper.fieldName = col.caption;
				billFieldHelper.fieldType = col.fieldType;

				metaTable.Add(billFieldHelper);
			}

			dataTableCollection.Add(metaTable);
		}
	}
}
