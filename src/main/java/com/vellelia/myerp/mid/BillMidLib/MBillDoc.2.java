package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSubtotalCollection;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IBillDocStore;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.IMidSubOperation;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds and runs the select statements that load bill tables. It can be overridden through the
 * shared billDocStore hook.
 */
public class MBillDoc implements IMidSubOperation
{
	/**
	 * Created once for the class. When it is null, every load uses the built-in SQL path below.
	 */
	private static IBillDocStore billDocStore = Factories.createBillDocStore(null);
	
	/**
	 * Returns the select for one physical table of a linked table. Only fields stored at
	 * lTableIndex are included, and material extension-property fields never are. The result is an
	 * empty string when a table with a source meta table has an index beyond GetTableCount().
	 */
	private static String pGenerateLoadDataSQL(
			MBillContext context, BillMetaLinkedTable metaTable,
			String sTableName, int lTableIndex,
			BillMetaFieldCollection oDicFlds)
			throws Throwable
	{
		// The column list starts with a comma so that each entry sits between commas and can be
		// found with the delimiter-aware instr check below. The outer commas are trimmed after the
		// dictionary columns are added.
		String sColumns = ",";
		DBManager dbm = context.getDBM();
		BillMetaLinkedTable srcMetaTable = metaTable.getMetaTable();
					
		if (srcMetaTable == null) {		
			// An index past the PropItems count yields no field columns at all.
			if (lTableIndex <= metaTable.PropItems.Count()) {
				List<String> cols = new ArrayList<String>();
				for (BillMetaField metaFld : metaTable.MetaFields.values()) {
					if (metaFld.getDBLocation() == lTableIndex
							&& metaFld.FieldType != EBillFieldType.ebftMtlExProp) {
						String colName = dbm.SQLFormatName(metaFld.DBColumnName);
						// The same DB column can back several fields, so each formatted name is
						// added only once.
						if (!cols.contains(colName)) {														
							cols.add(colName);
							sColumns = sColumns + colName + ",";	
						}
					}
				}	
			}
		}// if (srcMetaTable == null)
		else {
			BillMetaField oSrcFld = null;
			BillMetaFieldCollection oSrcMetaFlds = srcMetaTable.MetaFields;
   
			BillMetaTablePropItem item = srcMetaTable.PropItems.Item(1);
			boolean bBillWithoutView = false;
			if (item != null){
				bBillWithoutView = !srcMetaTable.PropItems.Item(1).ForUpdateDB;
			} 

			for (BillMetaField metaFld : metaTable.MetaFields.values()) {
				if (metaFld.getDBLocation() == lTableIndex
						&& metaFld.FieldType != EBillFieldType.ebftMtlExProp) {
					String sColName;
					if (oSrcMetaFlds.exists(metaFld.Key)) {
						
						oSrcFld = oSrcMetaFlds.Item(metaFld.Key);													
						sColName = dbm.SQLFormatName(metaFld.DBColumnName);
						{
							// A source field stored at the head location is qualified with the
							// "h." alias and re-aliased to its own name, for example "h.Col Col".
							// The head location is 2 for a view whose source bill does not update
							// the DB, and 1 otherwise.
							sColName = ((oSrcFld.getDBLocation() == (bBillWithoutView && metaTable.TableType == EBillTableType.ebttView ? 2 : 1)) ? ("h." + sColName + " " + sColName) : sColName);
						}
												
						if (!StringUtil.instr(sColumns, sColName, ",")) {
							sColumns = sColumns + sColName + ",";	
						}
					}
					else 
					{
						// Fields missing from the source meta table are added without a duplicate
						// check.
						sColumns = sColumns + dbm.SQLFormatName(metaFld.DBColumnName) + ",";					
					}					
				}
			}				
		}// else
		
		RefParameter<String> sColumnRef = new RefParameter<String>();
		sColumnRef.setValue(sColumns);
		// The dictionary columns are appended through the reference parameter, so the list must be
		// read back from it afterwards.
		metaTable.getDicFields(sColumnRef, lTableIndex, oDicFlds);
		sColumns = sColumnRef.getValue();

		if (sColumns.startsWith(",")) {
			sColumns = sColumns.substring(1);
		}			
		if (sColumns.endsWith(",")) {
			sColumns = sColumns.substring(0, sColumns.length() - 1);
		}			

		// A ViewLinesCount of 0 means no configured limit, so the default limited row count is
		// used instead.
		int nViewLineCount = VarUtil.toInt(BillMetaUtil.getBillMetaData().ViewLinesCount);
		if (nViewLineCount == 0) {
			nViewLineCount = DataConstant.SQLSERVER_LIMITEDRSTCOUNT;
		}
		
		// Only DB type 2 gets the "top N" row cap. It applies to views, to the first table of a
		// bill without a source meta table, and to source-backed bill tables that do not update
		// the DB.
		if (context.getDBType().intValue() == 2){
			if (metaTable.TableType == EBillTableType.ebttView){
				return "select top " +  nViewLineCount + " "+ sColumns + " from " + sTableName;
			}
			else if (metaTable.TableType == EBillTableType.ebttBill && metaTable.getMetaTable() == null && lTableIndex == 1){
				return "select top " +  nViewLineCount + " "+ sColumns + " from " + sTableName;
			}
			else if (metaTable.TableType == EBillTableType.ebttBill && metaTable.getMetaTable() != null){
				if (lTableIndex <=metaTable.GetTableCount()) {
					if (!metaTable.PropItems.Item(lTableIndex).ForUpdateDB){
						return "select top " +  nViewLineCount + " "+ sColumns + " from " + sTableName;
					}
					else{
						return "select "+ sColumns + " from " + sTableName;
					}
				}
				else{
					return "";
				}
			}
			else{
				return "select "+ sColumns + " from " + sTableName;
			}
		}else{
			return "select "+ sColumns + " from " + sTableName;		
		}
	}
	
