/*
 * Imports grouped balance rows from a database table or view into a grid of the open bill,
 * spreading a requested amount across them. ImportStorageByView reads its positional parameters
 * and returns zero early if the amount is zero or the target grid already holds rows under the
 * optional balance filter. Otherwise it builds a grouped sum query from them. pDealOffImportedData
 * then deducts amounts already entered in the target grid from the query result, and
 * pAccordRstAddUIRow appends rows until the amount is used up. The target rowset's filter status
 * is saved before each inspection and restored afterwards.
 */
package com.vellelia.myerp.billui.mod;

import com.vellelia.myerp.billmeta.BillCommon;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

import java.math.BigDecimal;

public class ModStorageFormula {
	/**
	 * 必传入参：
	 *	0：tableName:String:表名称
	 *	1：viewCols:String;视图列定义,以逗号分隔
	 *	2：billCols:String:单据columnKeys,以逗号分隔 
	 *	3：amount:String:金额字段列表,以逗号分隔
	 *	4：condition:String:数据过滤条件
	 *	5：tartGrid:int:要导入的子表Grid
	 *6：srcAmount:要分配的金额
	 * 可选入参：
	 * 7：otherCols:String：其他列key列表
	 * 8：otherValues:String:其他值列表
	 * 9：BalFilter
	 * 10：DateFld
	 * 11：DateValue
	 * 12：OrderPara
	 * @param oUIDoc
	 * @param paras
	 * @throws Throwable
	 * @return 剩余要分配的金额
	 */
	public static BigDecimal ImportStorageByView(BillViewer oUIDoc,Object[] paras) throws Throwable {
		BigDecimal cAmount = VariantConvertor.toBigDecimal(paras[6]);
		// A zero amount returns at once, before the grid or database is touched.
		if(cAmount.signum() == 0)
			return BigDecimal.ZERO;
		
		Env env = App.getEnv(oUIDoc);
		BillDocument oDoc = oUIDoc.getBillDoc();
		BillMetaLinkedTable oTable = oUIDoc.getMetaTable();
		int gridIndex = VariantConvertor.toInt(paras[5]);
		BillMetaUIGrid oTartGrid = oTable.getUIGrid(gridIndex);
		BKRowSet oTartRst = oDoc.getRst(oTartGrid.TableIndex); 
		// The rowset status is captured before the filter is applied and restored in both
		// branches, so the grid the user sees is left as it was.
		String sRstBackStr = oTartRst.getRowSetStatus();
		oTartRst.setFilter(VariantConvertor.toString(paras.length > 9 ? paras[9] : null));
		// If any row matches the filter from parameter 9, nothing is imported and zero is
		// returned.
		if(oTartRst.bkSize() > 0) {
			oTartRst.setRowSetStatus(sRstBackStr);
			return BigDecimal.ZERO;
		}
		else
			oTartRst.setRowSetStatus(sRstBackStr);			
		
		//字段列表定义结束-----------------------------------------------------------------------------------------
		String[] sViewCol = StringUtil.split(VariantConvertor.toString(paras[1]), ",");
		BillMetaFieldCollection oFlds = oTable.MetaFields;
		
		
		String[] sBillFldKey = StringUtil.split(VariantConvertor.toString(paras[2]), ",");
		int l, lCount = sBillFldKey.length;
		
		// View columns and bill fields are paired by position, so both lists must have the same
		// length.
		if(sViewCol.length != lCount)
			throw new RuntimeException("参数设置错误");
		
		String sSQL = "";
		BillMetaFieldCollection oTableFld = new BillMetaFieldCollection();
		BillMetaField metaFld;
		for(l = 0; l < lCount; l++) {
			metaFld = oFlds.Item(sBillFldKey[l]);
			oTableFld.Add(metaFld);
			
			// Each view column is aliased to its paired bill field's DB column, so result rows can
			// be read by bill column names; viewCols "a,b" with billCols "X,Y" gives "a as <X's
			// column>,b as <Y's column>,".
			sSQL += sViewCol[l] + " as " + metaFld.DBColumnName + ",";
		}
		
		String[] sAmount = StringUtil.split(VariantConvertor.toString(paras[3]), ",");
		// The amount list needs two entries: index 0 is the view expression to sum, and index 1 is
		// the bill field key whose DB column names that sum.
		BillMetaField oAmountFld = oFlds.Item(sAmount[1]);
		
		// Other keys and values are paired by index when written into each new row.
		String asOtherFldKey[] = paras.length > 7 ? StringUtil.split(VariantConvertor.toString(paras[7]), ",") : new String[0];
		String asOtherFldValue[] = paras.length > 8 ? StringUtil.split(VariantConvertor.toString(paras[8]), ",") : new String[0];
		
		//字段列表定义完成---------------------------------------------------------------------------------------------------------
		sSQL = "select " + sSQL + "sum(" + sAmount[0] + ") as " + oAmountFld.DBColumnName + " from " +
					VariantConvertor.toString(paras[0]);
		sSQL += " where " +  VariantConvertor.toString(paras[4]);
		
		// The date cutoff is added only when both the field and the value are nonblank; the field
		// name goes in as given, while the value has its quotes doubled.
		if(paras.length > 11 && !StringUtil.isBlankOrNull(paras[10]) && !StringUtil.isBlankOrNull(paras[11]))
			sSQL += " and " +  paras[10] + "<='" + quoteLiteral(VariantConvertor.toString(paras[11])) + "'";

		// Grouping uses the raw viewCols string, so every selected non-summed column is in the
		// group.
		sSQL += " group by " + VariantConvertor.toString(paras[1]);
		
		
		if(paras.length > 12 && !StringUtil.isBlankOrNull(paras[12]))
			sSQL += " order by " + VariantConvertor.toString(paras[12]);
		
		//取得余额数据
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		// If the query returns no rows, the remaining amount stays equal to the request and the
		// method returns zero.
		BigDecimal cStorageAmount = cAmount;
		if(rst.bkSize() > 0) {
			pDealOffImportedData(rst, oUIDoc, gridIndex, oTableFld, oAmountFld);
			cStorageAmount = pAccordRstAddUIRow(rst, oUIDoc, oTableFld, oAmountFld, cStorageAmount, gridIndex, asOtherFldKey, asOtherFldValue);				
		}
		
		// Returns the amount actually placed: a request of 100 against balances 30 and 50 leaves
		// 20 and returns 80.
		return cAmount.subtract(cStorageAmount);
	}

