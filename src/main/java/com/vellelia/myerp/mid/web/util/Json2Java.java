/*
 * Turns JSON sent by a client into BillDocument objects. A top-level object holding an "Items"
 * array becomes a BillDocumentArray, and each item becomes a BillDocument built from its meta
 * table, its scalar settings, per-table filters and per-table row sets. Each "rstData<i>" object
 * carries "metaData" and "rows": json2Rst builds the column layout through json2MetaData and
 * getMetaFieds, then inserts rows by their "_RowFlag" and converts each value by its JDBC column
 * type. json2Rst also records the client's selected row under currDocIndex in BKMarkMAP, and
 * json2DocArray sets that index before converting each document. Failures are rethrown as the
 * original exception through sneakyThrow.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.om.ModCommon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * <p>
 * ClassName: Json2Java
 * </p>
 */
public class Json2Java {
	/**
	 * 下面几个变量用于转换BillDocument成json时，保存各表格的当前已单击行 从返回的Json文件中解析，当getRst时使用
	 */
	protected transient ArrayList BKMarkMAP = new ArrayList();

	/**
	 * 当做转换BillDocumentArray时当前处理的 BillDocument 序号
	 */
	protected transient int currDocIndex = 0;

	/**
	 * 将json的字符串转换成BillDocument数组
	 * 
	 * @param SrcStr
	 * @param BillContext
	 * @return
	 */
	public BillDocumentArray json2DocArray(String SrcStr, MBillContext BillContext) {
		// The catch only rethrows, so parse errors and conversion errors reach the caller
		// unchanged.
		try {
			JSONObject srcJson = JSONObject.fromObject(SrcStr);
			return json2DocArray(srcJson, BillContext);
		} catch (Throwable ex) {
			throw ex;
		}
	}

	/**
	 * 将json的JSONObject对象转换成BillDocument数组
	 * 
	 * @param SrcJson
	 * @param BillContext
	 * @return
	 */
	@SuppressWarnings("static-access")
	protected BillDocumentArray json2DocArray(JSONObject SrcJson, MBillContext BillContext) {
		// "Items" is required, and element i is stored at document index i.
		JSONArray itemsVal = SrcJson.getJSONArray("Items");
		BillDocumentArray docArray = new BillDocumentArray(BillContext.getEnv());
		for (int i = 0; i < itemsVal.size(); i++) {
			// json2Doc中有用此属性
			currDocIndex = i;
			// currDocIndex must be set before json2Doc, because json2Rst uses it to choose which
			// BKMarkMAP entry receives this document's selected rows.
			docArray.setDocument(i, json2Doc(itemsVal.getJSONObject(i), BillContext));
		}
		return docArray;
	}

