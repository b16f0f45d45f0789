package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IBillDocument;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.RowSet2XML;
import com.vellelia.myerp.om.BillOmLib.CSort;
import com.vellelia.myerp.om.BillOmLib.CSubTotals;

import java.io.Externalizable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class BillDocument extends XMLPropertyBagObject implements Externalizable, IBillDocument {

	private static final RowSet2XML convertor;
	private int m_lTableIndex = 0;
	private BillMetaLinkedTable metaTable;
	/** 参数字典 */
	public ParaCollection							paraDictionary		= new ParaCollection();
	/** 表头字段值 */
	private ParaCollection headValue;
	private int m_gridIndex = 0;
	private boolean m_IsSingleBill = true;

	public void SetFieldValueByObject(BillMetaField oFld, Object Value) throws Throwable {

		if ((oFld == null) || (oFld.FieldType == EBillFieldType.ebftMtlExProp)) {
			return;
		}

		BKRowSet rstNeedData = null;
		int fldDBLocation = oFld.getDBLocation();
		if (fldDBLocation == -1) {
			return;
		}
		int gridIndex = oFld.GridIndex;
		if (gridIndex >= 0) {
			BillMetaUIGrid uiGrid = getMetaTable().getUIGrid(gridIndex);
			// An expanded grid with a loaded expand table handles the write itself. Otherwise the
			// normal path below is taken.
			if (uiGrid.isExpand()) {
				if (getRst(uiGrid.ExpandTblIndex) == null) {
				} else {
					this.setFieldValueInExpandedGrid(oFld, Value);
					return;
				}
			}
		}
		if (fldDBLocation != 0) {
			rstNeedData = getRst(fldDBLocation);
		}

		BillMetaField oDBFld = oFld;
		if (metaTable.IsSingleTable(oDBFld.getDBLocation())) {
			if (rstNeedData != null) {
				// A single-row table gets its row and defaults created on first write. The value
				// always lands in row 1.
				if (rstNeedData.bkSize() == 0) {
					rstNeedData.bkInsertRow();
					pSetDefaultValue(rstNeedData, oDBFld.getDBLocation());
				}
				Value = this.dealMultiDictValue(oFld, Value);
				rstNeedData.bkAbsolute(1);
				this.setRSTValue(rstNeedData, oDBFld.DBColumnName, Value, oDBFld.DecScale, oDBFld.FieldType);
			}
		} else {
			if (oDBFld.getDBLocation() != 0) {
				if (gridIndex == -1) {
					boolean bSameHeadValue = false;

					if (m_IsSingleBill == true 
						&& oFld.getUILocation() != EBillFieldLocation.ebflNone
						&& this.headValue.exists(oFld.Key)) {
						bSameHeadValue = headValue.get(oFld.Key).equals(Value);
					}

					DebugUtil.asert(rstNeedData == null);
					// A header-level field stored in a detail table is written to every detail
					// record. The loop steps over the extra span rows so only the first row of
					// each record is set. The cursor is put back afterwards.
					if (rstNeedData != null && rstNeedData.bkSize() != 0) {
						BKBookmark oldBkmk = rstNeedData.getBookMark();
						rstNeedData.bkBeforeFirst();

						int detailSpanCount = metaTable.GetDetailSpanCount(oFld.getDBLocation());// 每条明细占用的行数
						while (rstNeedData.bkNext()) {
							this.pSetDtlValue(oDBFld, rstNeedData, Value);
							for (int i = 1; i < detailSpanCount; i++) {
								if (rstNeedData.bkIsAfterLast() == false) {
									rstNeedData.bkNext();
								}
							}
						}
						rstNeedData.setBookMark(oldBkmk);
					}
					// The header copy holds the string form. A null Value leaves the key absent
					// rather than storing null.
					if (m_IsSingleBill == true) {
						// 设置表头值
						if (this.headValue.exists(oFld.Key)) {
							this.headValue.remove(oFld.Key);
						}
						if (Value != null) {
							this.headValue.put(oFld.Key, this.getStringValue(Value, oFld.FieldType));
						}
					}
				} else {
					/* 表体字段 */
					pSetDtlValue(oDBFld, rstNeedData, Value);
				}
			} else {
				if (oFld.getDBLocation() == 0) {
					/* 表头字段 */
					if (this.headValue.exists(oFld.Key)) {
						this.headValue.remove(oFld.Key);
					}
					if (Value != null) {
						if (oFld.Expand == false) {
							this.headValue.put(oFld.Key, this.getStringValue(Value, oFld.FieldType));
						}
					}
				}
			}
		}

	}

	private void setRSTValue(BKRowSet rst, String field, Object vValue, int lDecScale, EBillFieldType fieldType)
			throws Throwable {
		ResultSetMetaData rstMeta = rst.getMetaData();
		int lColumnIndex = rst.findColumn(field);
		int scale = lDecScale;
		// Decimal fields use the field's own DecScale. Other types take the scale from the column
		// metadata.
		if (fieldType != EBillFieldType.ebftDecimal) {
			scale = rstMeta.getScale(lColumnIndex);
		}
		int precision = rstMeta.getPrecision(lColumnIndex);

		try {
			Object o = convertData(vValue, fieldType, scale, precision);
			rst.bkUpdateObject(lColumnIndex, o);
		} catch (Throwable e) {
			DebugUtil.error("数据字段[" + field + "]赋值", e);
			// Rethrown unchecked with the field name, so the caller can see which column failed.
			throw new RuntimeException("数据字段[" + field + "]赋值时发生异常：\n" + e.getCause());
		}

	}

	private Object convertData(Object value, EBillFieldType fieldType, int scale, int precision) throws Throwable {
		Object o;
		int type = UtilSQL.FieldType2SqlType(fieldType);
		switch (type) {
		case Types.DECIMAL:
			o = VarUtil.toBigDecimal(value);
			break;
		case Types.INTEGER:
			o = VarUtil.toInt(value);
			break;
		case Types.TIMESTAMP:
			o = VarUtil.toTimestamp(value);
			break;
		case Types.VARCHAR:
			o = getStringValue(value, fieldType);
			break;
		case Types.DATE:
			String s = getStringValue(value, fieldType);
			o = convertor.value2Object(s, UtilSQL.FieldType2SqlType(fieldType), scale, precision);
			break;
		default:
			o = getDefaultConvertValue(value, fieldType, scale, precision);
		}
		return o;
	}

	private Object getDefaultConvertValue(Object value, EBillFieldType fieldType, int scale, int precision) throws Throwable {
		Object o = null;
		String sValue = getStringValue(value, fieldType);
		if(sValue != null){
			o = convertor.value2Object(sValue, UtilSQL.FieldType2SqlType(fieldType), scale, precision);
		/**默认值*/
		}else if(fieldType == EBillFieldType.ebftDate  || fieldType == EBillFieldType.ebftTimeStamp){
			// Empty date and timestamp values become the literal string "null", not a Java null.
			o = "null";
		}
		return o;
	}


	private String getStringValue(Object vValue, EBillFieldType fieldType) {
		String sValue = null;
		// Check order matters. Arrays are joined first, e.g. {1,2} gives "1,2". Dates are
		// formatted as date-only for ebftDate and as date and time otherwise.
		if (vValue instanceof Object[]) {
			return StringUtil.toString((Object[]) vValue, ",");
		}		
		if (vValue instanceof Integer) {
			return ((Integer) vValue).toString();
		}
		if (vValue instanceof java.sql.Timestamp || vValue instanceof java.util.Date) {
			if (fieldType == EBillFieldType.ebftDate) {
				return DateUtil.format(vValue, "yyyy-MM-dd");
			} else {
				return DateUtil.format(vValue, "yyyy-MM-dd HH:mm:ss");
			}
		}
		// Int and row-number fields are normalised through toInt, so "007" becomes "7".
		if (!StringUtil.isBlankOrNull(vValue) && (fieldType == EBillFieldType.ebftInt || fieldType == EBillFieldType.ebftRowNo)) {
			Integer i = VarUtil.toInt(vValue);
			return i.toString();
		}
		return vValue == null ? sValue : String.valueOf(vValue);
	}

	/**
	 * 获取明细行对应的BillID列表，小计行占位
	 * 
	 * @throws Throwable
	 */
	public Vector<Integer> getBillID4View(CSort sort) throws Throwable {
		Vector<Integer> ret = new Vector<Integer>();
		BKRowSet rstData2 = getRst(2);

		if (rstData2 == null || rstData2.bkSize() == 0) {
			return ret;
		}

		String rstStatus = rstData2.getRowSetStatus();
		sort.SetRstSort(this.getEnv(), rstData2, GetLoadSortSQL(m_lTableIndex));
		int count = 0;
		int lRow = 0;
		BKRowSet rstSD = getSubRst(0);
		if (rstSD != null) {
			rstSD.bkFirst();
			// One slot per detail record plus one per subtotal row. For example, 10 rows with span
			// 2 and 3 subtotals give 8 slots. Subtotal slots stay null.
			count = rstData2.bkSize() / metaTable.GetDetailSpanCount(2) + rstSD.bkSize();
		} else
			count = rstData2.bkSize() / metaTable.GetDetailSpanCount(2);

		ret = new Vector<Integer>();
		ret.setSize(count);
		rstData2.bkBeforeFirst();
		int lSub = 0;
		while (rstData2.bkNext()) {
			if (rstSD != null) {
				// Each subtotal on the current row shifts the following BillIDs one slot further.
				while (lRow == rstSD.bkGetInt("row")) {
					lSub++;
					rstSD.bkNext();
					if (!rstSD.bkIsAfterLast())
						continue;
					else
						break;
				}
			}

			if (lRow + lSub >= ret.size()) {
				ret.add(rstData2.bkGetInt("BillID"));
			} else {
				ret.set(lRow + lSub, rstData2.bkGetInt("BillID"));
			}
			lRow++;

			// Skips the second row of a two-row record so each record is counted once.
			if (metaTable.GetDetailSpanCount() == 2)
				rstData2.bkNext();
		}
		// Sorting changed the row set state, so it is restored for callers.
		rstData2.setRowSetStatus(rstStatus);
		return ret;
	}

	public Vector<BKBookmark> getAllBkmk(int gridIndex, boolean bIncludeSubtotal, boolean bIncludeFixRow) throws Throwable {
		return getAllBkmk(gridIndex, bIncludeSubtotal, bIncludeFixRow, null, null, null);
	}

	public Vector<BKBookmark> getAllBkmkByTableIndex(int nTableIndex, boolean bIncludeSubtotal, boolean bIncludeFixRow) throws Throwable {
		return getAllBkmkByTableIndex(nTableIndex, bIncludeSubtotal, bIncludeFixRow, null, null, null);
	}

	public Vector<BKBookmark> getAllBkmkByTableIndex(int tableIndex, boolean bIncludeSubtotal, boolean bIncludeFixRow, String filter, CSubTotals subTotals, CSort sort)
			throws Throwable {
		// Uses the grid index last stored by getAllBkmk, not one derived from tableIndex.
		int gridIndex = m_gridIndex;
		Vector<BKBookmark> ret = new Vector<BKBookmark>();
		BillMetaUIGrid uiGrid = metaTable.MetaGrids.Item(gridIndex);

		if ((tableIndex <= 0) || (uiGrid != null && uiGrid.isFixRowHasBookmark())) {
			// 0表不能作为表格
		} else {
			BKRowSet rstNeedData = this.getRst(tableIndex);

			if (rstNeedData != null) {
				String rstStatus = rstNeedData.getRowSetStatus();
				if (metaTable.GetGridCount() > 0 && gridIndex >= 0) {
					String gridFilter = null;
					EBillTransDirection direction = uiGrid.DtlDirection;
					// Filtering by Direction applies only when the grid is limited to a direction
					// and the table has that column.
					if (direction != EBillTransDirection.ebtdAll) {// 存在Direction栏位时按方向过滤
						if (rstNeedData.existColumn("Direction")) {
							gridFilter = "Direction=" + direction.get();
						}
					}
					gridFilter = UtilSQL.joinFilter(gridFilter, filter);
					rstNeedData.setFilter(gridFilter);
				}

				if (sort != null) {
					sort.SetRstSort(this.getEnv(), rstNeedData, GetLoadSortSQL(tableIndex));
				}

				rstNeedData.bkFirst();
				int lDetailSpanCount = metaTable.GetDetailSpanCount(tableIndex);// 每条明细占用的行数
				int count = rstNeedData.bkSize() / lDetailSpanCount;
				if (count > 0) {
					ret = new Vector<BKBookmark>();
					// Takes one bookmark per detail record and advances past all of that record's
					// span rows.
					while (!rstNeedData.bkIsAfterLast()) {
						BKBookmark pBookmark = rstNeedData.getBookMark();
						ret.add(pBookmark);
						for (int l = 0; l < lDetailSpanCount; l++) {
							rstNeedData.bkNext();
						}
					}
				}

				boolean bIsSubTotal_paraDic = true;
				// A paraDictionary entry "IsSubTotal" with any value other than "true" turns
				// subtotals off for this document.
				if (this.paraDictionary.exists("IsSubTotal")) {
					bIsSubTotal_paraDic = Boolean.parseBoolean(this.paraDictionary.get("IsSubTotal"));
				}
				if (bIncludeSubtotal && bIsSubTotal_paraDic) {
					BillDocSubTotalCalculate oSubTotalCal = new BillDocSubTotalCalculate(this);
					oSubTotalCal.countSubTotal(rstNeedData, subTotals, sort, gridIndex);
				}

				if (rstNeedData.bkSize() > 0 && bIncludeSubtotal && bIsSubTotal_paraDic) {
					BKRowSet rstSD = getSubRst(gridIndex);
					if (rstSD != null && rstSD.bkSize() > 0) {
						// 有小计
						ret = pGetSubbedBkmk(ret, gridIndex);
					}
				}
				rstNeedData.setRowSetStatus(rstStatus);
			}
		}

		// 返回固定行的书签
		if (bIncludeFixRow) {
			// When fixed rows carry bookmarks, every row of the table is appended unfiltered.
			if (uiGrid.isFixRowHasBookmark()) {// 固定行有书签时，直接取表中所有行
				BKRowSet rst = getRst(tableIndex);
				String rstStatus = rst.getRowSetStatus();
				rst.bkBeforeFirst();
				while (rst.bkNext()) {
					ret.add(rst.getBookMark());
				}
				rst.setRowSetStatus(rstStatus);
			} else {
				ret = processFixRowBkmk(((BillMetaUIGrid) getMetaTable().MetaGrids.Item(gridIndex)).rows, ret);
			}
		}
		return ret;
	}

	/**
	 * gridIndex 表格索引，为-1时取当前表
	 * bIncludeSubtotal 是否包括小计
	 * bIncludeFixRow 是否包括固定行
	 * 
	 * @throws Throwable
	 */
	public Vector<BKBookmark> getAllBkmk(int gridIndex, boolean bIncludeSubtotal, boolean bIncludeFixRow, String filter, CSubTotals subTotals, CSort sort)
			throws Throwable {

		int tableIndex = -1;
		m_gridIndex = gridIndex;
		if (gridIndex == -1) {
			tableIndex = this.getTableIndex();
		} else {
			tableIndex = metaTable.GetTableIndexByGridIndex(gridIndex);
		}
		return this.getAllBkmkByTableIndex(tableIndex, bIncludeSubtotal, bIncludeFixRow, filter, subTotals, sort);

	}

	/**
	 * Fixed rows with a non-negative row index go at the front, in order. Negative ones go after
	 * the entries that existed on entry. For example, 5 bookmarks and fixed rows (0, -1) put one
	 * at index 0 and the other at 5+1=6.
	 */
	public Vector<BKBookmark> processFixRowBkmk(BillMetaUIGridRows rows, Vector<BKBookmark> ret) {
		int retCount = 0;
		if (ret == null) {
			retCount = 0;
		} else {
			retCount = ret.size();
		}
		int fixRowIndex = 0;
		for (BillMetaUIGridRow row : rows.values()) {
			if (row.isFixedRow()) {
				BillMetaUIGridFixRow fixRow = (BillMetaUIGridFixRow) row;
				int arrayIndex = fixRowIndex;
				if (fixRow.getRowIndex() < 0) {
					arrayIndex = retCount + fixRowIndex;
				}
				// A slot holding a bookmark whose getI() is 0, and which is not already a fixed
				// row, is reused instead of shifting the list.
				if (ret.size() > arrayIndex && (ret.get(arrayIndex).getI() == 0) && !ret.get(arrayIndex).isFixRow()) {
					ret.set(arrayIndex, BKBookmark.FIXROW_BOOKMARK);
				} else {
					ret.insertElementAt(BKBookmark.FIXROW_BOOKMARK, arrayIndex);
				}
				fixRowIndex++;
			}
		}
		return ret;
	}

	/**
	 * Merges subtotal bookmarks into the detail list. A subtotal whose "row" equals detail index l
	 * goes just before detail l. For example, 3 details with subtotals on rows 1 and 3 give [d0,
	 * s, d1, d2, s].
	 */
	private Vector<BKBookmark> pGetSubbedBkmk(Vector<BKBookmark> ret, Integer gridIndex) throws Throwable {
		BKRowSet rstSD = getSubRst(gridIndex);
		Boolean bGroupUp = false;
		// Only the last subtotal definition decides GroupUp.
		for (BillMetaSubtotal oSubTotal : this.getMetaTable().MetaGrids.Item(gridIndex.intValue()).getSubTotals().values()) {
			bGroupUp = oSubTotal.GroupUp;
		}
		// 小计上置时重新排序
		if (bGroupUp) {
			rstSD.bkSort("row,level");// 先按行排序,再按照level排序
		}

		Vector<BKBookmark> newRet = new Vector<BKBookmark>();// 含有小计的书签列表

		newRet.setSize(rstSD.bkSize() + ret.size());

		rstSD.bkFirst();
		int lRow = (Integer) rstSD.bkGetObject("row");
		int lSubCount = 0;
		int l = 0;
		for (l = 0; l < ret.size(); l++) {
			if (lRow == l) {
				newRet.set(l + lSubCount, rstSD.getBookMark().getSubTotalBookmark());

				rstSD.bkNext();
				if (!rstSD.bkIsAfterLast()) {
					lRow = (Integer) rstSD.bkGetObject("row");
					lSubCount++;
					// Revisits the same detail index, so several subtotals on one row all go
					// before it.
					l--;
				} else {
					lRow = -1;
					lSubCount++;
					l--;
				}
			} else {
				newRet.set(l + lSubCount, ret.get(l));
			}
		}
		// Subtotals whose row is past the last detail are appended at the end.
		while (!rstSD.bkIsAfterLast()) {
			newRet.set(l + lSubCount, rstSD.getBookMark().getSubTotalBookmark());
			lSubCount++;
			rstSD.bkNext();
		}
		return newRet;
	}

	public BKBookmark getBookMarkByFilter(int nTableIndex, String sFilter) throws SQLException {
		BKBookmark bkmk = null;
		BKRowSet rstNeedData = this.getRst(nTableIndex);
		if (rstNeedData.bkSize() == 0)
			return null;
		BKBookmark oldBkmk = rstNeedData.getBookMark();
		String vOldFilter = rstNeedData.getStrFilter();
		try {
			rstNeedData.setFilter(sFilter);
			if (rstNeedData.bkSize() != 0)
				bkmk = rstNeedData.getBookMark();
		} finally {
			rstNeedData.setFilter(vOldFilter);
			rstNeedData.setBookMark(oldBkmk);
		}
		return bkmk;
	}

	/**
	 * Returns null when nothing matches. With bRemove set, each matched row is deleted as it is
	 * collected.
	 */
	public BKBookmark[] getBookMarkSetByFilter(BKRowSet rst, String sFilter, boolean bRemove) throws SQLException {
		BKBookmark[] vBkmk = null;
		String sOldFilter = rst.getStrFilter();
		try {
			rst.setFilter(sFilter);
			int size = rst.bkSize();
			if (size > 0) {
				vBkmk = new BKBookmark[size];
				int index = 0;
				while (!rst.bkIsAfterLast()) {
					vBkmk[index++] = rst.getBookMark();
					if (bRemove) {
						rst.bkDeleteRow();
					}
					rst.bkNext();
				}
			}
			rst.bkUpdateBatch();
		} finally {
			rst.setFilter(sOldFilter);
		}
		return vBkmk;
	}

	public Object getMaxValue(String sFldKey) throws Throwable {
		BillMetaField oFld = metaTable.MetaFields.Item(sFldKey);

		BKRowSet rst = getRst(oFld.getDBLocation());

		// This sentinel stands in for "no value yet". A result still equal to it, or an empty
		// table, gives 0. A table with no rowset gives null, and null cells are skipped.
		Object maxValue = -999999999;
		if (rst == null) {
			return null;
		}
		if (rst.bkSize() == 0) {
			return 0; // 返回默认值
		}
		boolean bLast = false;
		BKBookmark bookMark = null;
		if (rst.bkIsAfterLast()) {
			bLast = true;
		} else {
			bookMark = rst.getBookMark();
		}
		rst.bkFirst();
		Object vRet = null;
		while (!rst.bkIsAfterLast()) {
			vRet = rst.bkGetObject(oFld.DBColumnName);
			if (vRet != null) {
				if (CommonUtils.compare(vRet, maxValue) > 0) {
					maxValue = vRet;
				}
			}
			rst.bkNext();
		}
		// The cursor is restored only if it was on a row; a cursor after the last row stays after
		// the last row.
		if (!bLast) {
			rst.setBookMark(bookMark);
		}
		if (CommonUtils.compare(Integer.valueOf(-999999999), maxValue) == 0) {
			maxValue = 0;
		}
		return maxValue;
	}

	public BKBookmark addNewDtl(Integer lGridIndex) throws Throwable {
		int tableIndex;
		// A null or -1 grid index adds to the current table and skips setting Direction.
		if (lGridIndex != null && lGridIndex.intValue() != -1) {
			if (metaTable.BeExpanded) {
				tableIndex = metaTable.GetTableIndexByGridIndex(lGridIndex);
			} else {
				tableIndex = metaTable.getUIGrid(lGridIndex).TableIndex;
			}
			setTableIndex(tableIndex);
		} else {
			lGridIndex = -1;
			tableIndex = getTableIndex();
		}

		insertRow(tableIndex);
		BKRowSet rstNeedData = this.getRst(tableIndex);

		/** 为新行设置明细方向 */
		if (lGridIndex.intValue() != -1) {
			BillMetaUIGrid oUIGrid = metaTable.getUIGrid(lGridIndex);
			if (oUIGrid.DtlDirection != EBillTransDirection.ebtdAll && metaTable.getTablePropItemEx(tableIndex).hasDirectionFld()) {
				rstNeedData.bkUpdateObject("Direction",
						Integer.valueOf(metaTable.getUIGrid(m_gridIndex).DtlDirection.get()));
			}
		}

		// 将表头中关联到表体的字段值带入新行
		for (BillMetaField oFld : this.metaTable.MetaFields.values()) {
			if (oFld.GridIndex == -1 && oFld.getDBLocation() == this.getTableIndex()) {// 找表头的关联到表体的字段
				if (headValue.exists(oFld.Key)) {// 表头没有此值的不算
					// BillDtlID, Direction and BillID are never copied from the header, matched
					// case-insensitively by column name and also by field type.
					if (",BillDtlID,Direction,BillID,".toUpperCase()
							.indexOf(("," + oFld.DBColumnName + ",").toUpperCase()) < 0) {// 不在这三个字段中的
						if (oFld.FieldType != EBillFieldType.ebftBillDtlID && oFld.FieldType != EBillFieldType.ebftBillID) {
							pSetDtlValue(oFld, rstNeedData, this.headValue.get(oFld.Key));
						}
					}
				}
			}
		}

		// Null when the table has no rowset; otherwise the bookmark of the new row.
		if (rstNeedData != null) {
			return rstNeedData.getBookMark();
		} else {
			return null;
		}
	}

}
