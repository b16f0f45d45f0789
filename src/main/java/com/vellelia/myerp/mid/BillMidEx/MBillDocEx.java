/*
 * Runs extra bill-document operations chosen by an operation key, mainly rebuilding a document's
 * row set from bill-of-materials parent/child relation data. The key is routed to one of three
 * tasks. One expands a parent item downward through every child level. Another walks a child item
 * upward to its topmost parents. The third sets date-based alarm filters for a few report tables.
 * Each recursive walk filters the shared relation row set in place and restores its saved status
 * before returning, so the caller's loop can go on.
 */
package com.vellelia.myerp.mid.BillMidEx;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidSubOperation;

public class MBillDocEx implements IMidSubOperation {

	private static final long serialVersionUID = 1;

	// 构造函数
	public MBillDocEx() {
	}

	// 业务事件入口函数
	@Override
	public void operation(MBillContext context, BillDocument oSrcData, int billTgtDataIndex, String sOptKey) {
		try {
			// The raw key is parsed by Opt, which also supplies the parameter text and the reverse
			// flag that some branches use.
			Opt opt = new Opt(sOptKey);
			String optKey = opt.getOptKey();

			DebugUtil.debug(">BillMidEx.MBillDocEx.operation.oprtKey=" + optKey);

			// Keys are compared ignoring case; a key that matches no branch is only logged as an
			// error and nothing is thrown.
			if (optKey.equalsIgnoreCase("SaveChecksMid")) {

			} else if (optKey.equalsIgnoreCase("AfterSaveMid")) {

			} else if (optKey.equalsIgnoreCase("BeforeSaveMid")) {//保存前
			    
			    DebugUtil.error(">optKey="+optKey + " not imple");
			} else if (optKey.equalsIgnoreCase("BeforeDeleteMid")) {//删除前

                DebugUtil.error(">optKey="+optKey + " not imple");
			} else if (optKey.equalsIgnoreCase("AfterDeleteMid")) {//删除后

                DebugUtil.error(">optKey="+optKey + " not imple");
			} else if (optKey.equalsIgnoreCase("BeforeAuditMid")) {//审核前
			    if(!opt.isReverse()){
                    
			    }
			} else if (optKey.equalsIgnoreCase("AuditChecksMid")) {//审核检查

                DebugUtil.error(">optKey="+optKey + " not imple");
			} else if (optKey.equalsIgnoreCase("AfterAuditMid")) {//审核后

                DebugUtil.error(">optKey="+optKey + " not imple");
			} else if (optKey.equalsIgnoreCase("BeforeHookMid")) {//下推赋值前

                DebugUtil.error(">optKey="+optKey + " not imple");
			} else if (optKey.equalsIgnoreCase("AfterHookMid")) {//下推赋值后

                DebugUtil.error(">optKey="+optKey + " not imple");
			} else if (optKey.equalsIgnoreCase("BeforeCloseMid")) {//关闭前

                DebugUtil.error(">optKey="+optKey + " not imple");
			} else if (optKey.equalsIgnoreCase("AfterCloseMid")) {//关闭后

                DebugUtil.error(">optKey="+optKey + " not imple");
			} else if (optKey.equalsIgnoreCase("GenParentItemBom")){
				pGenParentItem(context, oSrcData, opt.getParas());				
			} else if (optKey.equalsIgnoreCase("GenBomDate")) {
				pGenBomDate(context, oSrcData, opt.getParas());
			} else if (optKey.equalsIgnoreCase("GetAlarmFilter")){
				pGetAlarmFilter(context,oSrcData);
			} else if (optKey.equalsIgnoreCase("SetDocSqlUpdateProp")){
				// The parameter text is converted to a boolean and stored on the document's
				// SQL-update property.
				oSrcData.setSqlUpdate(VariantConvertor.toBool(opt.getParas()));
			} else if("DC_UP".equalsIgnoreCase(optKey)) {
			    DebugUtil.error(">optKey="+optKey + " not imple");
			} else {
			    DebugUtil.error(">optKey="+optKey + " not imple");
			}
		} catch (Throwable ex) {
			// Every throwable, checked or not, is passed through BKException.dealEx and rethrown,
			// so callers see one exception type.
			throw BKException.dealEx(ex);
		}
	}
    

