/*
 * Fetches rows from a dimension data table, matching on the key columns that DimensionDataLoader
 * reports for that table. loadDetailData runs one select per detail row, matching every key
 * column, and merges the results into one row set. loadBranchData runs one sum per branch row over
 * only its non-empty key values and writes the total back into that row. A dictionary value that
 * DimensionDataLoader marks as a summary item is replaced by an IN list of descendant IDs, which
 * getSumDictIDs gathers recursively.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.expand.DimensionDataLoader;

public class MDimensionData {

	/**
	 * 合并多个明细节点的数据(前提: 多个明细节点的字段要一致)
	 * 
	 * @param strDataTableKey 明细数据表标识
	 * @param rstDetail       明细数据
	 * @return 合并数据
	 * @throws Throwable
	 */
	static public BKRowSet loadDetailData(MBillContext oContext, String strDataTableKey, BKRowSet rstDetail)
			throws Throwable {
		
		// keys and isStringTypeKeys are parallel arrays: entry i of the second says whether key i
		// is quoted as a string or written as an int.
		DimensionDataLoader dimension = new DimensionDataLoader(strDataTableKey, oContext.getEnv());
		String[] keys = dimension.getKeys();
		boolean[] isStringTypeKeys = dimension.isStringTypeKeys();
		StringBuilder s;
		// Stays null when rstDetail has no rows, so the method then returns null.
		BKRowSet rstAll = null;
		int iKeyCount = keys.length;
		String key;

		// The cursor is moved before the first row so that every row is read, wherever the caller
		// left it.
		rstDetail.bkBeforeFirst();
		while(rstDetail.bkNext()) {
			s = new StringBuilder("select * from ").append(strDataTableKey).append(" where ");
			boolean firstKey = true;
			for(int i = 0; i < iKeyCount; i++) {
				if(firstKey) firstKey = false; else s.append(" and ");
				key = keys[i];
				s.append(key).append("=");
				// Example: an int key item holding 5 and a string key dept holding A give where
				// dept=<A as formatted by SQLFormatStringValue> and item=5.
				if(isStringTypeKeys[i])
					s.append(oContext.getDBM().SQLFormatStringValue(rstDetail.bkGetString(key)));
				else
					s.append(rstDetail.bkGetInt(key));
			}
			BKRowSet rstSingle = oContext.executeSQL(s.toString());
			// combineDetailRst receives null on the first pass and the merged set so far on later
			// passes, so all detail rows must share the same fields.
			rstAll = DimensionDataLoader.combineDetailRst(rstAll, rstSingle);
		}
		return rstAll;
	}

	/**
	 * 树型节点取数
	 * 
	 * @param oContext        上下文
	 * @param strDataTableKey 明细数据表标识
	 * @param rstBranch       树型节点数据
	 * @return 树型节点取数
	 * @throws Throwable
	 */
	static public BKRowSet loadBranchData(MBillContext oContext, String strDataTableKey, BKRowSet rstBranch)
			throws Throwable {
		
		BillDocument oBillDoc = oContext.getBillDoc();
		DimensionDataLoader dimension = new DimensionDataLoader(strDataTableKey, oContext.getEnv());
		String[] keys = dimension.getKeys();
		boolean[] isStringTypeKeys = dimension.isStringTypeKeys();
		StringBuilder s;
		int iKeyCount = keys.length;
		String key;
		Object value;
		rstBranch.bkBeforeFirst();
		while(rstBranch.bkNext()) {
			s = new StringBuilder("select sum(dataValue) from ").append(strDataTableKey);
			boolean firstKey = true;
			for(int i = 0; i < iKeyCount; i++) {
				key = keys[i];
				value = rstBranch.bkGetObject(key);
				// An empty dimension value adds no condition, so a branch row whose keys are all
				// empty sums the whole table with no where clause.
				if(DimensionDataLoader.isEmptyDimensionValue(value))
					continue;
				if(firstKey) {
					s = s.append(" where ");
					firstKey = false;
				} else
					s.append(" and ");
				if(DimensionDataLoader.isSumDictValue(oBillDoc, strDataTableKey, key, value)) {
					//是字典型, 需转成ID
					String sItemKey = DimensionDataLoader.getItemKey4Demision(oContext.getEnv(), strDataTableKey, key);
					// The GetDBRights result is used as a SQL condition, which getSumDictIDs ANDs
					// onto each of its dictionary queries.
					String sDBRights = VariantConvertor.toString(oContext.evaluate("GetDBRights("+sItemKey+")", ""));
					String sDictTableName = DimensionDataLoader.genTableName(oBillDoc, strDataTableKey, key);
					String sID = getSumDictIDs(oContext, sDBRights, sDictTableName, VariantConvertor.toInt(value));
					if(StringUtil.isBlankOrNull(sID)) throw new BKError("字典="+sItemKey+" ID="+value+" 错误, 汇总取数字典项需有非汇总取数项");
					s.append(key).append(" in (");
					s.append(sID);
					s.append(")");
				} else {
					s.append(key).append("=");
					if(isStringTypeKeys[i])
						s.append(oContext.getDBM().SQLFormatStringValue(value.toString()));
					else
						s.append(value);
				}
			}
			BKRowSet rstSingle = oContext.executeSQL(s.toString());
			// The single sum column replaces dataValue in the current branch row, so rstBranch is
			// changed in place and returned as the result.
			rstBranch.bkUpdateObject("dataValue", rstSingle.bkGetObject(1));
		}
		return rstBranch;
	}
	
	/**
	 * 获取所有的非汇总ID
	 * 
	 * @param oContext       上下文
	 * @param sDBRights      GetDBRights(key) 的值
	 * @param sDictTableName 字典表名
	 * @param nID            汇总字典项ID
	 * @return 所有的非汇总ID
	 * @throws Throwable
	 */
	static private String getSumDictIDs(MBillContext oContext, String sDBRights, String sDictTableName, int nID)
			throws Throwable {
		// Returns a comma-separated ID list, empty when the table name is blank or no child rows
		// match.
		String sID = "";
		if(StringUtil.isBlankOrNull(sDictTableName)) return sID;
		String sql = "select id from " + sDictTableName + " where parentid=" + nID + " and status in (0,1) ";
		String sWhereClause;
		BKRowSet rst;
		// Children whose AggregateType is not 1 are listed as they are; children with
		// AggregateType 1 are expanded recursively below, so only the first kind reaches the list.
		sWhereClause = " and AggregateType <> 1";
		rst = oContext.executeSQL(sql + sWhereClause + " and " + sDBRights);
		if(rst != null && rst.bkSize() > 0) {
			rst.bkBeforeFirst();
			while (rst.bkNext()) {
				sID += "," + rst.bkGetInt("id");
			}
		}
		sWhereClause = " and AggregateType = 1";
		rst = oContext.executeSQL(sql + sWhereClause + " and " + sDBRights);
		if(rst != null && rst.bkSize() > 0) {
			rst.bkBeforeFirst();
			while (rst.bkNext()) {
				// Example: parent 10 with a plain child 11 and a child 12 of AggregateType 1,
				// which has plain children 13 and 14, yields 11,13,14.
				String sSubID = getSumDictIDs(oContext, sDBRights, sDictTableName, rst.bkGetInt("id"));
				if(!StringUtil.isBlankOrNull(sSubID)) sID += "," + sSubID;
			}
		}
		// Every ID was added with a leading comma, so the first character is dropped.
		if(!StringUtil.isBlankOrNull(sID)) sID = sID.substring(1);
		return sID;
	}
}