	/**
	 * Null becomes an empty string, and each single quote is doubled, so a'b becomes a''b inside
	 * the SQL literal.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}
	//需要把过滤状态的目标表进行遍历 调用这个才OK 因为有过滤
	private static void pDealOffImportedData(BKRowSet rstBal, BillViewer oUIDoc,
			int nTartGrid, BillMetaFieldCollection oBillGroupFlds, BillMetaField oBillAmountFld) throws Throwable {
		// The target filter is cleared so every row is deducted, not just visible ones. For each
		// row, a filter over the group fields finds the matching balance row. That balance row is
		// deleted when its balance is at most the row's amount; otherwise it is reduced. For
		// example, a balance of 50 against 20 becomes 30, and against 60 it is deleted.
		BillMetaUIGrid oTartGrid = oUIDoc.getMetaTable().getUIGrid(nTartGrid);
		BKRowSet oTartRst = oUIDoc.getBillDoc().getRst(oTartGrid.TableIndex); 
		String sRstBackStr = oTartRst.getRowSetStatus();
		String vOldBalFilter = rstBal.getstrFilter();
		BillMetaLinkedTable oTable = oUIDoc.getMetaTable();
		oTartRst.setFilter(null);

		if(oTartRst.bkSize() > 0) {	
			oTartRst.bkBeforeFirst();
			while(oTartRst.bkNext()) {
				String sFilter = "";				
				for (BillMetaField metaFld : oBillGroupFlds.values()) {
					String sTempFilter;
					// Group fields missing from the target rowset are read from the rowset at the
					// field's DB location instead.
					if(oTartRst.existColumn(metaFld.DBColumnName)) {
						sTempFilter = BillCommon.getFldFilter(oTable, metaFld.Key, 
								oTartRst.bkGetObject(metaFld.DBColumnName), 
								App.getEnv(oUIDoc));
					}
					else {
						//取初始化提
						sTempFilter = BillCommon.getFldFilter(oTable, metaFld.Key, 
								oUIDoc.getBillDoc().getRst(metaFld.getDBLocation()).bkGetObject(metaFld.DBColumnName),
								App.getEnv(oUIDoc));
					}
					if(!StringUtil.isBlankOrNull(sTempFilter)) sFilter += " and " + sTempFilter;			
				}
				// Strips the leading " and " (five characters) from the joined filter.
				sFilter = sFilter.substring(5);

		    	BigDecimal cBillAmount = oTartRst.bkGetBigDecimal(oBillAmountFld.DBColumnName);
				rstBal.setFilter(sFilter);
				if(rstBal.bkSize() > 0) {		//找到余额记录
			    	BigDecimal cBalAmount = rstBal.bkGetBigDecimal(oBillAmountFld.DBColumnName);
			    	if(cBalAmount.compareTo(cBillAmount) <= 0)//可以抵消掉了
			    		rstBal.bkDeleteRow();
			    	else
			    		rstBal.bkUpdateBigDecimal(oBillAmountFld.DBColumnName, cBalAmount.subtract(cBillAmount));
				}
			}
		}

		// Restores the target's status and the balance rowset's previous filter, so the later copy
		// loop sees every remaining balance row.
		oTartRst.setRowSetStatus(sRstBackStr);
		rstBal.setFilter(vOldBalFilter);
	}
	
	//直接将查出的数据复制到单据的子表上
	private static BigDecimal pAccordRstAddUIRow(BKRowSet rst, BillViewer oUIDoc, BillMetaFieldCollection oBillGroupFlds,
				BillMetaField oBillAmountFld, BigDecimal cAmount, int nGrid, 
				String[] asOtherFldKey, String[] asOtherFldValue) throws Throwable {		
		// The active grid and row are saved here and restored on both exit paths.
		int lOldActiveGrid = oUIDoc.getActiveGrid();
		int	lOldActiveRow = oUIDoc.getActiveRow();		
		oUIDoc.setActiveGrid(nGrid);
		if (rst.bkSize() > 0) {
			//把数据转入目标ＧＲＩＤ中
			rst.bkFirst();
			
			// New rows go after the last data row, at oldRows+1, oldRows+2, and so on.
			int lIndex,lRow=0 , oldRows = oUIDoc.getLastDataRow();
			while (!rst.bkIsAfterLast()) {
				if(cAmount.signum() <= 0) {//已经完成
					oUIDoc.setActiveGrid(lOldActiveGrid);
					oUIDoc.setActiveRow(lOldActiveRow);
					return cAmount;
				}
				
				// Balance rows that are zero or negative are skipped without adding a row.
				if(rst.bkGetBigDecimal(oBillAmountFld.DBColumnName).signum() > 0) {
					lRow++;
					oUIDoc.setActiveRow(oldRows + lRow);			
					for (BillMetaField metaFld : oBillGroupFlds.values()) {
						oUIDoc.setValue(metaFld.Key, true, true, rst.bkGetObject(metaFld.DBColumnName));
					}	
					for( lIndex = 0; lIndex < asOtherFldKey.length; lIndex++)
						oUIDoc.setValue(asOtherFldKey[lIndex], true, true, asOtherFldValue[lIndex]);
		
					// With 40 left and a balance of 70, cAmount becomes -30, so the row receives
					// -30+70 = 40 and the remainder is set to zero, ending the loop.
					cAmount = cAmount.subtract(rst.bkGetBigDecimal(oBillAmountFld.DBColumnName));
					if(cAmount.signum() > 0)
						oUIDoc.setValue(oBillAmountFld.Key, true, true, 
								rst.bkGetBigDecimal(oBillAmountFld.DBColumnName));
					else {
						oUIDoc.setValue(oBillAmountFld.Key, true, true, 
							cAmount.add(rst.bkGetBigDecimal(oBillAmountFld.DBColumnName)) );
					
						cAmount = BigDecimal.ZERO;
					}//if	
					
					// processRow runs after all of a row's values have been set.
					oUIDoc.getBillUIForm().processRow();
				}//if
				
				rst.bkNext();
			}// while
		
		}//if
		
		oUIDoc.setActiveGrid(lOldActiveGrid);
		oUIDoc.setActiveRow(lOldActiveRow);
		
		return cAmount;
	}
		
}