	/**
	 * 转换JSON为Document
	 * 
	 * @param SrcJson
	 * @param BillContext
	 * @return
	 */
	protected BillDocument json2Doc(JSONObject SrcJson, MBillContext BillContext) {
		try {
			// 模拟业务过程，从客户端传过来一个可操作的BillDocument，所以
			// 需要深入构造复杂的BillDocument
			String filelinkedtable = SrcJson.getString("m_sObjectKey");
			// The same linked table is passed to json2Rst later to look up each table's primary
			// field.
			BillMetaLinkedTable BillMetaLinkedTable = BillContext.getMetaTable(filelinkedtable);
			BillDocument Doc = new BillDocument(BillContext.getEnv(), BillMetaLinkedTable);

			JSONObject paraDicJson = SrcJson.getJSONObject("paraDictionary");
			// BillID and ResultCode are read without a presence check, unlike the optional keys
			// below.
			Doc.setBillID(SrcJson.getInt("BillID"));
			// ParaCollection.class是新建的变量容器用于childType。
			Doc.paraDictionary = (ParaCollection) JSONObject.toBean(paraDicJson, ParaCollection.class);
			Doc.ResultCode = SrcJson.getInt("ResultCode");
			// 下面几个数值与客户端传值时序列化有关

			if (null != SrcJson.get("LockNum")) {
				// Each optional key is applied only when present, so an absent key keeps the value
				// BillDocument already holds.
				Doc.LockNum = SrcJson.getInt("LockNum");
			}

			if (null != SrcJson.get("GroupSortFldKeys")) {
				Doc.GroupSortFldKeys = SrcJson.getString("GroupSortFldKeys");
			}

			if (null != SrcJson.get("Sorts")) {
				Doc.Sorts = SrcJson.getString("Sorts");
			}
			if (null != SrcJson.get("m_sLeftBillKeys")) {
				Doc.setLeftBillKeys(SrcJson.getString("m_sLeftBillKeys"));
			}

			if (null != SrcJson.get("m_sRightBillKeys")) {
				Doc.setRightBillKeys(SrcJson.getString("m_sRightBillKeys"));
			}
			if (null != SrcJson.get("m_sLeftBillKeysFilters")) {
				Doc.setLeftBillKeysFilters(SrcJson.getString("m_sLeftBillKeysFilters"));
			}
			if (null != SrcJson.get("m_sRightBillKeysFilters")) {
				Doc.setRightBillKeysFilters(SrcJson.getString("m_sRightBillKeysFilters"));
			}
			if (null != SrcJson.get("m_SqlUpdate")) {
				Doc.setSqlUpdate(SrcJson.getBoolean("m_SqlUpdate"));
			}
			if (null != SrcJson.get("m_bHookBaseBill")) {
				Doc.setHookBaseBill(SrcJson.getBoolean("m_bHookBaseBill"));
			}

			int tmpTableCount = Doc.getMetaTable().GetTableCount();
			String Filter = "";
			// The filter keys run from Filter0 to Filter<tableCount>; with 2 tables, Filter0,
			// Filter1 and Filter2 are checked.
			for (int i = 0; i <= tmpTableCount; i++) {
				Filter = "Filter" + (i);
				if (null != SrcJson.get(Filter)) {
					Doc.setTableFilter(i, SrcJson.getString(Filter));
				}
			}
			// Data tables are numbered from 1, and each one may supply UnUpdateDBHasSerialed<i>,
			// rstData<i> and pageCount<i>.
			for (int i = 1; i <= tmpTableCount; i++) {
				Filter = "UnUpdateDBHasSerialed" + (i);
				if (null != SrcJson.get(Filter)) {
					Doc.setUnUpdateDBHasSerialed(i, SrcJson.getBoolean(Filter));
				}
				Filter = "rstData" + i;
				JSONObject jsonData = SrcJson.getJSONObject(Filter);
				// A null object for rstData<i> skips the table completely. An empty object sets no
				// row set but still sets the page count.
				if ((jsonData != null) && (!jsonData.isNullObject())) {
					if (!jsonData.isEmpty()) {
						BKRowSet tmpRst = this.json2Rst(jsonData, BillMetaLinkedTable, i);
						// json2Rst returns null when the "fields" list is empty; the document's
						// row set for that table is then left unset.
						if (tmpRst != null) {
							Doc.setRst(i, tmpRst);
						}
					}
					// The page count defaults to 1 when pageCount<i> is absent.
					int tmpPageCount = 1;
					Filter = "pageCount" + i;
					if (null != SrcJson.get(Filter)) {
						tmpPageCount = SrcJson.getInt(Filter);
					}
					Doc.setPageCount(i, tmpPageCount);
				}
			}
			if (SrcJson.get("rstMapData") != null) {
				// Map data and map tree arrive as JSON strings. Each is parsed into a row set
				// whose layout is fixed by its kind rather than sent metadata.
				Doc.rstMapData = json2MapRst(SrcJson.getString("rstMapData"), "MapData");
			}
			if (SrcJson.get("rstMapTree") != null) {
				Doc.rstMapTree = json2MapRst(SrcJson.getString("rstMapTree"), "MapTree");
			}
			return Doc;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Builds a row set for the "MapData" or "MapTree" kind, matched case-insensitively. It returns
	 * null for a blank string, a blank or unknown kind, or JSON without "rows". Every JSON row
	 * inserts one row, and only the columns present in it are written.
	 */
	private static BKRowSet json2MapRst(String json, String dsKey) {
		try {
			if (StringUtil.isBlankOrNull(json)) {
				return null;
			}
			if (StringUtil.isBlankOrNull(dsKey)) {
				return null;
			}
			BKRowSet rst = null;
			if (dsKey.equalsIgnoreCase("mapdata")) {
				rst = ModCommon.createMapDataRst();
			} else if (dsKey.equalsIgnoreCase("maptree")) {
				rst = ModCommon.createMapTreeRst();
			} else {
				return null;
			}
			// Column names and types come from the layout ModCommon creates, not from the JSON.
			RowSetMetaData rsmd = (RowSetMetaData) rst.getMetaData();
			JSONArray rows;
			JSONObject srcJson = JSONObject.fromObject(json);

			if (srcJson.get("rows") == null) {
				return null;
			}

			rows = srcJson.getJSONArray("rows");
			if (!rows.isEmpty()) {
				for (int row = 0; row < rows.size(); row++) {
					JSONObject jsRow = rows.getJSONObject(row);
					rst.bkInsertRow();
					for (int col = 1; col <= rsmd.getColumnCount(); col++) {
						// JSON keys are looked up by the upper-cased column name.
						String col_name = rsmd.getColumnName(col).toUpperCase();
						if ((jsRow.get(col_name) != null)) {
							switch (rsmd.getColumnType(col)) {
							case java.sql.Types.TIMESTAMP:
							case java.sql.Types.DATE:
								String tmpDateValue = jsRow.getString(col_name);
								rst.bkUpdateObject(col_name, string2Date(tmpDateValue, rsmd.getColumnType(col)));
								break;
							case java.sql.Types.INTEGER:
								rst.bkUpdateInt(col_name, VariantConvertor.toInt(jsRow.get(col_name)));
								break;
							case java.sql.Types.DOUBLE:
							case java.sql.Types.FLOAT:
							case java.sql.Types.DECIMAL:
							case java.sql.Types.REAL:
							case java.sql.Types.NUMERIC:
								rst.bkUpdateDouble(col_name, VariantConvertor.toDouble(jsRow.get(col_name)));
								break;
							case java.sql.Types.NCHAR:
							case java.sql.Types.VARCHAR:
							default:
								rst.bkUpdateObject(col_name, jsRow.get(col_name));
								break;
							}
						}
					}

					// JsonString的_RowFlag是独立字段名称，不是该表的名称
					String strFlag = "" + jsRow.get("_RowFlag");// 将json对象转换成String
					// Flags are compared case-sensitively here. A blank flag or "update" turns the
					// row into an existing row, and "update" also marks it for update. "delete" or
					// "insert-delete" removes the row. Any other value leaves it as an inserted
					// row.
					if (StringUtil.isBlankOrNull(strFlag)) {
						rst.clearRowInsertFlag();
					} else if ("update".equals(strFlag)) {
						rst.clearRowInsertFlag();
						rst.setRowSetFlag("update");
					} else if ("delete".equals(strFlag) || "insert-delete".equals(strFlag)) {
						rst.bkDeleteRow();
					}
				}
			}
			return rst;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@SuppressWarnings("static-access")
	public BillDocument json2Doc(String json, MBillContext billContext) {
		// Parses the string and delegates to the JSONObject overload.
		JSONObject srcJson = JSONObject.fromObject(json);
		return json2Doc(srcJson, billContext);
	}

	/**
	 * 
	 * <p>
	 * Title: getMetaFieds
	 * </p>
	 * <p>
	 * Description: 处理字段名 - "_DISPLAY"字段
	 * </p>
	 * 
	 * @param fields
	 * @param tmpLinkedTable
	 * @return
	 */
	protected ArrayList getMetaFieds(JSONArray fields, BillMetaLinkedTable tmpLinkedTable) {
		// Keeps fields in their original order, skipping those with a blank name. A field whose
		// DisplayField is true is dropped only when its name ends in "_DISPLAY":
		// {"name":"CUST_DISPLAY","DisplayField":true} is dropped, while
		// {"name":"CUST","DisplayField":true} is kept. A field's position in the result becomes
		// its column index.
		ArrayList fileds = new ArrayList();
		JSONObject tmpField;
		String name;
		for (int i = 1; i <= fields.size(); i++) {
			tmpField = fields.getJSONObject(i - 1);
			// name字段表示由数据库载入，不是特别专用，所以不作检查
			name = tmpField.getString("name");
			if (!StringUtil.isBlankOrStrNull(name)) {

				// A missing, blank or false DisplayField keeps the field.
				if (!StringUtil.isBlankOrStrNull(tmpField.get("DisplayField")) && tmpField.getBoolean("DisplayField")) {
					// 含DisplayField的字段，不加入rsmd
					// 不过DisplayField属性有时与实际数据库不匹配，在此用字段名称来纠正
					// linkedkey_DISPLAY
					if (!tmpField.getString("name").endsWith("_DISPLAY")) {
						fileds.add(tmpField);
					}

				} else {
					fileds.add(tmpField);
				}

			}
		}
		return fileds;
	}

	/**
	 * 转换FileMetaData的JSON数据为JDBC MetaData
	 * 
	 * @param fieldJson
	 * @return
	 */
	@SuppressWarnings("static-access")
	protected RowSetMetaData json2MetaData(JSONObject fieldJson, BillMetaLinkedTable tmpLinkedTable) {
		// Maps type "int" to INTEGER, "float" to FLOAT and "string" to VARCHAR. Type "date" maps
		// to DATE when dateFormat is "Y-m-d" and to TIMESTAMP when it is "Y-m-d H:i:s". Scale is
		// set only for int and float, and only when it is positive. Other types and formats get no
		// type here.
		try {
			JSONObject tempJson = null;
			JSONArray fieldadd = fieldJson.getJSONArray("fields");
			// An empty field list returns null, which makes json2Rst return null as well.
			if (fieldadd.size() == 0) {
				return null;
			}
			// 处理字段名 - "_DISPLAY"字段
			ArrayList metaFieldInfoAry = this.getMetaFieds(fieldadd, tmpLinkedTable);

			RowSetMetaData meta = new RowSetMetaDataImpl();
			// The column count is the size after filtering, so dropped display fields take no
			// column.
			meta.setColumnCount(metaFieldInfoAry.size());
			// 设置列的数据类型
			for (int i = 1; i <= metaFieldInfoAry.size(); i++) {
				tempJson = (JSONObject) metaFieldInfoAry.get(i - 1);
				meta.setColumnName(i, tempJson.getString("name"));
				if (tempJson.getString("type").equals("int")) {
					meta.setColumnType(i, java.sql.Types.INTEGER);
					if (null != tempJson.get("scale") && tempJson.getInt("scale") > 0)
						meta.setScale(i, tempJson.getInt("scale"));
				} else if (tempJson.getString("type").equals("float")) {
					meta.setColumnType(i, java.sql.Types.FLOAT);
					if (null != tempJson.get("scale") && tempJson.getInt("scale") > 0)
						meta.setScale(i, tempJson.getInt("scale"));
				} else if (tempJson.getString("type").equals("string")) {
					meta.setColumnType(i, java.sql.Types.VARCHAR);
				} else if (tempJson.getString("type").equals("date")) {
					if (tempJson.getString("dateFormat").equals("Y-m-d")) {
						meta.setColumnType(i, java.sql.Types.DATE);
					} else if (tempJson.getString("dateFormat").equals("Y-m-d H:i:s")) {
						meta.setColumnType(i, java.sql.Types.TIMESTAMP);
					}
				}
			}
			return meta;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	@SuppressWarnings("static-access")
	protected RowSetMetaData json2MetaData(String json, BillMetaLinkedTable tmpLinkedTable) {
		JSONObject fieldJson = JSONObject.fromObject(json);
		return json2MetaData(fieldJson, tmpLinkedTable);
	}

	/**
	 * 调用原生方法普通转换的json转换rowset集合
	 * 
	 * @param json
	 * @param tmpLinkedTable
	 * @param tmpTableIndex
	 * @return
	 */
	@SuppressWarnings("static-access")
	public BKRowSet json2Rst(String json, BillMetaLinkedTable tmpLinkedTable, int tmpTableIndex) {
		// Parses the string and delegates to the JSONObject overload.
		JSONObject tmpjson = JSONObject.fromObject(json);
		return json2Rst(tmpjson, tmpLinkedTable, tmpTableIndex);
	}

	/**
	 * json解析成 rst 集合
	 * 
	 * @param srcJson
	 * @return
	 */
	@SuppressWarnings("static-access")
	protected BKRowSet json2Rst(JSONObject srcJson, BillMetaLinkedTable tmpLinkedTable, int tmpTableIndex) {
		// Rows with four or fewer keys are ignored. A blank flag or "update" (any case) inserts a
		// row carrying the primary key, then clears its insert flag so it counts as an existing
		// row. "delete" does the same and deletes the row after filling it. "insert-delete" and
		// "temp" rows produce nothing. Any other flag, such as "insert", keeps the row as a new
		// insert.
		try {
			BKRowSet rst = new BKRowSet();
			BillMetaField bmf = null;
			RowSetMetaData rsmd = null;
			JSONObject jsonMetaData = srcJson.getJSONObject("metaData");
			// When the metaData object is non-empty but yields no columns, the whole row set is
			// discarded by returning null.
			if (!jsonMetaData.isEmpty()) {
				rsmd = json2MetaData(jsonMetaData, tmpLinkedTable);
				if (rsmd == null) {
					return null;
				}
				rst.setMetaData(rsmd);
			}
			JSONArray rows = srcJson.getJSONArray("rows");
			if (!rows.isEmpty()) {
				for (int row = 0; row < rows.size(); row++) {
					try {
						JSONObject jsRow = rows.getJSONObject(row);
						// 只处理字段数大于4的行
						if (jsRow.size() > 4) {
							boolean bInsertDeleteRow = false;
							String strFlag = "" + jsRow.get("_RowFlag");
							if (!StringUtil.isBlankOrStrNull(strFlag) && !"update".equalsIgnoreCase(strFlag)) {
								if ("delete".equalsIgnoreCase(strFlag)) {
									// The primary key value is read from the JSON under the
									// upper-cased DB column name. When the table has no primary
									// field, the row keeps its insert flag and is not deleted
									// later.
									bmf = tmpLinkedTable.PropItems.Item(tmpTableIndex).GetPrimaryField();
									rst.bkInsertRow();
									if (bmf != null && bmf.DBColumnName != null) {
										rst.bkUpdateObject(bmf.DBColumnName, jsRow.get(bmf.DBColumnName.toUpperCase()));
										rst.clearRowInsertFlag();
										bInsertDeleteRow = true;
									}
								} else if ("insert-delete".equalsIgnoreCase(strFlag)) {
									// 新增后又删除的行不处理
								} else if ("temp".equalsIgnoreCase(strFlag)) {
									// 临时行跳过
									continue;
								} else {
									rst.bkInsertRow();
								}
							} else {
								bmf = tmpLinkedTable.PropItems.Item(tmpTableIndex).GetPrimaryField();
								rst.bkInsertRow();
								if (bmf != null && bmf.DBColumnName != null) {
									rst.bkUpdateObject(bmf.DBColumnName, jsRow.get(bmf.DBColumnName.toUpperCase()));
									rst.clearRowInsertFlag();
								}
							}

							if (!"insert-delete".equalsIgnoreCase(strFlag)) {
								for (int col = 1; col <= rsmd.getColumnCount(); col++) {
									String col_name = rsmd.getColumnName(col);
									Object obj = null;
									// Blank values are skipped, leaving that column unset.
									if (!StringUtil.isBlankOrStrNull(obj = jsRow.get(col_name))) {
										int colType = rsmd.getColumnType(col);
										switch (colType) {
										case java.sql.Types.TIMESTAMP:
										case java.sql.Types.DATE:
											String tmpDateValue = jsRow.getString(col_name);
											rst.bkUpdateObject(col_name, string2Date(tmpDateValue, rsmd.getColumnType(col)));
											break;
										case java.sql.Types.INTEGER:
											// A non-numeric value in a numeric column is logged
											// and skipped, and the rest of the row is still
											// loaded.
											if (!StringUtil.isNumeric(obj)) {
												String msg = "[" + col_name + "] 的数据类型错误, 值:" + obj + ", 配置类型:INTEGER";
												DebugUtil.error(msg);
											} else {
												rst.bkUpdateInt(col_name, VariantConvertor.toInt(obj));
											}
											break;
										case java.sql.Types.DOUBLE:
										case java.sql.Types.FLOAT:
										case java.sql.Types.DECIMAL:
										case java.sql.Types.REAL:
										case java.sql.Types.NUMERIC:
											if (!StringUtil.isNumeric(obj)) {
												String msg = "[" + col_name + "] 的数据类型错误, 值:" + obj + ", 配置类型:DECIMAL";
												DebugUtil.error(msg);
											} else {
												rst.bkUpdateDouble(col_name, VariantConvertor.toDouble(obj));
											}
											break;
										case java.sql.Types.NCHAR:
										case java.sql.Types.VARCHAR:
										default:
											rst.bkUpdateObject(col_name, obj);
											break;
										}// swith
									}// if
								}
							}

							// Deleting only after the columns are filled lets the deleted row keep
							// its values.
							if (bInsertDeleteRow) {
								rst.bkDeleteRow();
							}

						}
					} catch (Throwable e) {
						throw e;
					}
				}
			}

			// rowNo is zero-based, while bkAbsolute is one-based. With 5 rows, rowNo 2 moves to
			// position 3. An out-of-range rowNo leaves the cursor alone but is still recorded, and
			// -1 is recorded when rowNo is absent.
			int rowNo = -1;
			if (srcJson.get("rowNo") != null) {
				rowNo = srcJson.getInt("rowNo");
				if (rowNo >= 0 && rowNo < rst.bkSize()) {
					rst.bkAbsolute(rowNo + 1);
				}
			}

			// The list grows with empty maps until index currDocIndex exists; for index 2 on an
			// empty list, three maps are added. The map then records table index to rowNo.
			synchronized (this.BKMarkMAP) {
				while (this.BKMarkMAP.size() <= this.currDocIndex) {
					this.BKMarkMAP.add(new HashMap());
				}
				((HashMap) this.BKMarkMAP.get(this.currDocIndex)).put(tmpTableIndex, rowNo);
			}
			return rst;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * 在转换BillDocument成json时调用，json已经在getRst 里调用， 直接计算当前单击的 rowPtr
	 * 
	 * @return
	 */
	public ArrayList getUIBKMark() {
		// Returns the same list json2Rst writes into. Element i maps table index to selected row
		// for document i, and nothing in this code clears it between conversions.
		return this.BKMarkMAP;
	}

	/**
	 * 日期转换
	 * 
	 * @param date
	 * @param type 日期类型 91 是个date 93 是个timestamp
	 * @return
	 * @throws ParseException
	 */
	protected static Date string2Date(String date, int type) throws ParseException {
		// Every letter becomes a space, so a yyyy-MM-dd'T'HH:mm:ss'Z' value splits into date and
		// time parts. DATE parses only the first part. Any other type parses the whole text with
		// seconds when a time part exists, and otherwise parses it as a date at midnight.
		// Unparseable text throws ParseException.
		if (StringUtil.isBlankOrStrNull(date)) {
			return null;
		}
		date = date.replaceAll("[a-z[A-Z]]", " "); // 将timeZones用空格分隔开
		Date returnDate = null;
		String[] dateStrs = date.split(" ");
		if (type == java.sql.Types.DATE) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			returnDate = dateFormat.parse(dateStrs[0]);
		} else {
			if (dateStrs.length > 1) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				returnDate = dateFormat.parse(date);
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				returnDate = dateFormat.parse(date);
			}
		}
		return returnDate;
	}

	/**
	 * 不经声明地重新抛出异常（含受检异常）
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original Throwable, checked or not, is thrown without
		// being wrapped. The RuntimeException return type lets callers write "throw
		// sneakyThrow(e)"; the method never returns.
		throw (T) thrown;
	}

}
