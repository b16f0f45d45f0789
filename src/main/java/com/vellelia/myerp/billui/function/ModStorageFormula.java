/*
 * Imports a grouped stock balance from a source table into a bill grid, up to a requested amount,
 * and returns how much was actually imported. ImportStorageByView first checks a filter to see
 * whether the rows were already imported, then builds a grouped SUM query from the parameters and
 * runs it. pDealOffImportedData then takes off amounts already entered in the target grid.
 * pAccordRstAddUIRow then appends one grid row per remaining positive balance until the requested
 * amount is used up. The query row set is shared and changed in place by both helpers, so they
 * must run in that order.
 */
package com.vellelia.myerp.billui.function;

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
import java.util.Iterator;

/**
 * 内存库存操作
 * 
 */
public class ModStorageFormula {
    /**
     * 导入库存
     * 
     * params[0] = 计算来源<br>
     * params[1] = 分组字段<br>
     * params[2] = 单据分组字段Key<br>
     * params[3] = 求和字段和金额字段Key（中间用,分隔）<br>
     * params[4] = 来源SQL Filter<br>
     * params[5] = 目标表格<br>
     * params[6] = 导入金额<br>
     * params[7] = 人为赋值的字段集合<br>
     * params[8] = 人为赋值的字段值集合<br>
     * params[9] = 判断记录是否已经导入的filter<br>
     * params[10] = 来源SQL日期字段的Key，可为空<br>
     * params[11] = 日期的参数，可为空
     * params[12] = 来源SQL 排序字段
     *
     * @param oUIDoc
     * @param params
     * @return 实际导入的金额
     * @throws Throwable
     */
	 @SuppressWarnings("rawtypes")
	
	 
	 public static BigDecimal ImportStorageByView(BillViewer oUIDoc, Object[] params) throws Throwable {
        // A zero request returns at once without querying; a negative one still runs, but the fill
        // loop stops before adding any row, so the result is zero.
        BigDecimal cAmount = VariantConvertor.toBigDecimal(params[6]);
        if(cAmount.signum() == 0) {
            return BigDecimal.ZERO;
        }
        Env env = App.getEnv(oUIDoc);
        BillDocument oDoc = oUIDoc.getBillDoc();
        BillMetaLinkedTable oTable = oUIDoc.getMetaTable();
        int gridIndex = VariantConvertor.toInt(params[5]);
        BillMetaUIGrid oTartGrid = oTable.getUIGrid(gridIndex);
        BKRowSet oTartRst = oDoc.getRst(oTartGrid.TableIndex);
        String sRstBackStr = oTartRst.getRowSetStatus();    //记录状态
        // Any target row matching params[9] means this import was already done, so nothing is
        // added; the saved status is restored on both paths so the grid view is left as it was.
        oTartRst.setFilter(VariantConvertor.toString(params[9]));
        if(oTartRst.bkSize() > 0) {
            oTartRst.setRowSetStatus(sRstBackStr);
            return BigDecimal.ZERO;
        }
        oTartRst.setRowSetStatus(sRstBackStr);
        String[] sViewCol = StringUtil.split(VariantConvertor.toString(params[1]), ",");
        BillMetaFieldCollection oFlds = oTable.MetaFields;
        String[] sBillFldKey = StringUtil.split(VariantConvertor.toString(params[2]), ","); // 单据分组字段Key
        int lCount = sBillFldKey.length;
        // Each source group column in params[1] pairs by position with a bill field key in
        // params[2], so the two lists must be the same length.
        if(sViewCol.length != lCount) {
            throw new RuntimeException("参数设置错误");
        }
        String sSQL = "";
        BillMetaFieldCollection oTableFld = new BillMetaFieldCollection(); // 单据分组字段
        for(int l = 0; l < lCount; l++) {
            BillMetaField metaFld = oFlds.Item(sBillFldKey[l]);
            oTableFld.Add(metaFld);
            // Builds "sourceCol as dbColumn," pieces; the trailing comma is consumed by the
            // sum(...) term appended below.
            sSQL += (sViewCol[l] + " as " + metaFld.DBColumnName + ","); // 来源字段 as 库存字段,
        }
        String[] sAmount = StringUtil.split(VariantConvertor.toString(params[3]), ","); // 求和字段集合和金额字段Key集合
        // params[3] is "sumExpression,amountFieldKey": index 0 is summed in SQL, index 1 names the
        // bill amount field whose DB column labels the sum.
        BillMetaField oAmountFld = oFlds.Item(sAmount[1]); // 把金额字段存到变量中
        String[] asOtherFldKey = StringUtil.split(VariantConvertor.toString(params[7]), ",");     // 单据字段
        String[] asOtherFldValue = StringUtil.split(VariantConvertor.toString(params[8]), ",");   // 单据字段的值
        sSQL = "select " + sSQL + "sum(" + sAmount[0] + ") as " + oAmountFld.DBColumnName + " from " + VariantConvertor.toString(params[0]);
        sSQL += (" where " + VariantConvertor.toString(params[4]));
        // The date bound is added only when both params[10] and params[11] exist and are
        // non-blank; single quotes in the date value are doubled before it is embedded.
        if ((params.length > 11) && (!(StringUtil.isBlankOrNull(params[10]))) && (!(StringUtil.isBlankOrNull(params[11])))) { // 传入日期字段和日期参数时，增加日期筛选
            sSQL += (" and " + params[10] + "<='" + String.valueOf(params[11]).replace("'", "''") + "'");
        }
        // The raw params[1] text is used for grouping, so it must list exactly the source columns
        // selected above.
        sSQL += (" group by " + VariantConvertor.toString(params[1]));
        if ((params.length > 12) && (!(StringUtil.isBlankOrNull(params[12])))) {
            sSQL += (" order by " + VariantConvertor.toString(params[12]));
        }
        BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
        BigDecimal cStorageAmount = cAmount;
        if (rst.bkSize() > 0) {
            // Balances are reduced by rows already in the grid before new rows are added, so the
            // same stock is not imported twice.
            pDealOffImportedData(rst, oUIDoc, gridIndex, oTableFld, oAmountFld);
            cStorageAmount = pAccordRstAddUIRow(rst, oUIDoc, oTableFld, oAmountFld, cStorageAmount, gridIndex, asOtherFldKey, asOtherFldValue);
        }
        // Returns requested minus leftover: request 100 with balances 60 and 50 leaves 0 and
        // returns 100; with balances 60 and 10 it leaves 30 and returns 70.
        return (cAmount.subtract(cStorageAmount));
    }
    
