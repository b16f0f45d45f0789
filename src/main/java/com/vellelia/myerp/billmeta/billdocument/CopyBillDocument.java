/*
 * Turns a bill document's database-updating tables into JSON, and rebuilds a document from that
 * JSON. The JSON has the form {"__MetaKey": key, "__Tables": {tableKey: {"__Columns": "a;b",
 * "__Rows": [{a: .., b: .., "__SonTables": {...}}]}}}. Son tables are nested inside each parent
 * row instead of being linked by stored IDs. Restoring resets the document and inserts rows again.
 * Tables with sons get freshly generated detail IDs, and each son row stores its parent's new ID
 * in its relation column. A set of table indexes is shared through the recursion so each table
 * reuses the blank row left by reset at most once.
 */
package com.vellelia.myerp.billmeta.billdocument;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.IndexFilter;
import com.vellelia.myerp.exception.BKError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class CopyBillDocument {
	/**
	 * Returns the JSON text that setStream reads back; the document itself is only read.
	 */
	public static String getStream(BillDocument billDocument) throws Throwable {
		JSONObject json = getJson(billDocument);
		return json.toString();
	}

	private static JSONObject getJson(BillDocument billDocument) throws Throwable {
		BillMetaLinkedTable metaTable = billDocument.getMetaTable();
		JSONObject json = new JSONObject();
		json.put("__MetaKey", metaTable.Key);
		JSONObject tables = new JSONObject();
		// Only tables that update the database and have no parent are written at top level; son
		// tables are reached through the rows of their parent in getTableJson.
		for (BillMetaTablePropItem tableProp : metaTable.PropItems.values()) {
			if (tableProp.ForUpdateDB && tableProp.parent == null) {
				int tableIndex = tableProp.getTableIndex();
				BKRowSet rst = billDocument.getRst(tableIndex);
				BKBookmark[] bkmks = rst.getAllBookmark().toArray(new BKBookmark[0]);
				if (bkmks == null) {
					continue;
				}
				JSONObject table = getTableJson(billDocument, rst, bkmks, tableProp);
				if (table != null)
					tables.put(tableProp.Key, table);
			}
		}
		json.put("__Tables", tables);
		return json;
	}

	/**
	 * Builds the "__Columns"/"__Rows" object for the given rows and recurses into son tables per
	 * row; returns null when no column qualifies, so the caller leaves the whole table, and its
	 * son tables, out.
	 */
	private static JSONObject getTableJson(BillDocument billDocument, BKRowSet rst, BKBookmark[] bkmks,
			BillMetaTablePropItem tableProp) throws Throwable {
		List<String> columnList = new ArrayList<String>();
		// Bill ID and detail ID columns are left out because setTableRowJson assigns links anew;
		// only fields marked CanPaste are copied.
		for (BillMetaField field : tableProp.getMetaFields().values()) {
			EBillFieldType fieldType = field.FieldType;
			if (fieldType != EBillFieldType.ebftBillID && fieldType != EBillFieldType.ebftBillDtlID
					&& field.CanPaste) {
				columnList.add(field.DBColumnName);
			}
		}
		if (columnList.size() == 0) {
			return null;
		}

		JSONObject json = new JSONObject();
		String[] columns = columnList.toArray(new String[0]);
		// Column names are joined with ';' and split on the same character again by setTableJson.
		json.put("__Columns", StringUtils.join(columns, ";"));
		JSONArray rows = new JSONArray();
		for (BKBookmark bkmk : bkmks) {
			JSONObject row = getTableRowJson(rst, bkmk, columns);
			List<BillMetaTablePropItem> sonTableProps = tableProp.sons;
			if (sonTableProps != null) {
				JSONObject sonTables = new JSONObject();
				// Son rows are found by the parent row's detail ID: a row whose ID is 57 collects
				// the son rows whose relation column equals 57. The ID itself is not written; the
				// nesting carries the link instead.
				int primaryID = VarUtil.toInt(rst.bkGetObject(bkmk, tableProp.BillDtlIDField.DBColumnName));
				for (BillMetaTablePropItem sonTableProp : sonTableProps) {
					int sonTableIndex = sonTableProp.getTableIndex();
					BKRowSet sonRst = billDocument.getRst(sonTableIndex);
					IndexFilter[] filter = { new IndexFilter(sonTableProp.parentRelationField.DBColumnName, primaryID) };
					BKBookmark[] sonBkmks = sonRst.fastFilter(filter, null);
					if (sonBkmks == null) {
						continue;
					}
					JSONObject sonTable = getTableJson(billDocument, sonRst, sonBkmks, sonTableProp);
					if (sonTable != null)
						sonTables.put(sonTableProp.Key, sonTable);
				}
				// The key is written even when no son table produced output, as an empty object.
				row.put("__SonTables", sonTables);
			}
			rows.add(row);
		}
		json.put("__Rows", rows);
		return json;
	}

	private static JSONObject getTableRowJson(BKRowSet rst, BKBookmark bkmk, String[] columns) throws Throwable {
		JSONObject json = new JSONObject();
		for (String column : columns) {
			json.put(column, rst.bkGetObject(bkmk, column));
		}
		return json;
	}

	/**
	 * Rebuilds the document from getStream's JSON; reset runs first, so existing rows are replaced
	 * rather than merged.
	 */
	public static void setStream(BillDocument billDocument, String jsonStr) throws Throwable {
		JSONObject json = JSONObject.fromObject(jsonStr);
		billDocument.reset();
		setJson(billDocument, json);
	}

	private static void setJson(BillDocument billDocument, JSONObject json) throws Throwable {
		BillMetaLinkedTable metaTable = billDocument.getMetaTable();
		// Keys compare case-insensitively; JSON taken from a different bill form is refused with a
		// BKError.
		String key = json.getString("__MetaKey");
		if (!StringUtils.equalsIgnoreCase(key, metaTable.Key))
			throw new BKError("Json中的Key为" + key + ",而表单的Key为" + metaTable.Key + ",这两者不一致.");
		JSONObject tables = json.getJSONObject("__Tables");
		// Shared by every recursive call, so each table index reuses the reset row at most once
		// across all parents.
		Set<Integer> usedResetRows = new HashSet<Integer>();
		for (Iterator<?> it = tables.keys(); it.hasNext();) {
			String tableKey = it.next().toString();
			BillMetaTablePropItem tableProp = metaTable.PropItems.itemByKey(tableKey);
			if (tableProp.ForUpdateDB == false || tableProp.parent != null)
				throw new BKError("表对象不更新数据库,或父表不为空,不能更新表单数据对象.");
			JSONObject table = tables.getJSONObject(tableKey);
			setTableJson(billDocument, tableProp, table, -1, usedResetRows);
		}
	}

	/**
	 * parentPrimaryID is -1 for top-level tables; otherwise it is the parent row's newly generated
	 * detail ID, which each son row stores in its relation column.
	 */
	private static void setTableJson(BillDocument billDocument, BillMetaTablePropItem tableProp, JSONObject table,
			int parentPrimaryID, Set<Integer> usedResetRows) throws Throwable {
		String strColumns = table.getString("__Columns");
		String[] columns = StringUtils.split(strColumns, ";");
		JSONArray rows = table.getJSONArray("__Rows");
		Env env = billDocument.getEnv();
		for (Iterator<?> it = rows.iterator(); it.hasNext();) {
			JSONObject row = (JSONObject) it.next();
			BKRowSet rst = billDocument.getRst(tableProp.getTableIndex());
			setTableRowJson(tableProp, rst, columns, row, parentPrimaryID, env, usedResetRows);
			List<BillMetaTablePropItem> sonTableProps = tableProp.sons;
			if (sonTableProps != null) {
				// Read after setTableRowJson has positioned the row set and written a fresh detail
				// ID, so son rows link to the new ID and not to the ID in the source document.
				int primaryID = rst.bkGetInt(tableProp.BillDtlIDField.DBColumnName);
				JSONObject sonTables = row.getJSONObject("__SonTables");
				// A JSON null under "__SonTables" is skipped.
				if (!sonTables.isNullObject()) {
					for (Iterator<?> it2 = sonTables.keys(); it2.hasNext();) {
						String tableKey = it2.next().toString();
						// The son table's item is looked up by key in the linked table's full item
						// list, not in tableProp.sons.
						BillMetaTablePropItem sonTableProp = tableProp.getParentLinkedTable().PropItems
								.itemByKey(tableKey);
						setTableJson(billDocument, sonTableProp, sonTables.getJSONObject(tableKey),
								primaryID, usedResetRows);
					}
				}
			}
		}
	}

	private static void setTableRowJson(BillMetaTablePropItem tableProp, BKRowSet rst, String[] columns,
			JSONObject row, int parentPrimaryID, Env env, Set<Integer> usedResetRows) throws Throwable {
		// When shouldAddDtlInReset holds, the table's first JSON row is written over the blank row
		// that reset added instead of a new row being inserted.
		if (BillDocument.shouldAddDtlInReset(tableProp.getParentLinkedTable(), tableProp.getTableIndex())
				&& usedResetRows.add(tableProp.getTableIndex())) {
			rst.bkFirst();
		} else {
			rst.bkInsertRow();
		}
		for (String column : columns) {
			rst.bkUpdateObject(column, row.get(column));
		}
		BillMetaField parentRelationField = tableProp.parentRelationField;
		if (parentRelationField != null) {
			rst.bkUpdateObject(parentRelationField.DBColumnName, parentPrimaryID);
		}
		if (tableProp.sons != null) {
			BillMetaField primaryField = tableProp.BillDtlIDField;
			// Only tables with sons get a generated detail ID, because only their IDs are
			// referenced by son rows.
			int primaryID = BillDocument.getGenNewID().genNewID(env);
			rst.bkUpdateObject(primaryField.DBColumnName, primaryID);
		}
	}
}