	/**
	 * Same as the full overload with the last flag set to true.
	 */
	private static void pLoadData(MBillContext context,
			BillDocument oSrcData, String[] paras) throws Throwable
	{
		pLoadData(context, oSrcData, paras, true);
	}	
	
	/**
	 * Loads the rows of one table for a single bill id, applying rights filters unless the context
	 * ignores them.
	 */
	public static BKRowSet LoadOneTableData(MBillContext context, String metaTableKey, int billID,
			int tableIndex) throws Throwable 
	{
		DBManager dbm = context.getDBM();
		BillMetaData metaData = context.getBillMetaData();
		BillMetaLinkedTable oTable = null;

		String sTemp = null;
		String sWhereClause = null, sOrderBy = null, 
			sRightsFilter = null, sBillRightsFilter = null;
		String sSQL = null, sSQL2 = null;
		String sTableFilter = null;
		boolean bHasRightsFilter = false;
		
		oTable = metaData.getLinkedTable(metaTableKey);

		DebugUtil.info(new StringBuilder(128).append("LoadOneTableData MetaTableKey:").append(metaTableKey)
				.append("\tTableIndex:").append(tableIndex)
				.append("\tTableName=").append(oTable.getTableName(tableIndex))
				.toString());

		BillMetaTablePropItem tablePropItem = oTable.getTablePropItem(tableIndex);

		// A table with no DB name is not queried; its in-memory rowset is returned instead.
		if (StringUtil.isBlankOrNull(tablePropItem.TableName)) {
			return oTable.adoRst(tableIndex);
		}

		sTemp = getLoadDataSQL(context, oTable, null, tableIndex);

		sTableFilter = tablePropItem.getBillIDField().DBColumnName +"="+billID;
		sWhereClause = pLoadData_GetWhereClause(context, oTable, tableIndex);
		sBillRightsFilter = pLoadData_BillRightsFilter(context, oTable, tableIndex);

		sRightsFilter = ItemUtil.getItemDBRightsFilter(context, oTable, tableIndex, false, "");
		bHasRightsFilter = sRightsFilter.length() > 0;

		// sSQL2 keeps the query without the rights filters. It is passed with the filtered result
		// to pLoadData_CheckDBRights.
		sSQL2 = sTemp + " " + dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause
		});

		if (context.isIgnoreDBRights()) {
			sSQL = sSQL2;
		} else {
			sSQL = sTemp + " " + dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause, sRightsFilter,
					sBillRightsFilter
			});
		}

		sSQL = ItemUtil.convertDBRightsSQL(context, sSQL);
		sOrderBy = tablePropItem.OrderBy;
		if (!StringUtil.isBlankOrStrNull(sOrderBy)) {
			sSQL = sSQL + " order by " + sOrderBy;
		}

		BKRowSet oRst = dbm.getResultSet(sSQL);
		oRst.bkFirst();

		// The rights check runs only when a rights filter exists, the table updates the DB, and
		// rights are not ignored.
		if (bHasRightsFilter && tablePropItem.ForUpdateDB && !context.isIgnoreDBRights()) {
			pLoadData_CheckDBRights(dbm, oRst, sSQL2);
		}

		return oRst;
	}
	
	/**
	 * Loads one table of the bill into oBillDoc. It returns early when the hook intercepts the
	 * load, when the grid does not match and bAllData is false, or when the balance table is
	 * virtual.
	 */
	private static void pLoadTableData(MBillContext context, BillMetaData metaData,
			BillDocument oBillDoc, BillMetaFieldCollection oDicFlds, int nGrid, int nTableIndex,
			BillMetaTablePropItem tablePropItem, String sDetailLbl, boolean bAllData,
			int nCurPage, int nPageCount, int nShowRowCount) throws Throwable
	{	
		if (billDocStore != null){
			if (billDocStore.loadTableData(context, metaData, oBillDoc, oDicFlds, nGrid,
					nTableIndex, tablePropItem, sDetailLbl, bAllData, nCurPage, nPageCount, nShowRowCount) == IntfType.INTERCEPT){
				return;
			}
		}
		
		int lViewLineCount = metaData.ViewLinesCount; 
		BillDocument oBillData = oBillDoc;
		DBManager dbm = context.getDBM(); 
		BillMetaLinkedTable oTable = oBillData.getMetaTable();


		String sTemp = null;
		String sWhereClause = null, sOrderBy = null, sRightsFilter = "", sBillRightsFilter = "";
		boolean bHasRightsFilter = false;
		String sSQL = null, sSQL2 = null;
		String sTableFilter = null;
		  
		int nGridIndex = 0;
		String sBalanceKey = "";
		 
		boolean bUpdateDB = tablePropItem.ForUpdateDB;
		boolean bLoadDataEveryTime = tablePropItem.LoadDataEveryTime;
		
		nGridIndex = oTable.GetGridIndexByTableIndex(nTableIndex);
		
		// Unless all data is requested, only tables shown in grid nGrid are loaded.
		if (!bAllData && nGridIndex != nGrid){
			return;
		}
		
		DebugUtil.debug(">tableName=" + tablePropItem.TableName);
		
		 if (StringUtil.isBlankOrNull(tablePropItem.TableName)) 
		 {
			 oBillData.setRst(nTableIndex, oTable.adoRst(nTableIndex));
		 }
		 else
		 	{
				 if (sDetailLbl == null || sDetailLbl.equals("Dtl") == false || nTableIndex == 2) 
				 {
		 			// Tables that update the DB always reload. Other tables reload only if not yet
		 			// serialized, or if LoadDataEveryTime is set.
		 			if (bUpdateDB || 
		 					(!bUpdateDB && (oBillData.getUnUpdateDBHasSerialed(nTableIndex) == false || bLoadDataEveryTime ))) 
							{
		 						
		 						sBalanceKey = tablePropItem.getBalanceKey();
		 						if (metaData.MetaTables.exists(sBalanceKey)) {
		 							BillMetaLinkedTable oMgtTbl = metaData.MetaTables.Item(sBalanceKey)
		 									.getLinkedTable();
		 							// A virtual detail balance table is filled in memory. This
		 							// return also skips the dictionary step at the end of the
		 							// method.
		 							if (oMgtTbl.TableType == EBillTableType.ebttDetailVirtual) {
		 								pLoadDataFromVirtualMgt(context, oBillDoc,
		 										nTableIndex, sBalanceKey);
		 								return;
		 							}
		 						}
		 						
		 						sTemp = getLoadDataSQL(context, oTable, oDicFlds, nTableIndex);
		
		 						// Multi-bill and report tables marked WithoutFilter ignore the
		 						// document's table filter.
		 						if (!((oTable.TableType == EBillTableType.ebttMultiBill && oTable.WithoutFilter)||
		 								(oTable.TableType == EBillTableType.ebttReport && oTable.WithoutFilter))) {
		 							if (oBillData.getTableFilter(nTableIndex).length() > 0) {
		 								sTableFilter = oBillData.getTableFilter(nTableIndex);
		 							}
		 							// For a hook table, index 3 takes its filter unconditionally,
		 							// even when that filter is empty.
		 							if (nTableIndex == 3 && oTable.TableType == EBillTableType.ebttHook) {
		 								sTableFilter = oBillData.getTableFilter(3);
		 							}
		 						}
		 							
		 						sWhereClause = pLoadData_GetWhereClause(context, oTable, nTableIndex);
		 						sBillRightsFilter = pLoadData_BillRightsFilter(context, oTable, nTableIndex);
		
		 						boolean bMoreRst = false;
		 						if (oTable.TableType == EBillTableType.ebttView) {
		 							// For DB type 0 views, the first lViewLineCount bill ids are
		 							// pre-read. When the window is full, the last bill may be cut
		 							// off, so the row limit is widened to cover it completely.
		 							if (dbm.getDBType() == 0) {
		 								String sBillIDFieldName = tablePropItem.BillIDField.DBColumnName;
		 								Boolean bHead = false;
		 								RefParameter<Integer> refLocation = new RefParameter<Integer>();
		 								if (!oTable.getMetaTable().MetaFields.dbColumnExist(sBillIDFieldName, refLocation)) {
		 									throw new BKError(12345,"Error","Config Error");
		 								}
		 								
		 								if (refLocation.getValue().intValue() == 1) {
		 									bHead = true;
		 								}
		
		 								String sTmpField = bHead ? "h." + sBillIDFieldName : sBillIDFieldName;
		 								String sTableName = oTable.getTableName(2);
		 								if (BillNormal.IsFormula(sTableName)) {
		 									sTableName = sTableName.substring(1);
		 									sTableName = (String) context.getMidExp().evaluate(sTableName, "");
		 								}
		
		 								String sTmpSQL = "Select " + sTmpField + " from " + sTableName;
		 								sTmpSQL += dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause, sRightsFilter});
		
		 								sTmpSQL += " order by " + sBillIDFieldName;
		 								sTmpSQL = ItemUtil.convertDBRightsSQL(context, sTmpSQL);
		 								sTmpSQL += " fetch first "+lViewLineCount+" rows only ";
		 								
		 								BKRowSet oTmpRst = dbm.getResultSet(sTmpSQL);
		 								if (oTmpRst.bkSize() > 0 && oTmpRst.bkSize() == lViewLineCount) {// 有数据且限制行数
		 									oTmpRst.bkLast();
		 									int lLastBillID = oTmpRst.bkGetInt(sBillIDFieldName);
		 									// Rows of the last bill id are OR-ed into the where
		 									// clause.
		 									sWhereClause =  sWhereClause.length() > 0 ? (sWhereClause + " or " + sTmpField + "=" + lLastBillID) : ("1=1 or " + sTmpField + "=" + lLastBillID);
		 									
		 									// Records the applied limit for callers. It is "0"
		 									// when no truncation happened.
		 									oBillDoc.paraDictionary.put("BD2_LIMITEDRSTCOUNT", "" + lViewLineCount);
											
		 									oTmpRst.setFilter(sBillIDFieldName + "<>" + lLastBillID);
		 									// Every row in the window belongs to one bill.
		 									// bMoreRst then suppresses the view row cap applied
		 									// later.
		 									if (oTmpRst.bkSize() == 0){
		 										bMoreRst = true;
		 									}
		 									int lFixCount = oTmpRst.bkSize();
		 									
		 									sTmpSQL = "Select Count(*) as Count from " + sTableName;
		 									if (oTmpRst.bkSize() > 0) {
		 										sTmpSQL += " "
		 												+ dbm.SQLWhereClause(new String[] { sTableFilter, sTmpField+"=" + lLastBillID, sRightsFilter });
		 										sTmpSQL = ItemUtil.convertDBRightsSQL(context, sTmpSQL);
		 										
		 										oTmpRst = dbm.getResultSet(sTmpSQL);
		 										oTmpRst.bkFirst();
		 										// New limit = rows of the other bills + all rows of
		 										// the last bill. For example, a limit of 100 where
		 										// 97 rows are other bills and bill 57 has 5 rows in
		 										// total gives 102.
		 										lViewLineCount = lFixCount+ oTmpRst.bkGetInt("Count");
		 									}
		 									
		 								} else {
		 									oBillDoc.paraDictionary.put("BD2_LIMITEDRSTCOUNT", "0");
		 								}
										oTmpRst.close();
		 							}
		 						} else {
		 							oBillDoc.paraDictionary.put("BD2_LIMITEDRSTCOUNT", "0");
		 						}
		
		 						// Rights filtering applies only to view, bill, multi-bill and
		 						// report tables. For the other types, bHasRightsFilter stays
		 						// false.
		 						sRightsFilter = null;
		 						if (oTable.TableType == EBillTableType.ebttView || oTable.TableType == EBillTableType.ebttBill
		 								|| oTable.TableType == EBillTableType.ebttMultiBill || oTable.TableType == EBillTableType.ebttReport) {

		 							sRightsFilter = ItemUtil.getItemDBRightsFilter(context, oTable, nTableIndex, false, "");
		 							bHasRightsFilter = sRightsFilter.length() > 0;
		 						}
		
		 						// A ShowOneLine view keeps only the rows with RowNo = 1.
		 						if (oTable.TableType == EBillTableType.ebttView && oTable.ShowOneLine) {
		 							sSQL2 = sTemp + " "
		 									+ dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause, "RowNo = 1"
		 									});
		
		 							if (context.isIgnoreDBRights()) {
		 								sSQL = sSQL2;
		 							} else {
		 								sSQL = sTemp
		 										+ " "
		 										+ dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause, "RowNo = 1", sRightsFilter
		 										});
		 							}
		
		 						} else {
		 							sSQL2 = sTemp + " " + dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause
		 							});
		
		 							if (context.isIgnoreDBRights()) {
		 								sSQL = sSQL2;
		 							} else {
		 								sSQL = sTemp + " "
		 										+ dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause, sRightsFilter, sBillRightsFilter
		 										});
		 							}
		
		 						}
		 						Object vBalancePointValue = "";
		 						// The balance table is recomputed for the balance point before the
		 						// data is queried.
		 						if (sBalanceKey != null && sBalanceKey.length() > 0) {
		
		 							String sBalancePoint = tablePropItem.getBalancePoint();
		 							if (sBalancePoint.length() > 0) {
		 								if (BillNormal.IsFormula(sBalancePoint)) {
		 									MBillFormula exp = context.getMidExp();
		 									vBalancePointValue = exp.evaluate(sBalancePoint.substring(1),"计算 " + oTable.Caption + "重新计算余额表对应的时间点");
		 								} 
		 								else { // 非公式，直接是明细中该表的ITEM
		 									vBalancePointValue = sBalancePoint;
		 								}
		 							}//if (sBalancePoint.length() > 0) {
		
		 							// 重新计算余额表
		 							pBalanceCount(context, oBillData, sBalanceKey, vBalancePointValue);
		 						}
		 						sSQL = ItemUtil.convertDBRightsSQL(context, sSQL);
		 						// The page count is computed from the query without order by.
		 						String sSQLWithoutOrderBy = sSQL;
		 						
		 						boolean notMultiPage;	
		 						String sSort = oBillDoc.GetNeedSortSQL(nTableIndex);
		 						sOrderBy = tablePropItem.OrderBy;
		 						// A sort requested on the document takes precedence over the
		 						// configured OrderBy.
		 						if (sSort != null && sSort.length() > 0) {
		 							sSQL += " order by " + sSort;
		 						} else if (!StringUtil.isBlankOrStrNull(sOrderBy)) {
		 							sSQL += " order by " + sOrderBy;
		 						}

		 						BillMetaUIGrid metaGrid = oTable.MetaGrids.Item(nGridIndex); 
		 						boolean bMultiPages = false;  //分页 用于明细
		 						BillMetaSubtotalCollection subTotals = null; //合计 用于明细
		
		 						if (nGridIndex >= 0) {
		 							bMultiPages = metaGrid.isMultiPages();
		 							subTotals = metaGrid.getSubTotals();
		 						}	
		 						
		 						// A grid with subtotals is always loaded whole, even when paging
		 						// is enabled.
		 						notMultiPage = !bMultiPages || (subTotals != null && subTotals.Count() > 0);
		 						
		 						if (!notMultiPage) {
		 							if (nShowRowCount <= 0) {
		 								nShowRowCount = metaGrid.getShowRowCount();
		 							}
			 						if (nPageCount < 1) {
			 							nPageCount = pGetPageCount(context, oBillData, sSQLWithoutOrderBy, nShowRowCount, nTableIndex);
			 							oBillData.setPageCount(nTableIndex, nPageCount);
			 						}
		 						}

		 						BKRowSet oRst = null;
		 						// The hook may supply the rowset; a null result falls back to the
		 						// queries below.
		 						if (billDocStore != null){
		 							oRst = billDocStore.getResultSet(context, oBillDoc, nGrid, nTableIndex, bAllData, nCurPage, nPageCount, nShowRowCount, lViewLineCount, sSQL);
		 						}
		 						
		 						if (oRst == null){
			 						if (notMultiPage) {//不分页 
			 							// The row cap is not applied in web mid mode. It also does
			 							// not apply to views whose window holds a single bill, or
			 							// to bill and dictionary tables that update the DB.
			 							if (!App.isWebMid() && ((oTable.TableType == EBillTableType.ebttView && !bMoreRst)||
			 									((oTable.TableType == EBillTableType.ebttBill || oTable.TableType == EBillTableType.ebttDictionary) && !bUpdateDB))							
			 									) {
			 								sSQL = dbm.adaptRange(sSQL, 0, lViewLineCount);
			 								sSQL2 = dbm.adaptRange(sSQL2, 0, lViewLineCount);
			 							}
			 							oRst = dbm.getResultSet(sSQL);
										oRst.bkFirst();
										oBillData.setRst(nTableIndex, oRst);
									} else {
										if (nShowRowCount <= 0) {
											nShowRowCount = oBillData.getMetaTable().MetaGrids.Item(nGridIndex).getShowRowCount();
										}
										if (nPageCount < 1) {
											nPageCount = pGetPageCount(context, oBillData, sSQLWithoutOrderBy, nShowRowCount, nTableIndex);
											oBillData.setPageCount(nTableIndex, nPageCount);
										}
										// Pages are zero-based. With 20 rows per page, page 2
										// reads rows 40 to 60; a page of 0 or less starts at row
										// 0.
										int startRow = nCurPage <=0 ? 0 :(nShowRowCount * nCurPage);
										int endRow = startRow + nShowRowCount;
										sSQL = dbm.adaptRange(sSQL, startRow, endRow);
										sSQL2 = dbm.adaptRange(sSQL, startRow, endRow);

										// For DB types 2 and 5, the fetch is given a 1-based start
										// row and a row count.
										if (context.getDBType().intValue() == 2 || context.getDBType().intValue() == 5){									
											 oRst = dbm.getResultSet(sSQL, startRow + 1, nShowRowCount);
										}else{
											 oRst = dbm.getResultSet(sSQL);
										}

										oBillData.setRst(nTableIndex, oRst);
										oRst.bkFirst();
									}
		 						}

		 						oBillData.SetLoadSortSQL(nTableIndex, sSort);
		 						// The unfiltered query is checked against the loaded rows only for
		 						// bill tables that update the DB.
		 						if (oTable.TableType == EBillTableType.ebttBill && bHasRightsFilter && bUpdateDB && !context.isIgnoreDBRights()) {
		 							pLoadData_CheckDBRights(dbm, oBillData.getRst(nTableIndex), sSQL2);
		 						}
		 						if (oDicFlds != null && oDicFlds.Count() > 0) {
		 							pFillDicData(context, oBillData.getRst(nTableIndex), oDicFlds, oTable.MetaFields);
		 						}
		 				}
				 }
	 		}
		 		
		// This also runs when the load branch above was skipped. It fills system fields on the
		// dictionary's primary table and writes them back in a batch.
		if (oTable.TableType == EBillTableType.ebttDictionary && nTableIndex == oTable.getDictPrimaryTableIndex()) {
			BKRowSet oRst = oBillData.getRst(nTableIndex);
			dbm.appendSYSField(oRst, tablePropItem);

			oRst.bkUpdateBatch();
			oRst.bkFirst();
		}
 
	} 
}
