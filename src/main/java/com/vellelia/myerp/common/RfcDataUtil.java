/*
 * Copies data between a bill document's row sets and MRfcData, MRfcBill and MRfcBills, where each
 * MRfcData is keyed by the table number as a string and each row maps field keys to string values.
 * The bill metadata translates field keys to database column names and back. Tables that have a
 * grid index count as detail tables: their old rows are deleted, then one row is inserted per
 * incoming row. Other tables write into their current row, inserting one only when the row set is
 * empty. A row set can also be dumped column by column and serialized to XML.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.rfc.MRfcBill;
import com.vellelia.myerp.billmeta.rfc.MRfcBills;
import com.vellelia.myerp.billmeta.rfc.MRfcData;
import com.vellelia.myerp.billmeta.rfc.MRfcRow;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class RfcDataUtil {
	/**
	 * Walks the bill's tables in key order, builds a row set from the metadata when the document
	 * has none for that number, and stores each filled row set back into the document.
	 */
	public static void setDocByRfcBill(BillDocument doc, MRfcBill rfcBill) throws Throwable {
		BillMetaLinkedTable metaTable = doc.getMetaTable();
		LinkedHashMap<String, MRfcData> datas = rfcBill.getDatas();
		Set<String> keys = datas.keySet();
		MRfcData rfcData;
		BKRowSet rst;
		String sKey;
		int nTableIndex = 0;
		boolean bDtl;
		for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
			sKey = iterator.next();
			rfcData = datas.get(sKey);
			// Keys must be table numbers; "2" selects document table 2.
			nTableIndex = VariantConvertor.toInt(sKey);
			rst = doc.getRst(nTableIndex);
			// 该dataTable是否明细表
			bDtl = isDtlRowSet(nTableIndex, metaTable);

			if (rst == null) {
				// 如果rowset为空，则用metaTable来构造该rowSet
				rst = metaTable.adoRst(nTableIndex);
			}
			// 如果是明细表，则需要清空原rs数据
			if (bDtl) {
				clearRowSetData(rst);
			}

			setRowSetByRfcData(rst, rfcData, metaTable, bDtl);
			doc.setRst(nTableIndex, rst);
		}
	}

	public static MRfcBill getRfcBillByDoc(BillDocument doc) throws Throwable {
		MRfcBill rfcBill = new MRfcBill();
		BillMetaLinkedTable metaTable = doc.getMetaTable();
		int nCount = metaTable.GetTableCount();
		MRfcData rfcData;
		// Tables run from 1 to the metadata's table count, so every table is exported; a null row
		// set yields an MRfcData with no rows.
		for (int i = 1; i <= nCount; i++) {
			rfcData = getRfcDataByRowSet(doc.getRst(i), i, metaTable);
			String filter = doc.getTableFilter(i);
			if (!StringUtil.isBlankOrNull(filter)) {
				rfcData.setTableFilter(filter);
			}
			rfcBill.addRfcData(rfcData);
		}

		// The filter of table 1, the master table, is also copied onto the bill itself.
		String filter = doc.getTableFilter(1);// 主表过滤条件
		if (!StringUtil.isBlankOrNull(filter)) {
			rfcBill.setFilter(doc.getTableFilter(1));
		}
		return rfcBill;
	}

	/**
	 * Turns each row into an MRfcRow keyed by metadata field key; a null cell becomes an empty
	 * string and columns with no field for this table are left out.
	 */
	public static MRfcData getRfcDataByRowSet(BKRowSet rst, int nTableIndex, BillMetaLinkedTable metaTable) throws Throwable {
		MRfcData rfcData = new MRfcData();
		String sKey = null;
		int i = 0;
		String sValue = null;
		String sColumnName = null;
		MRfcRow rfcRow = null;
		rfcData.setTableKey("" + nTableIndex);
		BillMetaField oField;
		if (rst != null) {
			for (rst.bkFirst(); !rst.bkIsAfterLast(); rst.bkNext()) {

				rfcRow = new MRfcRow();
				for (i = 1; i <= rst.getColumnCount(); i++) {
					sValue = VariantConvertor.toString(rst.bkGetObject(i), "");
					sColumnName = rst.getColumnName(i);
					oField = metaTable.MetaFields.GetFieldByDBColumn(sColumnName, nTableIndex);
					if (oField != null) {
						sKey = oField.getKey();
						rfcRow.setValue(sKey, sValue);
					}
				}
				rfcData.addRow(rfcRow);
			}
		}
		return rfcData;
	}
	
	public static void setRowSetByRfcData(BKRowSet rowSet, MRfcData rfcData, BillMetaLinkedTable metaTable, boolean bDtl) throws Throwable {

		String sFieldKey;
		String sDBColumn;
		String sValue;
		BillMetaFieldCollection metaFields = metaTable.MetaFields;
		Set<String> keys = null;
		// Positions on the first row, which is the row a non-detail table writes into.
		rowSet.bkFirst();

		for (MRfcRow row : rfcData.getRows()) {

			// Detail tables get one new row per incoming row; a non-detail table inserts only when
			// empty, so with existing rows every incoming row writes over the same current row and
			// the last value for each field wins.
			if (bDtl || (!bDtl && rowSet.bkSize() == 0)) {
				rowSet.bkInsertRow();
			}

			keys = row.getValues().keySet();
			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				sFieldKey = iterator.next();
				// Each field key is looked up in the metadata to find the column to update.
				sDBColumn = metaFields.Item(sFieldKey).DBColumnName;
				sValue = row.getValue(sFieldKey);
				rowSet.bkUpdateObject(sDBColumn, sValue);
			}
		}

	}

	/**
	 * The array is indexed by the table number as it is, unlike setRowSetsForDic, which subtracts
	 * one.
	 */
	public static void setRowSetsByRfcDatas(BKRowSet[] rsts, LinkedHashMap<String, MRfcData> datas, BillMetaLinkedTable metaTable) throws Throwable {

		Set<String> keys = datas.keySet();
		MRfcData rfcData;
		String sKey;
		int nTableIndex = 0;
		boolean bDtl;
		for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
			sKey = iterator.next();
			rfcData = datas.get(sKey);
			nTableIndex = VariantConvertor.toInt(sKey);
			bDtl = isDtlRowSet(nTableIndex, metaTable);
			// 如果是明细表，则需要清空原rs数据
			if (bDtl) {
				clearRowSetData(rsts[nTableIndex]);
			}
			setRowSetByRfcData(rsts[nTableIndex], rfcData, metaTable, bDtl);
		}
	}

	/**
	 * Same as setRowSetsByRfcDatas, but row sets come from the holder's array at table number
	 * minus one, so table 1 is element 0.
	 */
	public static void setRowSetsForDic(RefParameter<BKRowSet[]> rsts, LinkedHashMap<String, MRfcData> datas, BillMetaLinkedTable metaTable) throws Throwable {

		Set<String> keys = datas.keySet();
		MRfcData rfcData;
		String sKey;
		int nTableIndex = 0;
		boolean bDtl;
		for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
			sKey = iterator.next();
			rfcData = datas.get(sKey);
			nTableIndex = VariantConvertor.toInt(sKey);
			bDtl = isDtlRowSet(nTableIndex, metaTable);
			// 如果是明细表，则需要清空原rs数据
			if (bDtl) {
				clearRowSetData(rsts.refValue[nTableIndex - 1]);
			}
			setRowSetByRfcData(rsts.refValue[nTableIndex - 1], rfcData, metaTable, bDtl);
		}
	}

	// 把rowset对应table中明细表的行数据都清空掉
	private static void clearRowSetData(BKRowSet rst) throws Throwable {
		// Starts at the first row and deletes each row before moving on, until the cursor is past
		// the last row.
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			rst.bkDeleteRow();
			rst.bkNext();
		}
	}

	/**
	 * A table is a detail table when the metadata maps it to a grid, so its grid index is not -1.
	 */
	private static boolean isDtlRowSet(int nTableIndex, BillMetaLinkedTable metaTable) {

		int nGridIndex = metaTable.GetGridIndexByTableIndex(nTableIndex);
		return nGridIndex != -1;
	}

	/**
	 * Unlike the metadata overload, rows are keyed by raw column name and no table key is set.
	 */
	public static MRfcData getRfcDataByRowSet(BKRowSet rst) throws Throwable {
		MRfcData rfcData = null;
		int i = 0;
		String sValue = null;
		String sColumnName = null;
		MRfcRow rfcRow = null;
		rfcData = new MRfcData();
		if (rst != null) {
			for (rst.bkFirst(); !rst.bkIsAfterLast(); rst.bkNext()) {
				rfcRow = new MRfcRow();
				for (i = 1; i <= rst.getColumnCount(); i++) {
					sValue = VariantConvertor.toString(rst.bkGetObject(i), "");
					sColumnName = rst.getColumnName(i);
					rfcRow.setValue(sColumnName, sValue);
				}
				rfcData.addRow(rfcRow);
			}
		}

		return rfcData;
	}

	/**
	 * Wraps the row set's data as the only table of one bill inside an MRfcBills and returns its
	 * XML; any failure prints the stack trace and returns an empty string.
	 */
	public static String rfcDataToXML(BKRowSet rst) {
		MRfcData rfcData = null;
		MRfcBill rfcBill = null;
		MRfcBills bills = null;
		try {
			rfcData = getRfcDataByRowSet(rst);
			rfcBill = new MRfcBill();
			rfcBill.addRfcData(rfcData);
			bills = new MRfcBills();
			bills.addBill(rfcBill);
			return bills.toXml();
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
	}
}