    /**
     * 扣除已导入的数据
     * 
     * @param rstBal
     * @param oUIDoc
     * @param nTartGrid
     * @param oBillGroupFlds
     * @param oBillAmountFld
     * @throws Throwable
     */
    @SuppressWarnings({ "rawtypes", "unused" })
    private static void pDealOffImportedData(BKRowSet rstBal, BillViewer oUIDoc, int nTartGrid,
                                             BillMetaFieldCollection oBillGroupFlds, BillMetaField oBillAmountFld)
            throws Throwable {
        BillMetaUIGrid oTartGrid = oUIDoc.getMetaTable().getUIGrid(nTartGrid);
        BKRowSet oTartRst = oUIDoc.getBillDoc().getRst(oTartGrid.TableIndex);
        String sRstBackStr = oTartRst.getRowSetStatus();    //记录状态
        String vOldBalFilter = rstBal.getstrFilter();
        BillMetaLinkedTable oTable = oUIDoc.getMetaTable();
        String sTempFilter;   //存放流水表的filter临时变量
        // Clearing the filter makes every target row count, not only those matching an earlier
        // filter.
        oTartRst.setFilter(null);
        Env env = App.getEnv(oUIDoc);
        if (oTartRst.bkSize() > 0) {
            oTartRst.bkBeforeFirst();
            while (oTartRst.bkNext()) {
                String sFilter = "";
                Iterator rstEnum = oBillGroupFlds.values().iterator();
                while (rstEnum.hasNext()) {
                    BillMetaField metaFld = (BillMetaField) rstEnum.next();
                    // A group field not stored in the grid's table is read from the current row of
                    // the row set at that field's own DB location, such as a header value.
                    if (oTartRst.existColumn(metaFld.DBColumnName)) {
                        sTempFilter = BillCommon.getFldFilter(oTable, metaFld.Key, oTartRst.bkGetObject(metaFld.DBColumnName), env);
                    } else {
                        sTempFilter = BillCommon.getFldFilter(oTable, metaFld.Key, oUIDoc.getBillDoc().getRst(metaFld.getDBLocation()).bkGetObject(metaFld.DBColumnName), env);
                    }
                    if (!(StringUtil.isBlankOrNull(sTempFilter))) {
                        sFilter += ("　and " + sTempFilter);
                    }
                }
                // Drops the leading separator, which is five characters long; at least one group
                // field must yield a non-blank filter, or this call fails on an empty string.
                sFilter = sFilter.substring(5);
                BigDecimal cBillAmount = oTartRst.bkGetBigDecimal(oBillAmountFld.DBColumnName);
                rstBal.setFilter(sFilter);
                if (rstBal.bkSize() > 0) {
                    BigDecimal cBalAmount = rstBal.bkGetBigDecimal(oBillAmountFld.DBColumnName);
                    // A balance of 20 against a bill amount of 30 removes the balance row; a
                    // balance of 80 becomes 50.
                    if (cBalAmount.compareTo(cBillAmount) <= 0) {
                        rstBal.bkDeleteRow();
                    } else {
                        rstBal.bkUpdateBigDecimal(oBillAmountFld.DBColumnName, cBalAmount.subtract(cBillAmount));
                    }
                }
            }
        }
        oTartRst.setRowSetStatus(sRstBackStr);
        // Restores the query row set's earlier filter so the fill step sees all remaining
        // balances.
        rstBal.setFilter(vOldBalFilter);    //恢复流水表的filter，以供后面的计算使用
    }
    
