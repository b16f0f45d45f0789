/*
 * Turns bill documents, row sets, dictionary items and bill metadata into net.sf.json objects for
 * a client grid or tree, and turns row sets into lists, maps and string arrays. doc2Json walks
 * each table location of a document and calls rst2Json, which calls rst2JsonInTrigger for every
 * row; that runs the registered TriggerRowImpl instances and then defaultTrigger for each field.
 * Instance state is shared across those calls: triggerRows comes from addTriggerRow, BKMarkMAP
 * from setUIBKMark, and currDocIndex from docArray2Json, and together they shape each field's
 * value and the reported rowNo. The static helpers do plain conversions, and each one that walks a
 * row set restores the row-set status it found, even on failure.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.itemservice.NodeType;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.RowSetMetaData;

import lombok.SneakyThrows;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import unnamed.DisplayValueTrigger;

public class Java2Json {
	/**
	 * Extra triggers, run in the order they were added, before defaultTrigger for each field of
	 * each row.
	 */
	private transient ArrayList<TriggerRowImpl> triggerRows;
	/**
	 * Holds one entry per document index; rst2Json casts each entry to a HashMap from table
	 * location to the row number to report as rowNo.
	 */
	protected transient ArrayList BKMarkMAP;
	/**
	 * Index of the document being converted, used to pick the BKMarkMAP entry. It starts at 0 and
	 * keeps its last value when doc2Json is called directly.
	 */
	protected transient int currDocIndex = 0;

	/**
	 * With both lists empty only defaultTrigger runs, and rst2Json reports the row-set cursor as
	 * rowNo.
	 */
	public Java2Json() {
		this.triggerRows = new ArrayList<TriggerRowImpl>();
		this.BKMarkMAP = new ArrayList();
	}

	public void addTriggerRow(TriggerRowImpl triggerRow) {
		this.triggerRows.add(triggerRow);
	}

	/**
	 * currDocIndex is set before each document is converted so rst2Json reads that document's
	 * bookmark entry.
	 */
	public JSONObject docArray2Json(IContext ctx, BillDocumentArray docArray) {
		JSONObject jsonDocArray = new JSONObject();
		jsonDocArray.put("Key", "BillDocumentArray");
		jsonDocArray.put("Count", docArray.Count());
		JSONArray docItems = new JSONArray();
		for (int i = 0; i < docArray.Count(); i++) {
			currDocIndex = i;
			JSONObject docItem = doc2Json(ctx, docArray.getDocument(i));
			docItems.add(docItem);
		}
		jsonDocArray.put("Items", docItems);
		return jsonDocArray;
	}

	@SneakyThrows
	public JSONObject doc2Json(IContext ctx, BillDocument doc) {
		BillMetaLinkedTable metaTable = doc.getMetaTable();
		JSONObject json = new JSONObject();
		// The JSON object is stored as CURRDOC before it is filled, so triggers, which get the
		// same context, can reach the document being built.
		ctx.setAttribute("CURRDOC", json);
		json.put("Key", "BillDocument");
		json.put("m_sObjectKey", metaTable.Key);
		// Null keys and filters are written as empty strings, so the output always carries these
		// keys.
		if (null == doc.getLeftBillKeys()) {
			json.put("m_sLeftBillKeys ", "");
		} else {
			json.put("m_sLeftBillKeys ", doc.getLeftBillKeys());
		}
		if (null == doc.getRightBillKeys()) {
			json.put("m_sRightBillKeys", "");
		} else {
			json.put("m_sRightBillKeys", doc.getRightBillKeys());
		}
		if (null == doc.getLeftBillKeysFilters()) {
			json.put("m_sLeftBillKeysFilters", "");
		} else {
			json.put("m_sLeftBillKeysFilters", doc.getLeftBillKeysFilters());
		}
		if (null == doc.getRightBillKeysFilters()) {
			json.put("m_sRightBillKeysFilters", "");
		} else {
			json.put("m_sRightBillKeysFilters", doc.getRightBillKeysFilters());
		}
		json.put("m_SqlUpdate", doc.getSqlUpdate());
		json.put("m_dHeadValue", doc.getHeadValue());
		json.put("m_bHookBaseBill", doc.isHookBaseBill());
		// An entry stored under the string key "null" is dropped before the dictionary is
		// serialized.
		if (doc.paraDictionary != null) {
			doc.paraDictionary.remove("null");
		}
		json.put("paraDictionary", doc.paraDictionary);
		json.put("ResultCode", doc.ResultCode);
		json.put("LockNum", doc.LockNum);
		json.put("BillID", doc.getBillID());
		if (doc.GroupSortFldKeys == null) {
			json.put("GroupSortFldKeys", "");
		} else {
			json.put("GroupSortFldKeys", doc.GroupSortFldKeys);
		}
		if (doc.Sorts == null) {
			json.put("Sorts", "");
		} else {
			json.put("Sorts", doc.Sorts);
		}
		int tcount = metaTable.GetTableCount();
		// Filters cover indices 0 to tcount inclusive, so a document with two tables yields
		// Filter0, Filter1 and Filter2. Row data below uses only 1 to tcount.
		for (int i = 0; i <= tcount; i++) {
			json.put("Filter" + i, doc.getTableFilter(i, false));
		}
		// For each 1-based location, a missing row set gives an empty object and a page count of 1
		// instead of calling getPageCount.
		for (int j = 1; j <= tcount; j++) {
			json.put("UnUpdateDBHasSerialed" + j, doc.getUnUpdateDBHasSerialed(j));
			Map fields = getLocationFields(metaTable, j);
			json.put("rstData" + j, (doc.getRst(j) == null ? JSONObject.fromObject("{}")
					: rst2Json(ctx, doc.getRst(j), metaTable, j, fields)));
			json.put("pageCount" + j, (doc.getRst(j) == null ? 1 : doc.getPageCount(j).intValue()));
		}

		// Map and tree row sets go through rst2JsonNoTrigger, so they are written as raw column
		// values with no triggers and no bookmark lookup.
		json.put("rstMapData", doc.rstMapData == null ? JSONObject.fromObject("{}") : rst2JsonNoTrigger(doc.rstMapData));
		json.put("rstMapTree", doc.rstMapTree == null ? JSONObject.fromObject("{}") : rst2JsonNoTrigger(doc.rstMapTree));
		return json;
	}

	/**
	 * Builds the field map for the location and delegates to the full overload.
	 */
	public JSONObject rst2Json(IContext ctx, BKRowSet rst, BillMetaLinkedTable mt, int tlocation) {
		Map fieldsInLocation = getLocationFields(mt, tlocation);
		return rst2Json(ctx, rst, mt, tlocation, fieldsInLocation);
	}

	@SneakyThrows
	public JSONObject rst2Json(IContext context, BKRowSet rst, BillMetaLinkedTable mt, int location, Map fieldsInLocation) {
		JSONArray datas = new JSONArray();
		if (rst != null) {
			String orgRsetStatus = rst.getRowSetStatus();
			try {
				// Deleted rows are shown so they can be sent with their flag. The saved status is
				// restored in the finally block.
				rst.bkSetShowDeleted(true);
				rst.bkBeforeFirst();
				for (int i = 0; i < rst.bkSize(); i++) {
					rst.bkAbsolute(i + 1);
					String rowFlag = null;
					if (rst.rowDeleted()) {
						rowFlag = "delete";
					} else {
						if (rst.rowInserted()) {
							rowFlag = "insert";
						} else {
							rowFlag = "update";
						}
						rst.bkUpdateRow();
					}
					JSONObject data = new JSONObject();
					rst2JsonInTrigger(context, rst, datas, data, location, fieldsInLocation);
					// Dictionary tables also get LEVEL, PARENTID, TLEFT and TRIGHT as strings when
					// the row set has them but no field maps them. itemData2List reads LEVEL and
					// PARENTID to build its tree.
					if (mt.TableType == EBillTableType.ebttDictionary) {
						if (!fieldsInLocation.containsKey("LEVEL") && rst.existColumn("LEVEL")) {
							data.put("LEVEL", rst.bkGetString("LEVEL"));
						}
						if (!fieldsInLocation.containsKey("PARENTID") && rst.existColumn("PARENTID")) {
							data.put("PARENTID", rst.bkGetString("PARENTID"));
						}
						if (!fieldsInLocation.containsKey("TLEFT") && rst.existColumn("TLEFT")) {
							data.put("TLEFT", rst.bkGetString("TLEFT"));
						}
						if (!fieldsInLocation.containsKey("TRIGHT") && rst.existColumn("TRIGHT")) {
							data.put("TRIGHT", rst.bkGetString("TRIGHT"));
						}
					}
					data.put("_RowFlag", rowFlag);
					datas.add(data);
				}
			} finally {
				// Restores the status read before show-deleted was switched on, even when a row
				// throws.
				rst.setRowSetStatus(orgRsetStatus);
			}
		}
		JSONObject json = new JSONObject();
		json.put("Key", "RowSet");
		if (rst != null) {
			// rowNo comes from the bookmark for this document and location when there is one.
			// Otherwise it is the cursor row minus one: cursor on row 3 gives rowNo 2.
			synchronized (this.BKMarkMAP) {
				if ((this.BKMarkMAP != null) && (this.BKMarkMAP.size() > this.currDocIndex)) {
					Integer markRow = (Integer) ((HashMap) this.BKMarkMAP.get(this.currDocIndex)).get(location);
					if (markRow != null) {
						json.put("rowNo", markRow);
					} else {
						json.put("rowNo", Integer.valueOf(rst.getRow() - 1));
					}
				} else {
					json.put("rowNo", Integer.valueOf(rst.getRow() - 1));
				}
			}
		}
		json.put("rows", datas);
		// results counts all rows written, deleted ones included.
		json.put("results", Integer.valueOf(datas.size()));
		return json;
	}

	/**
	 * A lighter form of rst2Json that gives only "rows", with no _RowFlag, dictionary tree
	 * columns, Key, rowNo or results. A null row set gives null. Errors are logged, and the rows
	 * collected so far are returned instead of the error being thrown.
	 */
	public JSONObject rst2JsonSimple(IContext context, BKRowSet rst, BillMetaLinkedTable mt, int location, Map fieldsInLocation) {
		if (rst == null) {
			return null;
		}
		JSONArray datas = new JSONArray();
		JSONObject json = new JSONObject();
		String orgRsetStatus = rst.getRowSetStatus();
		try {
			rst.bkSetShowDeleted(true);
			rst.bkBeforeFirst();
			for (int i = 0; i < rst.bkSize(); i++) {
				rst.bkAbsolute(i + 1);
			
				if (!rst.rowDeleted()) {
					rst.bkUpdateRow();
				}
				JSONObject data = new JSONObject();
				rst2JsonInTrigger(context, rst, datas, data, location, fieldsInLocation);
				
				datas.add(data);
				
			}
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		} finally {
			try {
				rst.setRowSetStatus(orgRsetStatus);
			} catch (SQLException e) {
				DebugUtil.error(e);
			}
		}
		json.put("rows", datas);
		return json;
	}

	@SneakyThrows
	protected void rst2JsonInTrigger(IContext ctx, BKRowSet rst, JSONArray datas, JSONObject data, int location, Map fieldsInLocation) {
		ctx.setAttribute("CURRROW", data);
		ctx.setAttribute("CURRROWSET", rst);
		ctx.setAttribute("CURRDBLOCATION", Integer.valueOf(location));
		// fields of this location that are not backed by a column of the row set
		ArrayList<String> fieldsInNoDBColumns = new ArrayList();
		Iterator iter = fieldsInLocation.keySet().iterator();
		while (iter.hasNext()) {
			fieldsInNoDBColumns.add((String) iter.next());
		}

		RowSetMetaData rsMetaData = (RowSetMetaData) rst.getMetaData();

		// Column names are upper-cased to match the keys built by getLocationFields.
		int i = 1;
		for (int count = rsMetaData.getColumnCount(); i <= count; i++) {
			String fieldName = rsMetaData.getColumnName(i).toUpperCase();
			BillMetaField field = (BillMetaField) fieldsInLocation.get(fieldName);
			if ((field != null) && (!StringUtil.isBlankOrNull(field.getDBColumnName()))) {
				for (TriggerRowImpl triggerRow : this.triggerRows) {
					triggerRow.triggerDB(rst, datas, data, field, ctx);
				}
				defaultTrigger.triggerDB(rst, datas, data, field, ctx);
				// A field that matched a column by its Key, with a blank DB column name, is not
				// removed here and goes to triggerNone in the second pass.
				fieldsInNoDBColumns.remove(fieldName);
			}
			if (field != null) {
				// LevelValue is evaluated as an expression. A non-numeric string result such as
				// "LEVEL" is treated as a column name, and that column's value is read. Any other
				// result, such as "2", is stored as it is. When several fields have a LevelValue,
				// the last one evaluated sets __LEVEL.
				if (!StringUtil.isBlankOrNull(field.LevelValue)) {
					Object php_level = MAPExpUtil.evaluate(ctx, field.LevelValue);
					if ((php_level instanceof String) && (!StringUtil.isNumeric(php_level))) {
						data.put("__LEVEL", rst.bkGetString(php_level.toString().toUpperCase()));
					} else {
						data.put("__LEVEL", php_level);
					}
				}
			}
		}
		for (String fieldName : fieldsInNoDBColumns) {

			// Keys in fieldsInNoDBColumns are already upper case, so the lookup matches the map.
			BillMetaField field = (BillMetaField) fieldsInLocation.get(fieldName.toUpperCase());
			if (field != null) {
				for (TriggerRowImpl triggerRow : this.triggerRows) {
					triggerRow.triggerNone(rst, datas, data, field, ctx);
				}
				defaultTrigger.triggerNone(rst, datas, data, field, ctx);
			}

			if (field != null) {
				if (!StringUtil.isBlankOrNull(field.LevelValue)) {
					Object php_level = MAPExpUtil.evaluate(ctx, field.LevelValue);
					if ((php_level instanceof String) && (!StringUtil.isNumeric(php_level))) {
						data.put("__LEVEL", rst.bkGetString(php_level.toString().toUpperCase()));
					} else {
						data.put("__LEVEL", php_level);
					}
				}
			}
		}
	}

	@SneakyThrows
	public JSONObject rst2JsonNoTrigger(BKRowSet rst) {
		String orgRsetStatus = rst.getRowSetStatus();
		JSONArray datas = new JSONArray();
		try {
			RowSetMetaData rsMetaData = (RowSetMetaData) rst.getMetaData();
			int count = rsMetaData.getColumnCount();
			rst.bkSetShowDeleted(true);
			rst.bkBeforeFirst();
			for (int i = 1; i <= rst.bkSize(); i++) {
				rst.bkAbsolute(i);
				String rowFlag = null;
				if (rst.rowDeleted()) {
					rowFlag = "delete";
				} else {
					if (rst.rowInserted()) {
						rowFlag = "insert";
					} else {
						rowFlag = "update";
					}
					rst.bkUpdateRow();
				}
				JSONObject data = new JSONObject();
				for (int j = 1; j <= count; j++) {
					colData2Json(rst, data, j);
				}
				data.put("_RowFlag", rowFlag);
				datas.add(data);
			}
		} finally {
			rst.setRowSetStatus(orgRsetStatus);
		}
		JSONObject json = new JSONObject();
		json.put("Key", "RowSet");
		json.put("rowNo", Integer.valueOf(rst.getRow() - 1));
		json.put("rows", datas);
		json.put("results", Integer.valueOf(datas.size()));
		return json;
	}

	/**
	 * Keys are the upper-cased DB column name, or the upper-cased Key when the column name is
	 * blank. A later field with the same key replaces an earlier one.
	 */
	public static Map getLocationFields(BillMetaLinkedTable mt, int tlocation) {
		Map fieldsInLocation = new HashMap();
		for (BillMetaField field : (Iterable<BillMetaField>) mt.MetaFields) {
			if (MAPConfigUtil.findDBLocation(field).intValue() == tlocation) {
				if (!StringUtil.isBlankOrNull(field.DBColumnName)) {
					fieldsInLocation.put(field.DBColumnName.toUpperCase(), field);
				} else {
					fieldsInLocation.put(field.Key.toUpperCase(), field);
				}
			}
		}
		return fieldsInLocation;
	}

	/**
	 * itemData2List copies these columns into each item as strings.
	 */
	private static String[] dictKeyFields = { "PARENTID", "ID", "LEVEL" };
	/**
	 * One shared instance, run after triggerRows for every field in every Java2Json.
	 */
	private static final TriggerRowImpl defaultTrigger = new DisplayValueTrigger();

	@SneakyThrows
	public static JSONArray itemData2Json(IContext context, String dataField, IDictionary dic, Integer[] acceptIDs, Object checkIDs, int limitIDsCount, IExpEvaluate exp) {
		boolean isFlatDict = BillMetaUtil.getMetaTable(dic.getItemKey()).IsFlatDict;
		dataField = StringUtil.isBlankOrNull(dataField) ? "ID" : dataField;
		Set<String> checkIDSet = new HashSet();
		if ((checkIDs instanceof Integer[]))
			for (Integer checkID : (Integer[]) checkIDs) {
				checkIDSet.add(VariantConvertor.toString(checkID));
			} else if ((checkIDs instanceof Integer)) {
			checkIDSet.add(VariantConvertor.toString(checkIDs));
		}
		JSONArray datas = new JSONArray();
		// With limitIDsCount 50 and 10 IDs, 10 nodes are built. A null array, or a limit of 0 or
		// less, gives none.
		int count = Math.min(limitIDsCount, acceptIDs == null ? 0 : acceptIDs.length);
		for (int i = 0; i < count; i++) {
			int acceptID = acceptIDs[i];
			JSONObject data = new JSONObject();
			if (checkIDSet.contains(VariantConvertor.toString(Integer.valueOf(acceptID)))) {
				data.put("checked", true);
			}
			if ("id".equalsIgnoreCase(dataField)) {
				data.put("id", Integer.valueOf(acceptID));
			} else {
				data.put("id", dic.getFieldValue(acceptID, dataField));
			}

			data.put("text", dic.getShowText(Integer.valueOf(acceptID), exp, false));
			NodeType nodeType = dic.getNodeType(acceptID);
			// Leaf nodes get an icon from their STATUS. Non-leaf nodes get the branch icon only in
			// flat dictionaries.
			if (nodeType == NodeType.LEAF) {
				EDictRecStatus status = (EDictRecStatus) dic.getFieldValue(acceptID, "STATUS");
				if (status == EDictRecStatus.edrsINIT) {
					data.put("iconCls", "x-init-icon");
				} else if (status == EDictRecStatus.edrsFORUSE) {
					data.put("iconCls", "x-foruse-icon");
				} else if (status == EDictRecStatus.edrsINUSE) {
					data.put("iconCls", "x-inuse-icon");
				} else if (status == EDictRecStatus.edrsDELETED) {
					data.put("iconCls", "x-delete-icon");
				}
			} else if (isFlatDict) {
				data.put("iconCls", "x-branch-icon");
			}
			// Flat dictionaries and chain data items always mark nodes as leaves. Other
			// dictionaries use the node type.
			if (isFlatDict) {
				data.put("leaf", true);
			} else {
				data.put("leaf", dic.isChainDataItem() ? true : nodeType == NodeType.LEAF);
			}
			datas.add(data);
		}
		checkIDSet.clear();
		return datas;
	}

	@SneakyThrows
	public static JSONArray itemData2Json(Env context, String dictKey, BKRowSet rst) {
		IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(context, dictKey);
		JSONArray json = new JSONArray();
		rst.bkBeforeFirst();
		while (rst.bkNext()) {
			if (dict.existsItem(rst.bkGetInt("ID"))) {
				String name = dict.getCtlValue(rst.bkGetInt("ID"), "CODE") + " " + dict.getCtlValue(rst.bkGetInt("ID"), "NAME");
				if ("[...]".equals(name)) {
					continue;
				}
				JSONObject node = new JSONObject();
				node.put("id", Integer.valueOf(rst.bkGetInt("ID")));
				node.put("text", name);
				if (rst.bkGetInt("NODETYPE") == 0) {
					node.put("leaf", true);
					int status = rst.bkGetInt("STATUS");
					switch (status) {
					case -1:
						node.put("iconCls", "x-init-icon");
						break;
					case 0:
						node.put("iconCls", "x-foruse-icon");
						break;
					case 1:
						node.put("iconCls", "x-inuse-icon");
						break;
					case 2:
						node.put("iconCls", "x-delete-icon");
					}
				}
				json.add(node);
			}
		}
		return json;
	}

	@SneakyThrows
	protected static JSONObject metaData2Json(RowSetMetaData rsMetaData, Map fieldsInLocation) {
		JSONObject ret = new JSONObject();
		ret.put("root", "rows");
		JSONArray jArray = new JSONArray();
		int count = rsMetaData.getColumnCount();
		for (int i = 1; i <= count; i++) {
			String columnName = rsMetaData.getColumnName(i);
			if (!columnName.startsWith("__")) {
				int typeIndex = rsMetaData.getColumnType(i);
				if ((fieldsInLocation != null) && (null != fieldsInLocation.get(columnName))) {
					BillMetaField f = (BillMetaField) fieldsInLocation.get(columnName);
					if (MAPConfigUtil.isCombobox(f)) {
						jArray.add(comboDisplayField(f));
					}
				}
				JSONObject obj = new JSONObject();
				obj.put("name", columnName);
				// NUMERIC(10,2) becomes float with precision 10 and scale 2. A NUMERIC column
				// whose precision is 0 becomes int.
				if (typeIndex == Types.NUMERIC) {
					if (rsMetaData.getScale(i) > 0) {
						obj.put("scale", Integer.valueOf(rsMetaData.getScale(i)));
					}
					if (rsMetaData.getPrecision(i) > 0) {
						obj.put("precision", Integer.valueOf(rsMetaData.getPrecision(i)));
						obj.put("type", "float");
					} else {
						obj.put("type", "int");
					}
				} else if ((typeIndex == Types.DECIMAL) || (typeIndex == Types.FLOAT) || (typeIndex == Types.DOUBLE)) {
					if (rsMetaData.getScale(i) > 0) {
						obj.put("scale", Integer.valueOf(rsMetaData.getScale(i)));
					}
					if (rsMetaData.getPrecision(i) > 0) {
						obj.put("precision", Integer.valueOf(rsMetaData.getPrecision(i)));
					}
					obj.put("type", "float");
				} else if (typeIndex == Types.INTEGER) {
					if (rsMetaData.getScale(i) > 0) {
						obj.put("scale", Integer.valueOf(rsMetaData.getScale(i)));
					}
					obj.put("type", "int");
				} else if (typeIndex == Types.TIMESTAMP) {
					obj.put("type", "date");
					obj.put("dateFormat", "Y-m-d H:i:s");
				} else if (typeIndex == Types.DATE) {
					obj.put("type", "date");
					obj.put("dateFormat", "Y-m-d");
				} else if (typeIndex == Types.VARCHAR) {
					obj.put("type", "string");
				} else {
					throw new RuntimeException("数据库对应的" + typeIndex + "数据类型没处理,JavaToJsonUtil.metaData2Json");
				}
				jArray.add(obj);
			}
		}
		ret.put("fields", jArray);
		return ret;
	}

	/**
	 * Copies every key of the row and adds _BILLID as a string from the bill ID field's
	 * upper-cased column. A missing value becomes "null" through string concatenation.
	 */
	private static Map jsonToMap(BillMetaLinkedTable mt, int location, JSONObject ro) {
		Map kvs = new HashMap();
		Iterator iter = ro.keys();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			kvs.put(key, ro.get(key));
		}
		BillMetaField bidField = mt.getTablePropItem(location).BillIDField;
		if (bidField != null) {
			kvs.put("_BILLID", ro.get(bidField.DBColumnName.toUpperCase()) + "");
		}
		return kvs;
	}

	@SuppressWarnings("rawtypes")
	public static List rstData2List(IContext context, BillMetaLinkedTable mt, BKRowSet rst, int location) {
		if (mt.TableType == EBillTableType.ebttDictionary) {
			return itemData2List(context, mt, rst, location);
		}
		Java2Json j2j = new Java2Json();
		JSONArray ja = j2j.rst2Json(context, rst, mt, location).getJSONArray("rows");
		List datalist = new ArrayList();
		for (int i = 0; i < ja.size(); i++) {
			datalist.add(jsonToMap(mt, location, ja.getJSONObject(i)));
		}
		return datalist;
	}

	@SuppressWarnings("unchecked")
	public static List itemData2List(IContext context, BillMetaLinkedTable mt, BKRowSet rst, int location) {
		Java2Json j2j = new Java2Json();
		JSONArray ja = j2j.rst2Json(context, rst, mt, location).getJSONArray("rows");
		List list = new ArrayList();
		// topLevel ends as the smallest non-negative numeric LEVEL: levels 1, 2, 2, 3 give 1. With
		// no numeric level it stays 9999, so almost surely no row is a root.
		int topLevel = 9999;
		for (int i = 0; i < ja.size(); i++) {
			JSONObject ro = ja.getJSONObject(i);
			Map item = jsonToMap(mt, location, ro);
			for (String key : dictKeyFields) {
				// A missing key becomes the string "null" through concatenation.
				item.put(key, ro.get(key) + "");
			}
			if (StringUtil.isNumeric(item.get("LEVEL"))) {
				int itemLevel = Double.valueOf(item.get("LEVEL") + "").intValue();
				if ((topLevel > itemLevel) && (itemLevel >= 0)) {
					topLevel = itemLevel;
				}
			}
			if (!item.containsKey("_children")) {
				item.put("_children", new ArrayList());
			}
			list.add(item);
		}
		List rootList = new ArrayList();
		for (int j = 0; j < list.size(); j++) {
			Map parentItem = (Map) list.get(j);
			for (int k = 0; k < list.size(); k++) {
				Map childItem = (Map) list.get(k);
				// A row is a child of parentItem when its PARENTID equals parentItem's ID. Both are parsed as
				// doubles and truncated, so "12.0" matches 12. The scan is quadratic in the row
				// count.
				boolean isParent = (StringUtil.isNumeric(parentItem.get("ID"))) && (StringUtil.isNumeric(childItem.get("PARENTID"))) && (Double.valueOf(parentItem.get("ID") + "").intValue() == Double.valueOf(childItem.get("PARENTID") + "").intValue());
				if (isParent) {
					((ArrayList) parentItem.get("_children")).add(childItem);
				}
			}
			if ((StringUtil.isNumeric(parentItem.get("LEVEL"))) && (Double.valueOf(parentItem.get("LEVEL") + "").intValue() == topLevel)) {
				rootList.add(parentItem);
			}
		}
		return rootList;
	}

	/**
	 * TIMESTAMP and TIME columns are formatted with date and time, and DATE ones with the date only. Blank values
	 * fall through to bkGetString. Row visibility is left as the caller set it.
	 */
	public static String[][] rstData2Array(BKRowSet rst) throws SQLException {
		// Gives one String array per row, with values in column order. The saved status is
		// restored in the finally block.
		String orgRsetStatus = rst.getRowSetStatus();
		try {
			RowSetMetaData rsMetaData = (RowSetMetaData) rst.getMetaData();
			int rsize = rst.bkSize();
			int csize = rsMetaData.getColumnCount();
			String[][] result = new String[rst.bkSize()][csize];
			rst.bkBeforeFirst();
			for (int i = 0; i < rsize; i++) {
				rst.bkAbsolute(i + 1);
				String[] row = new String[result[i].length];
				for (int j = 1; j <= csize; j++) {
					int typeIndex = rsMetaData.getColumnType(j);
					if (((typeIndex == Types.TIMESTAMP) || (typeIndex == Types.TIME)) && (!StringUtil.isBlankOrNull(rst.bkGetObject(j)))) {
						row[(j - 1)] = DateUtil.format(rst.bkGetTimestamp(j), "yyyy-MM-dd HH:mm:ss");
					} else if ((typeIndex == Types.DATE) && (!StringUtil.isBlankOrNull(rst.bkGetObject(j)))) {
						row[(j - 1)] = DateUtil.format(rst.bkGetDate(j), "yyyy-MM-dd");
					} else {
						row[(j - 1)] = rst.bkGetString(j);
					}
				}
				result[i] = row;
			}
			return result;
		} finally {
			rst.setRowSetStatus(orgRsetStatus);
		}
	}

	@SneakyThrows
	public static JSONArray rstData2Json(BKRowSet rst) {
		String orgRsetStatus = rst.getRowSetStatus();
		try {
			JSONArray datas = new JSONArray();
			RowSetMetaData rsMetaData = (RowSetMetaData) rst.getMetaData();
			rst.bkBeforeFirst();
			for (int i = 0; i < rst.bkSize(); i++) {
				rst.bkAbsolute(i + 1);
				JSONObject data = new JSONObject();
				for (int j = 1; j <= rsMetaData.getColumnCount(); j++) {
					colData2Json(rst, data, j);
				}
				datas.add(data);
			}
			return datas;
		} finally {
			rst.setRowSetStatus(orgRsetStatus);
		}
	}

	@SneakyThrows
	public static JSONObject rowData2Json(BKRowSet rst, int indexOneBased) {
		String orGrsetStatus = rst.getRowSetStatus();
		try {
			RowSetMetaData rsMetaData = (RowSetMetaData) rst.getMetaData();
			if (-1 != indexOneBased) {
				rst.bkAbsolute(indexOneBased);
			}
			JSONObject oRowJSON = new JSONObject();
			for (int j = 1; j <= rsMetaData.getColumnCount(); j++) {
				colData2Json(rst, oRowJSON, j);
			}
			return oRowJSON;
		} finally {
			rst.setRowSetStatus(orGrsetStatus);
		}
	}

	@SneakyThrows
	protected static void colData2Json(BKRowSet rst, JSONObject data, int j) {
		RowSetMetaData rsMetaData = (RowSetMetaData) rst.getMetaData();
		String columnName = rsMetaData.getColumnName(j);
		Object obj = rst.bkGetObject(j);
		if ((obj instanceof Date)) {
			int typeIndex = rsMetaData.getColumnType(j);
			if (((typeIndex == Types.TIMESTAMP) || (typeIndex == Types.TIME)) && (!StringUtil.isBlankOrStrNull(obj))) {
				data.put(columnName, DateUtil.format(rst.bkGetTimestamp(j), "yyyy-MM-dd HH:mm:ss"));
			} else if ((typeIndex == Types.DATE) && (!StringUtil.isBlankOrStrNull(obj))) {
				data.put(columnName, DateUtil.format(rst.bkGetDate(j), "yyyy-MM-dd"));
			} else {
				data.put(columnName, rst.bkGetString(j));
			}
		} else {
			data.put(columnName, rst.bkGetString(j));
		}
	}

	/**
	 * Wraps a one-element array around the table's key, caption, type (as a string) and meta-table
	 * key.
	 */
	public static JSONArray metaTable2Json(BillMetaLinkedTable mTable) {
		JSONObject json = new JSONObject();
		json.put("Key", mTable.Key);
		json.put("Caption", mTable.Caption);
		json.put("BillType", mTable.TableType + "");
		json.put("MetaTableKey", mTable.MetaTableKey);
		JSONArray list = new JSONArray();
		list.add(json);
		return list;
	}

	/**
	 * Replaces the bookmark list. rst2Json expects each element to be a HashMap from location to
	 * an Integer row number.
	 */
	public void setUIBKMark(ArrayList markMAP) {
		this.BKMarkMAP = markMAP;
	}

	/**
	 * The display field is named after the column, or after the Key, with "_DISPLAY" appended.
	 * Non-combobox fields give null, so callers check isCombobox first.
	 */
	private static JSONObject comboDisplayField(BillMetaField fieldItem) {
		if (MAPConfigUtil.isCombobox(fieldItem)) {
			JSONObject displayField = new JSONObject();
			if (!StringUtil.isBlankOrNull(fieldItem.DBColumnName)) {
				displayField.put("name", fieldItem.DBColumnName.toUpperCase() + "_DISPLAY");
			} else {
				displayField.put("name", fieldItem.Key.toUpperCase() + "_DISPLAY");
			}
			displayField.put("type", "auto");
			displayField.put("DisplayField", Boolean.valueOf(true));
			return displayField;
		}
		return null;
	}

	/**
	 * Appends field definitions for one location to the store's "fields" array, creating the array
	 * if absent. It sets hasTriggers when any field has triggers, and PK to the last ebftBillDtlID
	 * field's Key. Tree grids get __LEVEL and __ISLEAF, and dictionary tables get any missing tree
	 * columns.
	 */
	public static void pushStoreFields(JSONObject storeJson, BillMetaLinkedTable metaTable, int location) {
		boolean hitTreeGrid = false;
		int gridIdx;
		// Tree-grid columns are added only for a positive location that maps to a grid with a
		// GridTreeField.
		if ((location > 0) && ((gridIdx = metaTable.GetGridIndexByTableIndex(location)) >= 0)) {
			hitTreeGrid = metaTable.getUIGrid(gridIdx).GridTreeField != null;
		}
		if (storeJson.get("fields") == null) {
			storeJson.put("fields", new JSONArray());
		}
		JSONArray jArray = storeJson.getJSONArray("fields");

		List<String> addDicLocationCol = new ArrayList();
		for (BillMetaField fieldItem : (Iterable<BillMetaField>) metaTable.MetaFields) {
			if (MAPConfigUtil.findDBLocation(fieldItem).intValue() == location) {
				// Notes which tree columns already exist as metadata fields at location 1, so the
				// loop at the end adds only the rest.
				if ((metaTable.TableType == EBillTableType.ebttDictionary) && (location == 1)) {
					if (("TLEFT".equalsIgnoreCase(fieldItem.DBColumnName)) || ("TRIGHT".equalsIgnoreCase(fieldItem.DBColumnName)) || ("PARENTID".equalsIgnoreCase(fieldItem.DBColumnName)) || ("LEVEL".equalsIgnoreCase(fieldItem.DBColumnName))) {
						addDicLocationCol.add(fieldItem.DBColumnName);
					}
				}
				if (MAPConfigUtil.isCombobox(fieldItem)) {
					jArray.add(comboDisplayField(fieldItem));
				}
				JSONObject field = new JSONObject();
				if (!StringUtil.isBlankOrNull(fieldItem.DBColumnName)) {
					field.put("name", fieldItem.DBColumnName.toUpperCase());
				} else {
					field.put("name", fieldItem.Key.toUpperCase());
				}
				field.put("key", fieldItem.Key);
				field.put("type", MAPConfigUtil.getJsonType(fieldItem.FieldType));
				if (fieldItem.DecPrecision > 0) {
					field.put("precision", Integer.valueOf(fieldItem.DecPrecision));
				}
				if (fieldItem.DecScale > 0) {
					field.put("scale", Integer.valueOf(fieldItem.DecScale));
				}
				// Grid-cell fields take their date format from the grid cell, and other date
				// fields from the date-time control. Only the two listed patterns set a
				// dateFormat; any other pattern leaves it out.
				if (("date".equals(MAPConfigUtil.getJsonType(fieldItem.FieldType))) && (fieldItem.ControlType == EControlType.etGRID)) {
					String dateTimeFormat = fieldItem.getMetaUIGridCell().DateTimeFormat;
					if (dateTimeFormat.equalsIgnoreCase("yyyy-MM-dd")) {
						field.put("dateFormat", "Y-m-d");
					} else if (dateTimeFormat.equalsIgnoreCase("yyyy-MM-dd HH:mm:ss")) {
						field.put("dateFormat", "Y-m-d H:i:s");
					}
				} else if ("date".equals(MAPConfigUtil.getJsonType(fieldItem.FieldType))) {
					String dateTimeFormat = fieldItem.getMetaUIDateTime().DateTimeFormat;
					if (dateTimeFormat.equalsIgnoreCase("yyyy-MM-dd")) {
						field.put("dateFormat", "Y-m-d");
					} else if (dateTimeFormat.equalsIgnoreCase("yyyy-MM-dd HH:mm:ss")) {
						field.put("dateFormat", "Y-m-d H:i:s");
					}
				}
				jArray.add(field);
				String jstriggers = MAPConfigUtil.triggers(fieldItem.Triggers);
				if (!StringUtil.isBlankOrNull(jstriggers)) {
					storeJson.put("hasTriggers", Boolean.valueOf(true));
				}
				if (fieldItem.FieldType == EBillFieldType.ebftBillDtlID) {
					storeJson.put("PK", fieldItem.Key);
				}
			}
		}
		if (hitTreeGrid) {
			JSONObject level = new JSONObject();
			level.put("name", "__LEVEL");
			level.put("type", "int");
			level.put("key", "__LEVEL");
			jArray.add(level);

			JSONObject isleaf = new JSONObject();
			isleaf.put("name", "__ISLEAF");
			isleaf.put("type", "bool");
			isleaf.put("key", "__ISLEAF");
			jArray.add(isleaf);
		}
		// Tree columns not already recorded are added as int fields at the table holding the bill
		// ID.
		if ((metaTable.TableType == EBillTableType.ebttDictionary) && (location == metaTable.getBillIDTableIndex())) {
			for (String fieldItem : new String[] { "TLEFT", "TRIGHT", "LEVEL", "PARENTID" }) {
				if (!addDicLocationCol.contains(fieldItem)) {
					JSONObject field = new JSONObject();
					field.put("name", fieldItem);

					field.put("type", "int");
					jArray.add(field);
				}
			}
		}
	}
}