	//生成母子料所有关系表

	//参数1：bom过滤条件。
	//参数2：母件物料ID所在字段名
	//参数3：子件物料ID所在字段名
	//参数4：层次号
	//参数5：Bom类型
	//参数6 ：BOM亚数字段名


	
	private static void pGenBomDate(MBillContext context, BillDocument oSrcDoc, String sPara) throws Throwable {

		// Expects six comma-separated parameters: relation filter (or formula), parent field key,
		// child field key, level field key, BOM type field key and amount field key.
		String[] aPara = StringUtil.splitHasNVL(sPara, ",");
	    //生成的数据保存到母件字段所在的表格
	    BillMetaLinkedTable oTable = oSrcDoc.getMetaTable();
	    //母件物料字段
	    BillMetaField oParentMtlFld = oTable.MetaFields.Item(aPara[1]);
	    //递归用的上下层关系字段名
	    BillMetaField oChildMtlFld = oTable.MetaFields.Item(aPara[2]);    
	    //仓次号
	    BillMetaField oCenciFld = oTable.MetaFields.Item(aPara[3]);
	    //BOM类型
	    BillMetaField oLeiXingFld = oTable.MetaFields.Item(aPara[4]);
	    //BOM亚数字段名
	    BillMetaField oAmountFld = oTable.MetaFields.Item(aPara[5]);
	    
	    // The expanded rows replace the row set that holds the parent field, so all the named
	    // fields must sit in that same table.
	    BKRowSet rstData = oSrcDoc.getRst(oParentMtlFld.getDBLocation());
	    
	    if (rstData.bkSize() == 0) return;

	    String sColumName = "";
	    Integer lColumnCount = rstData.getColumnCount();
	    String[] vFieldList = new String[lColumnCount];
	    for (Integer column =1;column <= lColumnCount;column++) {
	        String sColumnName = rstData.getColumnName(column);
	        // The level column is selected as the literal 1, so every fetched relation row starts
	        // at level 1 before the walk sets its real depth.
	        if (oCenciFld.DBColumnName.equalsIgnoreCase(sColumnName))
	            sColumName = sColumName + ",1 as " + sColumnName;
	        else
	            sColumName = sColumName + "," + sColumnName;
	        
	        // The column names are kept in row-set order so rows can be copied column for column
	        // into the new row set.
	        vFieldList[column-1]=sColumnName;
	    }
	    
	    if (BillNormal.IsFormula(aPara[0]))
	    	aPara[0] = (String)context.getMidExp().evaluate(aPara[0].substring(1), "");
	    	
	    // When the filter is blank after trimming, the WHERE clause is left out and the whole
	    // relation table is read.
	    String sSql = "select " + sColumName.substring(1) + " from " + oTable.getTableName(1) + ((aPara[0].trim().length() > 0) ? (" where " + aPara[0].trim()) : "");

	    BKRowSet rstItemData = context.getDBM().getResultSet(sSql);

	    String sSort = "";
	    // Relation rows are sorted by every field marked CanSort, which sets the order in which
	    // children are written at each level.
	    for (BillMetaField oFld : oTable.MetaFields.values())
	    {
	        if (oFld.CanSort)
	            sSort = sSort + "," + oFld.DBColumnName;
	    }
	    
	    if (sSort.length() > 0)
	        rstItemData.bkSort(sSort.substring(1));

	    rstData.bkFirst();
	    
	    // The starting parent item ID is read from the document field after moving to the first
	    // row.
	    Integer nParentItemID = (Integer)oSrcDoc.GetFieldValueByObject(oParentMtlFld);
	    
	    Double lParentAmount = new Double(1);
	    
	    //新表结构
	    RefParameter<BKRowSet> refRstNew = new RefParameter<BKRowSet>();
	    // The new row set copies only the structure of the current one, so the result holds just
	    // the generated rows.
	    BKRowSetUtil.RstCloneStruct(rstData,refRstNew,null,null);
	    BKRowSet rstNew = refRstNew.getValue();
	    rstNew.setReadOnly(false);
	    
	    //层次
	    Integer lLevel = 0;
	    pAddChildRst(rstItemData, nParentItemID, rstNew, oParentMtlFld, oChildMtlFld, oCenciFld, lLevel, vFieldList, oLeiXingFld, oAmountFld, lParentAmount);

	    oSrcDoc.setRst(oParentMtlFld.getDBLocation(), rstNew);
		
	}
	
