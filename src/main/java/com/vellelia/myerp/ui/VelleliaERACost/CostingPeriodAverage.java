/*
 * Computes period-average inventory costs by overriding the step methods of Costing on the shared
 * row set _DT. Each step sets a filter on _DT, sorts the matching rows by CheckDateTime, walks
 * them in that order writing a cost to each row, and then puts back the row set status it read
 * first. Issue rows are priced from the material's ending balance in _Balance through
 * GetOutCostMoney. A return with a source line may instead copy that line's price. The produce use
 * and stock out steps are empty here, while rows of those kinds are costed in the last pass of
 * CalculateOtherStockOut.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.math.BigDecimal;

public class CostingPeriodAverage extends Costing{

	public CostingPeriodAverage(Env env) {
		super(env);
	}

	/**
	 * Covers produce-in and subcontract-in rows, passing each one to CalProduceInCost in
	 * CheckDateTime order.
	 */
	protected void CalculateProduceIn() throws Throwable {
		BKRowSet oRow = _DT;
		// Captured before setFilter and bkSort change the row set, and put back after the loop.
		String rstStatus = oRow.getRowSetStatus();
		oRow.setFilter("(" + Filters.ProduceIn + ") or (" + Filters.SubContactIn + ")");
		oRow.bkSort("CheckDateTime");
		oRow.bkFirst();
		while (!oRow.bkIsAfterLast()) {
			CalProduceInCost(oRow);
			oRow.bkNext();
		}
		oRow.setRowSetStatus(rstStatus);
	}

	/**
	 * Gives stock-in return rows their cost through GetInCostFromOut, one row at a time in
	 * CheckDateTime order.
	 */
	protected void CalculateStockInReturn() throws Throwable {
		String sFilters;
		// When warehouse types exist, rows whose OWareHouseType is 1 or 2 are left out of this
		// pass.
		if(UIGlobal.getExistWareHouseType(env))
		{
			sFilters = "(" + Filters.StockInReturn + ") and (" + "OWareHouseType" + " <> 1 and " + "OWareHouseType" + "<> 2)";
		}
		else
		{
			sFilters = "(" + Filters.StockInReturn + ")";
		}
		BKRowSet oRow = _DT;
		String rstStatus = oRow.getRowSetStatus();
		oRow.setFilter(sFilters);
		oRow.bkSort("CheckDateTime");
		oRow.bkFirst();
		while (!oRow.bkIsAfterLast()) {
			GetInCostFromOut(oRow);
			oRow.bkNext();
		}
		oRow.setRowSetStatus(rstStatus);
	}

	/**
	 * Left empty; produce-use rows are priced by CalculatePeriodCost in the last pass of
	 * CalculateOtherStockOut.
	 */
	protected void CalculateProduceUseAndReturn() {
	}

	/**
	 * Left empty; stock-out rows are priced by CalculatePeriodCost in the last pass of
	 * CalculateOtherStockOut.
	 */
	protected void CalculateStockOut() {
	}

	/**
	 * No by-batch step; every cost call in this class passes an empty batch number.
	 */
	protected void CalculateStockOutReturnByBatch() {
	}

	/**
	 * Handles stock-out returns whose CostSource is NoSource: each row keeps the cost money and
	 * price it already carries, written back through UpdateDataTbl with no batch. Returns that
	 * have a source are costed in CalculateOtherStockOut instead.
	 */
	protected void CalculateStockOutReturn() throws Throwable {
		String sBatchNO = "";
		String sFilters;
		if(UIGlobal.getExistWareHouseType(env))
		{
			// With warehouse types present, rows whose IWareHouseType is 3 are left out.
			sFilters = "(" + Filters.StockOutReturn + " and " + "CostSource" + "=" + CostSource.NoSource + ") and (" + "IWareHouseType" + " <> 3)";
		}
		else
		{
			sFilters = "(" + Filters.StockOutReturn + " and " + "CostSource" + "=" + CostSource.NoSource + ")";
		}
		BKRowSet oRow = _DT;
		String rstStatus = oRow.getRowSetStatus();
		oRow.setFilter(sFilters);
		oRow.bkSort("CheckDateTime");
		oRow.bkFirst();
		while (!oRow.bkIsAfterLast()) {
			UpdateDataTbl(oRow, StockTable.Fields.GetCostMoney(oRow), StockTable.Fields.GetCostPrice(oRow),
					sBatchNO);
			oRow.bkNext();
		}
		oRow.setRowSetStatus(rstStatus);
	}

	 /**
	  * Runs three passes over _DT in a fixed order: produce and subcontract returns, then
	  * stock-out returns with a source, then all issues. The row set status is read once here and
	  * restored only after the third pass.
	  */
	 protected void CalculateOtherStockOut() throws Throwable {
		 //其他的出库业务均在此进行计算
		BKRowSet oRow = _DT;
		String rstStatus = oRow.getRowSetStatus();
		// 计算领料退库和工序退料的成本价格 PS.必须在领料和工序出库执行前
		oRow.setFilter("(" + Filters.ProduceReturn + ") or (" + Filters.SubContactReturn + ")");
		oRow.bkSort("CheckDateTime");
		oRow.bkFirst();
		while (!oRow.bkIsAfterLast()) {
			//计算成本价格
			CalculatePeriodCostProduceReturn(oRow);
			oRow.bkNext();
		}
		
		// 计算其他的退货入库 PS.必须在领料和工序出库执行前
		String sFilters;
		// Same warehouse condition as CalculateStockOutReturn, but it selects rows whose
		// CostSource is Source.
		if(UIGlobal.getExistWareHouseType(env))
		{
			sFilters = "(" + Filters.StockOutReturn + " and " + "CostSource" + "=" + CostSource.Source + ") and (" + "IWareHouseType" + " <> 3)";
		}
		else
		{
			sFilters = "(" + Filters.StockOutReturn + " and " + "CostSource" + "=" + CostSource.Source + ")";
		}
		oRow.setFilter(sFilters);
		oRow.bkSort("CheckDateTime");
		oRow.bkFirst();
		while (!oRow.bkIsAfterLast()) {
			CalculatePeriodCostReturn(oRow);
			oRow.bkNext();
		}
		// 最后计算其他出库业务 PS.必须在全部入库计算之后
		if(UIGlobal.getExistWareHouseType(env))
		{
			// Commission-sale rows join the stock-out filter only when warehouse types exist and
			// the current corp enables commission sale.
			sFilters = "(" + Filters.StockOut + ")";
			//并且由于存在业务类型  所以佣金销售出库也在这里计算
			if(UIGlobal.getCurrentCorpAw().getCommissionSale())
			{
				sFilters += " or (" + Filters.CommissionSale + ")";
			}
		}
		else
		{
			sFilters = "(" + Filters.StockOut + ")";
		}
		// The last pass covers other stock out, produce use, subcontract use and the stock-out
		// filter built above, all priced by CalculatePeriodCost.
		sFilters = "(" + Filters.OtherStockOut + ") or (" + Filters.ProduceUse + ") or (" + Filters.SubContactUse + ") or (" + sFilters + ")";
		oRow.setFilter(sFilters);
		oRow.bkSort("CheckDateTime");
		oRow.bkFirst();
		while (!oRow.bkIsAfterLast()) {
			// A Transform row flagged Out is marked with CostEssence PositiveOut before it is
			// costed.
			if(StockTable.Fields.GetBussinesType(oRow) == BussinesType.Transform && StockTable.Fields.GetFlag(oRow) == CostFlag.Out)
			{
				oRow.bkUpdateInt("CostEssence",CostEssence.PositiveOut.getValue());
			}
			CalculatePeriodCost(oRow);
			oRow.bkNext();
		}
		// Restores the status captured before the first of the three filters.
		oRow.setRowSetStatus(rstStatus);
	}

	/**
	 * Prices an issue row at the period average. The material's ending money and quantity from
	 * _Balance, with no batch, go to GetOutCostMoney with mode 2 for the row's quantity.
	 */
	public void CalculatePeriodCost(BKRowSet oRow) throws Throwable
	{
		//没有批次管理
		String sBatchNO = "";
		//out dCostMoneyIn 结余成本金额,out dQuantityIn结余数量
		RefParameter<BigDecimal> dCostMoneyIn = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> dQuantityIn = new RefParameter<BigDecimal>();
		int iMaterialID = StockTable.Fields.GetMaterial(oRow);
		BigDecimal dQuantityOut = StockTable.Fields.GetQuantity(oRow);
		_Balance.GetEndData(iMaterialID, sBatchNO, dCostMoneyIn, dQuantityIn);
		BigDecimal dCostMoneyOut = GetOutCostMoney(dQuantityIn.getValue(), dCostMoneyIn.getValue(), dQuantityOut, 2);//成本核算方式为出库时计算成本
		BigDecimal dCostPriceOut = null;
		// The unit price is money over quantity at 9 decimals with rounding mode 4, which is
		// BigDecimal.ROUND_HALF_UP; for example, 100 over 3 gives 33.333333333. A zero quantity
		// gives a price of 0 instead of a divide by zero.
		if (dQuantityOut.compareTo(new BigDecimal(0)) != 0)
		{
			dCostPriceOut = (dCostMoneyOut.divide(dQuantityOut, 9, 4));
		}
		else
		{
			dCostPriceOut = new BigDecimal(0);
		}
		UpdateDataTbl(oRow, dCostMoneyOut, dCostPriceOut, sBatchNO);
		//数据来源型业务模式更改 计算过成本价格的记录将不出现在未计算成本差异的明细中
		oRow.bkUpdateInt("IsUser", 1);
	}
	
	/**
	 * 期间平均和工序平均特殊处理退库单
	 * @param oRow
	 * @throws Throwable 
	 */
	public void CalculatePeriodCostReturn(BKRowSet oRow) throws Throwable
	{
		//没有批次管理
		String sBatchNO = "";
		//out dCostMoneyIn 结余成本金额,out dQuantityIn结余数量
		RefParameter<BigDecimal> dCostMoneyIn = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> dQuantityIn = new RefParameter<BigDecimal>();
		int iMaterialID = StockTable.Fields.GetMaterial(oRow);
		BigDecimal dQuantityOut = StockTable.Fields.GetQuantity(oRow);
		_Balance.GetEndData(iMaterialID, sBatchNO, dCostMoneyIn, dQuantityIn);
		// A source id that converts to an int above 0 selects the source-based path. Otherwise the
		// row keeps its own cost money and price, and IsUser is left unchanged.
		String sSourceID = StockTable.Fields.GetDSrcID(oRow);
		if(VariantConvertor.toInt(sSourceID) > 0)
		{
			BigDecimal dCostMoneyOut;
			BigDecimal dCostPriceOut;
			//退单直接取出库单明细成本价格
			if (dCostMoneyIn.getValue().compareTo(new BigDecimal(0)) == 0 && dQuantityIn.getValue().compareTo(new BigDecimal(0)) == 0)
			{
				// The source line's price is used only when both the ending money and the ending
				// quantity are zero, and the money is quantity times that price, so 4 at 2.5 gives
				// 10. Any other balance is priced as in CalculatePeriodCost.
				dCostPriceOut = GetSourceCostPrice(sSourceID);
				dCostMoneyOut = dQuantityOut.multiply(dCostPriceOut);
			}
			else
			{
				dCostMoneyOut = GetOutCostMoney(dQuantityIn.getValue(), dCostMoneyIn.getValue(), dQuantityOut, 2);
				if (dQuantityOut.compareTo(new BigDecimal(0)) != 0)
				{
					dCostPriceOut = (dCostMoneyOut.divide(dQuantityOut, 9, 4));
				}
				else
				{
					dCostPriceOut = new BigDecimal(0);
				}
			}
			UpdateDataTbl(oRow, dCostMoneyOut, dCostPriceOut, sBatchNO);
			oRow.bkUpdateInt("IsUser", 1);
		}
		else
		{
			UpdateDataTbl(oRow, StockTable.Fields.GetCostMoney(oRow), StockTable.Fields.GetCostPrice(oRow), sBatchNO);
		}
	}
	
	/**
	 * 期间平均和工序平均特殊处理退库单成本价格
	 * @param sSourceID
	 * @throws Throwable
	 */
	public BigDecimal GetSourceCostPrice(String sSourceID) throws Throwable
	{
		// Looks up two levels: the return detail whose BillDtlId is sSourceID supplies its
		// DSourceID, and the stock bill detail with that BillDtlId is read. Only the first row
		// counts, and no row yields 0.
		String sSQL = null;
		sSQL = UIGlobal.stringFormat("select {0},{1} from {2} where {0}=(select DSourceID from SCM_SReturnDtl where {0}={3})", "BillDtlId", "GoodsPrice", "SCM_StockBillDtl", sSourceID);
		BKRowSet oSourceRow = UIGlobal.Query(sSQL,env);//获取来源出库的数据
		if (oSourceRow.bkSize() > 0)
		{
			oSourceRow.bkFirst();
			return StockTable.Fields.GetCostPrice(oSourceRow);//获取出库单价格
		}
		return new BigDecimal(0);
	}
	
	/**
	 * 期间平均和工序平均特殊处理领料退库单
	 * @param oRow
	 * @throws Throwable 
	 */
	public void CalculatePeriodCostProduceReturn(BKRowSet oRow) throws Throwable
	{
		//没有批次管理
		String sBatchNO = "";
		//out dCostMoneyIn 结余成本金额,out dQuantityIn结余数量
		RefParameter<BigDecimal> dCostMoneyIn = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> dQuantityIn = new RefParameter<BigDecimal>();
		int iMaterialID = StockTable.Fields.GetMaterial(oRow);
		BigDecimal dQuantityOut = StockTable.Fields.GetQuantity(oRow);
		_Balance.GetEndData(iMaterialID, sBatchNO, dCostMoneyIn, dQuantityIn);
		// Makes the same choice as CalculatePeriodCostReturn, but an empty balance takes its price
		// from the produce-use line through GetSourceCostPriceFromProduceUse.
		String sSourceID = StockTable.Fields.GetDSrcID(oRow);
		if(VariantConvertor.toInt(sSourceID) > 0)
		{
			//退单直接取出库单明细成本价格
			BigDecimal dCostPriceOut;
			BigDecimal dCostMoneyOut;
			if (dCostMoneyIn.getValue().compareTo(new BigDecimal(0)) == 0 && dQuantityIn.getValue().compareTo(new BigDecimal(0)) == 0)
			{
				dCostPriceOut = GetSourceCostPriceFromProduceUse(sSourceID);
				dCostMoneyOut = dQuantityOut.multiply(dCostPriceOut);
			}
			else
			{
				dCostMoneyOut = GetOutCostMoney(dQuantityIn.getValue(), dCostMoneyIn.getValue(), dQuantityOut, 2);//期间平均和工序平均成本核算方式为出库时计算成本
				if (dQuantityOut.compareTo(new BigDecimal(0)) != 0)
				{
					dCostPriceOut = (dCostMoneyOut.divide(dQuantityOut, 9, 4));
				}
				else
				{
					dCostPriceOut = new BigDecimal(0);
				}
			}
			UpdateDataTbl(oRow, dCostMoneyOut, dCostPriceOut, sBatchNO);
			//数据来源型业务模式更改 计算过成本价格的记录将不出现在未计算成本差异的明细中
			oRow.bkUpdateInt("IsUser", 1);
		}
		else
		{
			UpdateDataTbl(oRow, StockTable.Fields.GetCostMoney(oRow), StockTable.Fields.GetCostPrice(oRow), sBatchNO);
		}
	}
	
	/**
	 * 期间平均和工序平均特殊处理领料退库单成本价格
	 * @param sSourceID
	 * @throws Throwable
	 */
	public BigDecimal GetSourceCostPriceFromProduceUse(String sSourceID) throws Throwable
	{
		// Unlike GetSourceCostPrice, sSourceID is matched directly against the stock bill detail's
		// BillDtlId, with no step through a return detail; no match yields 0.
		String sSQL = null;
		sSQL = UIGlobal.stringFormat("select {0},{1} from {2} where {0}={3}", "BillDtlId", "GoodsPrice", "SCM_StockBillDtl", sSourceID);
		BKRowSet oSourceRow = UIGlobal.Query(sSQL,env);//获取领料出库的数据
		if (oSourceRow.bkSize() > 0)
		{
			oSourceRow.bkFirst();
			return StockTable.Fields.GetCostPrice(oSourceRow);//获取出库单价格
		}
		return new BigDecimal(0);
	}
	
}
