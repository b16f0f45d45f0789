/*
 * Rebuilds a bill row set from the JSON a web client posts back, the reverse of DBJava2Json.
 * getMetaFieds picks which posted columns map to real database fields. json2Rst creates rows from
 * the posted data and uses each row's _RowFlag to choose between insert, update and delete. The
 * row number the client had selected is stored in BKMarkMAP, where DBJava2Json reads it back.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import javax.sql.RowSetMetaData;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DBJson2Java extends Json2Java {

	@Override
	protected ArrayList getMetaFieds(JSONArray jsa, BillMetaLinkedTable table) {
		ArrayList metaFields = new ArrayList();
		for (int i = 1; i <= jsa.size(); i++) {
			JSONObject jso = jsa.getJSONObject(i - 1);
			// 不修改display字段或从数据库中不存在的栏位
			String name = jso.getString("name");
			if (StringUtil.isBlankOrStrNull(name)
					|| !StringUtil.isBlankOrStrNull(jso.get("DisplayField"))
					&& jso.getBoolean("DisplayField")) {
				continue;
			}
			if (StringUtil.isBlankOrStrNull(jso.get("key"))) {
				// 系统栏位字段
				metaFields.add(jso);
			} else {
				BillMetaField metaField = table.MetaFields.Item(jso
						.getString("key"));
				if (metaField != null) {
					if (metaField.getDBLocation() > 0) {
						if (table.PropItems.Item(metaField.getDBLocation()).GetPrimaryField() == metaField) {
							// 主键必须要放到最前
							metaFields.add(0, jso);
						} else {
							metaFields.add(jso);
						}
					}
				}
			}
		}
		return metaFields;
	}

	@Override
	protected BKRowSet json2Rst(JSONObject jso, BillMetaLinkedTable table, int propIndex) {
		try {
			BKRowSet rst = new BKRowSet();
			JSONObject metaData = jso.getJSONObject("metaData");
			RowSetMetaData rsmd = null;
			if (!metaData.isEmpty()) {
				rsmd = json2MetaData(metaData, table);
				if (rsmd == null) {
					return null;
				}
				rst.setMetaData(rsmd);
			}
			JSONArray rows = jso.getJSONArray("rows");
			if (!rows.isEmpty()) {
				for (int i = 0; i < rows.size(); i++) {
					JSONObject rowData = rows.getJSONObject(i);
					boolean doDelete = false;
					// Rows with four or fewer entries are skipped entirely.
					if (rowData.size() > 4) {
						String rowFlag = rowData.get("_RowFlag") + "";
						if (!StringUtil.isBlankOrStrNull(rowFlag) && !"update".equalsIgnoreCase(rowFlag)) {
							if ("delete".equalsIgnoreCase(rowFlag)) {
								// "delete" builds the row like an update and fills its columns,
								// then deletes it at the end, so the record is found by its key;
								// without a primary field nothing is deleted.
								BillMetaField primaryField = table.PropItems.Item(propIndex).GetPrimaryField();
								rst.bkInsertRow();
								if (primaryField != null && primaryField.DBColumnName != null) {
									rst.bkUpdateObject(primaryField.DBColumnName, rowData.get(primaryField.DBColumnName.toUpperCase()));
									rst.clearRowInsertFlag();
									doDelete = true;
								}
							} else if ("insert-delete".equalsIgnoreCase(rowFlag)) {
								// 不做任何操作
							} else if ("temp".equalsIgnoreCase(rowFlag)) {
								// 如果是临时行则不插入到数据库中
								continue;
							} else { // 忽略无效字段，按照插入数据进行操作
								// Any other flag is handled as a plain insert.
								rst.bkInsertRow();
							}
						} else {
							// An empty or "update" flag inserts a row, sets its primary key from
							// the upper-cased column name and clears the insert flag, so the row
							// is saved as an update of the existing record; without a primary
							// field it stays an insert.
							BillMetaField primaryField = table.PropItems.Item(propIndex).GetPrimaryField();
							rst.bkInsertRow();
							if (primaryField != null
									&& primaryField.DBColumnName != null) {
								rst.bkUpdateObject(primaryField.DBColumnName, rowData.get(primaryField.DBColumnName.toUpperCase()));
								rst.clearRowInsertFlag();
							}
						}
						// 如果是插入申请动作且被删除，则不处理具体字段
						if ("insert-delete".equalsIgnoreCase(rowFlag)) {
							continue;
						}
						// Columns are matched by metadata name; missing or null values leave a
						// column untouched, and date, integer and decimal-like types are converted
						// before they are written.
						for (int j = 1; j <= rsmd.getColumnCount(); j++) {
							String columnName = rsmd.getColumnName(j);
							// 按名称匹配
							if (rowData.get(columnName) != null) {
								int type = rsmd.getColumnType(j);
								if (type == Types.DATE
										|| type == Types.TIMESTAMP) {
									rst.bkUpdateObject(columnName, string2Date(
											rowData.getString(columnName), type));
								} else if (type == Types.INTEGER) {
									rst.bkUpdateInt(columnName, VariantConvertor
											.toInt(rowData.get(columnName)));
								} else if (type == Types.DECIMAL
										|| type == Types.DOUBLE
										|| type == Types.FLOAT
										|| type == Types.NUMERIC
										|| type == Types.REAL) {
									rst.bkUpdateDouble(columnName,
											VariantConvertor.toDouble(rowData
													.get(columnName)));
								} else {
									rst.bkUpdateObject(columnName, rowData
											.get(columnName));
								}
							}
						}
						if (doDelete) {
							rst.bkDeleteRow();
						}
					}
				}
			}
			int rowNo = -1;
			// A rowNo in range moves the cursor there (one-based). The given value is recorded
			// even when it is out of range; -1 is recorded only when rowNo is absent.
			if (jso.get("rowNo") != null && (rowNo = jso.getInt("rowNo")) >= 0
					&& rowNo < rst.bkSize()) {
				rst.bkAbsolute(rowNo + 1);
			}
			// 记录当前行号
			synchronized(BKMarkMAP) {
				// Grows the list with empty maps until currDocIndex is a valid slot, then maps the
				// property index to the row number.
				while (BKMarkMAP.size() <= currDocIndex) {
					BKMarkMAP.add(new HashMap());
				}
				HashMap indexMap = (HashMap) BKMarkMAP.get(currDocIndex);
				indexMap.put(Integer.valueOf(propIndex), Integer.valueOf(rowNo));
			}
			return rst;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