	/**
	 * Appends, depth first, every descendant of nParentID to rstNew, with its depth and its amount
	 * scaled by the parent's amount. The parent/child data must contain no cycle, or the recursion
	 * does not end.
	 */
	private static void pAddChildRst(BKRowSet rstObj, Integer nParentID, BKRowSet rstNew, BillMetaField oParentFld,
		BillMetaField oChildFld, BillMetaField oCengCiFld, Integer lLevel, String[] vFieldList, BillMetaField oLeiXingFld,
		BillMetaField oAmountFld, Double lParentAmount) throws Throwable {
	    

	    // The status is saved because the recursive call below puts a new filter on this same row
	    // set.
	    String sRstBack = rstObj.getRowSetStatus();
	    
	    rstObj.setFilter(oParentFld.DBColumnName + "=" + nParentID);
	    // lLevel is a local copy, so the increment affects this depth and deeper calls only;
	    // siblings share the same level.
	    lLevel++;
	    Integer nChildItemID = 0;
	    Double lChildAmount;
	    while (!rstObj.bkIsAfterLast())
	    {
	        // The level and amount updates that follow act on rstNew's current row.
	        BKRowSetUtil.InsertRstIntoRst(rstObj, rstNew, vFieldList, vFieldList, null, true);
	        rstNew.bkUpdateObject(oCengCiFld.DBColumnName, lLevel);
	        
	        // Only rows of BOM type 1 get their amount multiplied by the parent's amount. For
	        // example, parent amount 2 and row amount 3 stores 6, and the row's own children are
	        // then multiplied by 6. Rows of other types keep their own amount and pass it down
	        // unchanged.
	        if (rstNew.bkGetInt(oLeiXingFld.DBColumnName) == 1)
	            rstNew.bkUpdateObject(oAmountFld.DBColumnName,lParentAmount*rstNew.bkGetDouble(oAmountFld.DBColumnName));
	        
	        nChildItemID = rstObj.bkGetInt(oChildFld.DBColumnName);
	        
	        lChildAmount = rstNew.bkGetDouble(oAmountFld.DBColumnName);
	        
	        pAddChildRst(rstObj, nChildItemID, rstNew, oParentFld, oChildFld, oCengCiFld, lLevel, vFieldList, oLeiXingFld, oAmountFld, lChildAmount);
	        
	        rstObj.bkNext();
	    }
	    
	    // Restoring the status brings back the filter of this caller's level, so the caller's loop
	    // continues over its own matching rows.
	    rstObj.setRowSetStatus(sRstBack);

	}
	
	
	/// <summary>
	/// 获得过滤条件
	/// </summary>
	/// <param name="context"></param>
	/// <param name="oSrcData">原始数据</param>
	private static void pGetAlarmFilter(MBillContext context, BillDocument oSrcData) throws Throwable {
		
		// The table key selects the subsystem code used for the alarm length and the date columns
		// in the filter; any other key leaves the filter unchanged.
		String sTableKey = oSrcData.getMetaTable().Key;
		
	    Integer lDBType = context.getDBM().getDBType();
	    
	    Integer lLength = 0;
	    
	    if (sTableKey.equalsIgnoreCase("MaterialValidityReport"))
	    {
	        lLength = pGetAlarmLength(context, "KC");
	        
	        // Each database type gets its own date syntax; a type with no matching case sets no
	        // filter.
	        switch (lDBType)
	        {
	            case EnumDBType.edbtOracle_V:
	            	// The filter keeps rows past DisabledDate, or rows whose BillDate minus today
	            	// is at least the guarantee period plus the alarm length.
	            	oSrcData.setTableFilter(0,"(sysdate >DisabledDate  or BillDate -sysdate >= cast(Guaranteen as decimal) +" + lLength+")");
	                break;
	            case EnumDBType.edbtSQLServer_V:
	            case EnumDBType.edbtSybase_V:
	            	oSrcData.setTableFilter(0,"(getdate() >DisabledDate or  getdate() <= BillDate -cast(Guaranteen as decimal) -" + lLength + ")");
	                break;
	            case EnumDBType.edbtDB2_V:
	            	oSrcData.setTableFilter(0,"(Date(current timestamp) >DisabledDate or Days(BillDate) -Days(Date(current timestamp)) >= cast(Guaranteen as decimal) +" + lLength+")");
            		break;
	        }
	    }
	    else if (sTableKey.equalsIgnoreCase("SaleContractAlarmReport") || sTableKey.equalsIgnoreCase("SaleOrderSendAlarmReport"))
	    {
	        lLength = pGetAlarmLength(context, "XS");
	        
	        switch (lDBType)
	        {
	            case EnumDBType.edbtOracle_V:
	            	// With an alarm length of 5, Oracle gets "Senddate - sysdate <=5", which keeps
	            	// rows whose send date is at most five days ahead or already past.
	            	oSrcData.setTableFilter(0,"Senddate - sysdate <=" + lLength );
	                break;
	            case EnumDBType.edbtSQLServer_V:
	            case EnumDBType.edbtSybase_V:
	            	oSrcData.setTableFilter(0,"getdate() >=Senddate -" + lLength );
	                break;
	            case EnumDBType.edbtDB2_V:
	            	oSrcData.setTableFilter(0,"Days(Senddate) - Days(Date(current timestamp)) <=" + lLength);
            		break;
	        }
	    }
	    else if (sTableKey.equalsIgnoreCase("StockOrderSendAlarmReport"))
	    {
	        lLength = pGetAlarmLength(context, "CG");

	        switch (lDBType)
	        {
	            case EnumDBType.edbtOracle_V:
	            	oSrcData.setTableFilter(0,"Senddate - sysdate <=" + lLength);
	                break;
	            case EnumDBType.edbtSQLServer_V:
	            case EnumDBType.edbtSybase_V:
	            	oSrcData.setTableFilter(0,"getdate() >=Senddate -" + lLength);
	                break;
	            case EnumDBType.edbtDB2_V:
	            	oSrcData.setTableFilter(0,"Days(Senddate) - Days(Date(current timestamp)) <=" + lLength);
            		break;
	        }
	    }
	}
	
