/*
 * Copies table and column metadata back and forth between a data model's table loaders and a
 * DataTableMetaCollection, pairing them only by position. collectTableProps builds one
 * DataTableMeta per loader, copying its table properties and turning each column into a BillField.
 * mergeTableProps walks the collection back, pairing the i-th meta with the i-th loader, so both
 * sides must keep the same order. Missing columns are added, and existing columns get a new type
 * and caption only when they are not read-only.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTablePropItem;

import java.util.Iterator;

public final class BillMetaTableSync2 {

	/**
	 *把数据源中的基础对象信息合并到数据对象中
	 */
	static void mergeTableProps(BillDataSourceModel dataModel, DataTableMetaCollection tableMetaCol) {
		int _dataTables = dataModel.getTableLoaderCount();
		ColumnLoader tableLoader;
		BillMetaTablePropItem tableProp;
		int i = 0;
		Iterator iterTable = tableMetaCol.iterator();
		while (iterTable.hasNext()) {
			BillField field;
			DataTableMeta _tableMeta = (DataTableMeta) iterTable.next();
			// Metas past the last loader have no loader at their position and are skipped.
			if (i < _dataTables) {
				tableLoader = dataModel.getTableLoader(i);
				tableProp = tableLoader.tableProp;
				// A name that differs only in case is replaced with the meta's spelling and the
				// loader's columns are rebuilt. A different name leaves the table name alone, but
				// the fields below are still merged into this loader.
				if (tableProp.TableName.equalsIgnoreCase(_tableMeta.tableName)) {
					tableProp.TableName = _tableMeta.tableName;

					// 重建绑定表信息
					tableLoader.refreshColumns();
				}

				DataTableMeta __tableMeta = _tableMeta;
				Iterator iterFeild = __tableMeta.iterator();
				while (iterFeild.hasNext()) {
					FieldDescriptor2 cd;
					field = (BillField) iterFeild.next();
					cd = tableLoader.findColumn(field.key);
					// A field with no matching column is added, then looked up again so its
					// caption can be set and it can be made visible and editable. The continue
					// skips the read-only check below.
					if (cd == null) {
						tableLoader.addColumn(field.key, field.type);
						cd = tableLoader.findColumn(field.key);
						cd.caption = field.name;
						cd.hidden = false;
						cd.readOnly = false;
						continue;
					}

					// Read-only columns keep their existing type and caption.
					if (!cd.readOnly) {
						cd.fieldType = field.type;
						cd.caption = field.name;
					}
				}

			}
			i++;
		}
	}

	/**
	 * 收集数据源中的基础对象，需要与dataModel里的TableLoader同序
	 */
	public static void collectTableProps(BillDataSourceModel dataModel, DataTableMetaCollection tableMetaCol) {
		ColumnLoader tableLoader;
		BillMetaTablePropItem tableProp;
		// Metas are appended in loader index order, which is the order mergeTableProps relies on.
		for (int i = 0; i < dataModel.getTableLoaderCount(); i++) {
			DataTableMeta _tableMeta = new DataTableMeta();
			tableLoader = dataModel.getTableLoader(i);
			tableProp = tableLoader.tableProp;

			// <基础信息
			_tableMeta.tableName = tableProp.TableName;
			_tableMeta.tableNameAlias = tableProp.TableNameAlias;
			_tableMeta.balanceKey = tableProp.getBalanceKey();
			_tableMeta.balancePoint = tableProp.getBalancePoint();
			_tableMeta.detailSpanCount = tableProp.DetailSpanCount;
			_tableMeta.forUpdateDB = tableProp.ForUpdateDB;
			_tableMeta.defaultFilter = tableProp.getDefaultFilter();
			_tableMeta.whereClause = tableProp.getWhereClause();
			_tableMeta.loadDataEveryTime = tableProp.LoadDataEveryTime;

			_tableMeta.alias = tableProp.getAlias();
			_tableMeta.billRightsFilter = tableProp.getBillRightsFilter();

			DataTableMeta __tableMeta = _tableMeta;
			// Each column becomes a BillField whose key is the column name, whose name is the
			// caption and whose type is the column's field type.
			for (int j = 0; j < tableLoader.columns.size(); j++) {
				FieldDescriptor2 cd = tableLoader.getColumn(j);
				BillField field = new BillField();
				field.key = cd.name;
				field.name = cd.caption;
				field.type = cd.fieldType;
				__tableMeta.Add(field);
			}

			tableMetaCol.Add(_tableMeta);
		}
	}
}