    /**
     * 将依据单据设置过滤后的rst汇总放到目标表中，并减少流水库存
     * 
     * @param rst
     * @param oUIDoc
     * @param oBillGroupFlds
     * @param oBillAmountFld
     * @param cAmount
     * @throws Throwable
     */
    @SuppressWarnings("rawtypes")
    private static BigDecimal pAccordRstAddUIRow(BKRowSet rst, BillViewer oUIDoc, BillMetaFieldCollection oBillGroupFlds,
    		BillMetaField oBillAmountFld, BigDecimal cAmount, int nGrid,String[] asOtherFldKey,String[] asOtherFldValue) throws Throwable {

		// The active grid and row are saved here because setValue and processRow act on the active
		// position; both exit paths restore them.
		int lOldActiveGrid = oUIDoc.getActiveGrid();
		int lOldActiveRow = oUIDoc.getActiveRow();
		oUIDoc.setActiveGrid(nGrid);
		if (rst.bkSize() > 0) {

			rst.bkBeforeFirst();
			// New rows go after the grid's last data row; lRow counts only rows actually added, so
			// skipped balances leave no gaps.
			int lRow = 0,oldRows=oUIDoc.getLastDataRow();
			while (rst.bkNext()) {
				// Stops once the requested amount is used up, returning zero or the non-positive
				// remainder.
				if (cAmount.signum() <= 0) {
					oUIDoc.setActiveGrid(lOldActiveGrid);
					oUIDoc.setActiveRow(lOldActiveRow);
					return cAmount;
				}

				// Balances that are zero or negative, including those reduced by earlier
				// deductions, are skipped.
				if (rst.bkGetBigDecimal(oBillAmountFld.DBColumnName).signum() > 0) {
					lRow++;
					oUIDoc.setActiveRow(oldRows + lRow);

					Iterator rstEnum = oBillGroupFlds.values().iterator();
					while (rstEnum.hasNext()) {
						BillMetaField metaFld = (BillMetaField) rstEnum.next();
						oUIDoc.setValue(metaFld.Key, true, true,rst.bkGetObject(metaFld.DBColumnName));
					}
					// Fixed key/value pairs match by index, so the value list must be at least as
					// long as the key list.
					for (int lIndex = 0; lIndex < asOtherFldKey.length; lIndex++) {
                        oUIDoc.setValue(asOtherFldKey[lIndex], true, true, asOtherFldValue[lIndex]);
                    }
					
					cAmount = cAmount.subtract(rst.bkGetBigDecimal(oBillAmountFld.DBColumnName));
					if (cAmount.signum() > 0) {
						oUIDoc.setValue(oBillAmountFld.Key, true, true,rst.bkGetBigDecimal(oBillAmountFld.DBColumnName));
					} else {
						// The last row is capped at what remained: remaining 40 with a balance of
						// 50 gives -10 + 50 = 40 on the row, and the remainder is set to 0.
						oUIDoc.setValue(oBillAmountFld.Key, true, true, cAmount.add(rst.bkGetBigDecimal(oBillAmountFld.DBColumnName)));
						cAmount = BigDecimal.ZERO;
					}

					// processRow runs after all values are set on each row.
					oUIDoc.getBillUIForm().processRow();
				}

			}
		}

		oUIDoc.setActiveGrid(lOldActiveGrid);
		oUIDoc.setActiveRow(lOldActiveRow);
		return cAmount;

	}
    

}