	/**
	 * Reads the alarm-length setting for the current company and the given subsystem, returning 0
	 * when no row is found or the first value is not numeric.
	 */
	private static Integer pGetAlarmLength(MBillContext context, String sSubSysCode) throws Throwable {
	    // The third placeholder is %S, which puts the subsystem code into the pattern in upper
	    // case.
	    String strSql = String.format("select value from cp_baseinf where corpid=%s and subsyscode='%s'"
                + " and code like 'V_Alarm_Length_%S'", context.getEnv().getCorpID(), sSubSysCode, sSubSysCode);
	    
	    BKRowSet rstLength = context.getDBM().getResultSet(strSql);
	    if (rstLength.bkSize() > 0 && StringUtil.isNumeric(rstLength.bkGetObject(1)))
	        return rstLength.bkGetInt(1);
	    else
	        return 0;
	}
	
	
	
	/// <summary>
	/// 生成母件的值
	/// </summary>
	/// <param name="context">Context</param>
	/// <param name="oSrcDoc">目标数据</param>
	/// <param name="sPara">附加参数</param>
	private static void pGenParentItem(MBillContext context, BillDocument oSrcDoc, String sPara) throws Throwable {
	    
		BillMetaLinkedTable oTable = oSrcDoc.getMetaTable();
	    
		// Expects four colon-separated parameters: relation SQL (or formula), parent field key,
		// child field key, and a "|"-separated list of other field keys whose values are copied
		// into each generated row.
		String[] asPara = StringUtil.splitHasNVL(sPara, ":");
		
		BillMetaField oParentFld = oTable.MetaFields.Item(asPara[1]);
		BillMetaField oChildFld = oTable.MetaFields.Item(asPara[2]);
	    
	    BKRowSet rst = oSrcDoc.getRst(oChildFld.getDBLocation());
	    
	    // An empty target row set ends the operation before any query is run.
	    if(rst.bkSize() == 0) return;
	    
	    if (BillNormal.IsFormula(asPara[0]))
	    	asPara[0] = (String)context.getMidExp().evaluate(asPara[0].substring(1), "");

	    // The first parameter is run as a complete SQL statement, unlike the BOM-date operation,
	    // which builds its query from a filter.
	    BKRowSet rstData = context.getDBM().getResultSet(asPara[0]);
	    
	    RefParameter<BKRowSet> refRstNew = new RefParameter<>();
	    BKRowSetUtil.RstCloneStruct(rst,refRstNew,null,null);
	    BKRowSet rstNew = refRstNew.getValue();
	    rstNew.setReadOnly(false);
	    
	    // The child item ID is read once from the document; the walk starts from it and it stays
	    // the child value of every generated row.
	    Integer nChildID = (Integer)oSrcDoc.GetFieldValueByObject(oChildFld);
	    
	    String[] asOtherFld = StringUtil.splitHasNVL(asPara[3], "|");
	    
	    Object[] vOtherValue = new Object[asOtherFld.length];
	    
	    String[] aOtherFldDBName = new String[asOtherFld.length];
	    
	    for(Integer lIndex=0; lIndex < asOtherFld.length;lIndex++){
	    	BillMetaField oFld = oTable.MetaFields.Item(asOtherFld[lIndex]);
	    	aOtherFldDBName[lIndex] = oFld.DBColumnName;
	    	// The values are read from the document once, so every generated row gets the same
	    	// copied values.
	    	vOtherValue[lIndex] = oSrcDoc.GetFieldValueByKey(asOtherFld[lIndex]);
	    }
	    
	    pGetParentID(rstData, nChildID, oParentFld, oChildFld, rstNew, nChildID, aOtherFldDBName, vOtherValue);

	    // rstNew then holds one row per topmost ancestor of the child item.
	    oSrcDoc.setRst(oChildFld.getDBLocation(), rstNew);

	}
	
	/**
	 * 生成ParentID
	 * @param rstData 关系表过滤后的记录集
	 * @param nChildID 子项ID 
	 * @param oParentFld 母件字段
	 * @param oChildFld 子项字段
	 * @param rstNew 下层项目的BOM资料
	 * @param nLowerID 下层的原始资料的值
	 * @param aOtherFldDBName 其它CopyOnly数据库字段
	 * @param vOtherValue CopyOnly的值
	 * @throws Throwable
	 */
 	private static void pGetParentID(BKRowSet rstData, Integer nChildID, BillMetaField oParentFld, BillMetaField oChildFld, BKRowSet rstNew,
            Integer nLowerID, String[] aOtherFldDBName, Object[] vOtherValue) throws Throwable {

		// Walks upward from nChildID. An item with no relation row naming it as child is a top
		// ancestor and gets one row pairing it with nLowerID. For relations A→B and B→C, starting
		// at C reaches B, then A, and writes the row parent A, child C.
		String sFilter = oChildFld.DBColumnName + "=" + nChildID;
		
		String sRstBack = rstData.getRowSetStatus();
		
		rstData.setFilter(sFilter);
		
		if (rstData.bkSize() == 0){
			String sOldFilter = rstNew.getStrFilter();
			// Checking rstNew for an existing row with this parent avoids duplicates when two
			// paths lead to the same top ancestor.
			rstNew.setFilter(oParentFld.DBColumnName + "=" + nChildID);
			if (rstNew.bkSize() == 0) {
				rstNew.bkInsertRow();
				rstNew.bkUpdateObject(oParentFld.DBColumnName, nChildID);
				rstNew.bkUpdateObject(oChildFld.DBColumnName, nLowerID);
				for(Integer lIndex=0;lIndex<aOtherFldDBName.length;lIndex++){
					rstNew.bkUpdateObject(aOtherFldDBName[lIndex], vOtherValue[lIndex]);
				}
			}
			// The previous filter on rstNew is put back so later lookups see all rows again.
			rstNew.setFilter(sOldFilter);
		}else{
		    while (!rstData.bkIsAfterLast())
		    {
		    	// Each parent found becomes the next child to look up; nLowerID is passed
		    	// unchanged so the original item remains the child value.
		    	pGetParentID(rstData, rstData.bkGetInt(oParentFld.DBColumnName), oParentFld, oChildFld, rstNew, nLowerID, aOtherFldDBName, vOtherValue);
		        rstData.bkNext();
		    }
		}
		// Restoring the status brings back the filter the caller's loop is iterating over.
		rstData.setRowSetStatus(sRstBack);
		
	}

}
