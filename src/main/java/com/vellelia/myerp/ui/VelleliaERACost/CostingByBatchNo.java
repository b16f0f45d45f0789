/*
 * Costs stock bill detail rows batch by batch. Each Calculate pass filters the shared row set _DT
 * to one kind of movement, sorts it by CheckDateTime and prices each row in that order. Outbound
 * rows and returns take their cost from the inbound detail lines they are hooked to. Each hooked
 * quantity and money is carried out of _Balance under that inbound detail ID as the batch. The
 * summed money, a derived price and IsUser=1 are then written back onto the row. Every pass saves
 * the row set status first and restores it at the end, so passes can run one after another on the
 * same _DT.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.math.BigDecimal;

public class CostingByBatchNo extends Costing {
	public CostingByBatchNo(Env env) {
		super(env);
	}

	@Override
	protected void CalculateProduceIn() throws Throwable {
		BKRowSet oRow = _DT;
		// The status is saved so the filter and sort below can be undone at the end; without the
		// restore, later passes over _DT would see only these rows.
		String rstStatus = oRow.getRowSetStatus();
		oRow.setFilter("(" + Filters.ProduceIn + ") or (" + Filters.SubContactIn + ")");
		// Production and subcontract receipts are costed together in one CheckDateTime-ordered
		// pass.
		oRow.bkSort("CheckDateTime");
		for (oRow.bkFirst(); !oRow.bkIsAfterLast(); oRow.bkNext()) {
			CalProduceInCost(oRow);
		}
		oRow.setRowSetStatus(rstStatus);
	}

	@Override
	protected void CalculateStockInReturn() throws Throwable {
		String sFilters = "";
		// When warehouse types are in use, returns whose OWareHouseType is 1 or 2 are left out of
		// this pass; otherwise every stock-in return row is taken.
		if (UIGlobal.getExistWareHouseType(this.env)) {
			sFilters = "(" + Filters.StockInReturn + ") and (" + "OWareHouseType" + " <> 1 and " + "OWareHouseType"
					+ "<> 2)";
		} else {
			sFilters = "(" + Filters.StockInReturn + ")";
		}
		BKRowSet oRow = _DT;
		String rstStatus = oRow.getRowSetStatus();
		oRow.setFilter(sFilters);
		oRow.bkSort("CheckDateTime");
		for (oRow.bkFirst(); !oRow.bkIsAfterLast(); oRow.bkNext()) {
			GetReturnCostFromIn(oRow);
		}
		oRow.setRowSetStatus(rstStatus);
	}

	/**
	 * 根据出库单，取对应的入库单成本
	 */
	private void GetReturnCostFromIn(BKRowSet oRow) throws Throwable {
		// The row's DSrcID serves as the batch key into _Balance, so the return is priced from the
		// end balance of that source batch.
		String sBatchNO = StockTable.Fields.GetDSrcID(oRow);
		int iMaterialID = StockTable.Fields.GetMaterial(oRow);
		BigDecimal iQuantityOut = StockTable.Fields.GetQuantity(oRow);
		RefParameter<BigDecimal> dCostMoneyIn = new RefParameter<BigDecimal>(), iQuantityIn = new RefParameter<BigDecimal>();
		dCostMoneyIn.refValue = new BigDecimal(0);
		iQuantityIn.refValue = new BigDecimal(0);
		_Balance.GetEndData(iMaterialID, sBatchNO, dCostMoneyIn, iQuantityIn);
		// GetOutCostMoney is given the batch's end quantity and money plus the returned quantity,
		// and its result becomes the row's GoodsMoney.
		BigDecimal dCostMoneyOut = GetOutCostMoney(iQuantityIn.getValue(), dCostMoneyIn.getValue(), iQuantityOut, 2);
		// Unit price keeps 9 decimals with rounding mode 4 (HALF_UP), so 100 over 3 gives
		// 33.333333333; a zero quantity makes divide throw ArithmeticException.
		BigDecimal dCostPriceOut = dCostMoneyOut.divide(iQuantityOut, 9, 4);
		oRow.bkUpdateBigDecimal("GoodsMoney", dCostMoneyOut);
		oRow.bkUpdateBigDecimal("GoodsPrice", dCostPriceOut);
		oRow.bkUpdateInt("IsUser", 1);

		// 按挂钩的入库明细结转成本
		String sOutDtlID = StockTable.Fields.GetDtlID(oRow);
		// HOOKQTY is aliased to BasicQty, the column the other cost row sets in this class also
		// select and read with the same quantity getter.
		BKRowSet oHookRowIn = UIGlobal.Query(
				"select ISBDETAILID,OSBDETAILID,HOOKQTY as BasicQty from " + "scm_inventoryhook where OSBDETAILID = "
						+ sOutDtlID,
				env);
		oHookRowIn.setFilter("OSBDETAILID=" + StockTable.Fields.GetDtlID(oRow));
		for (oHookRowIn.bkFirst(); !oHookRowIn.bkIsAfterLast(); oHookRowIn.bkNext()) {
			String sHookRowInID = VariantConvertor.toString(oHookRowIn.bkGetInt("ISBDETAILID"));
			BigDecimal iQuantityHook = StockTable.Fields.GetQuantity(oHookRowIn);
			// Each hook's share of money is derived from the whole row's quantity and money, and
			// the hooked inbound detail ID is the batch it is carried out of.
			BigDecimal dCostMoneyHook = GetOutCostMoney(iQuantityOut, dCostMoneyOut, iQuantityHook, 2);
			_Balance.Carryout(_CorpAwId, StockTable.Fields.GetMaterial(oRow), sHookRowInID, iQuantityHook,
					dCostMoneyHook, StockTable.Fields.GetCostEssence(oRow));
		}
	}

	@Override
	protected void CalculateProduceUseAndReturn() throws Throwable {
		BKRowSet oRow = _DT;
		String rstStatus = oRow.getRowSetStatus();
		// Production and subcontract returns are costed in a first pass, then uses in a second
		// pass on the same _DT; the saved status is restored only after both.
		oRow.setFilter("(" + Filters.ProduceReturn + ") or (" + Filters.SubContactReturn + ")");
		oRow.bkSort("CheckDateTime");
		for (oRow.bkFirst(); !oRow.bkIsAfterLast(); oRow.bkNext()) {
			GetInCostFromOut(oRow);
		}
		oRow.setFilter("(" + Filters.ProduceUse + ") or (" + Filters.SubContactUse + ")");
		oRow.bkSort("CheckDateTime");
		for (oRow.bkFirst(); !oRow.bkIsAfterLast(); oRow.bkNext()) {
			GetOutCostFromIn(oRow);
		}
		oRow.setRowSetStatus(rstStatus);
	}

	@Override
	protected void CalculateStockOut() throws Throwable {
		String sFilters = "";
		if (UIGlobal.getExistWareHouseType(this.env)) {
			sFilters = "(" + Filters.StockOut + ")";
			// Commission-sale rows join this pass only when warehouse types exist and the current
			// account set has commission sale enabled.
			if (UIGlobal.getCurrentCorpAw().getCommissionSale()) {
				sFilters += " or (" + Filters.CommissionSale + ")";
			}
		} else {
			sFilters = "(" + Filters.StockOut + ")";
		}
		BKRowSet oRow = _DT;
		String rstStatus = oRow.getRowSetStatus();
		oRow.setFilter(sFilters);
		// Sorting by check time makes earlier bills carry out of the hooked batches in _Balance
		// before later ones.
		oRow.bkSort("CheckDateTime");
		for (oRow.bkFirst(); !oRow.bkIsAfterLast(); oRow.bkNext()) {
			GetOutCostFromIn(oRow);
		}
		oRow.setRowSetStatus(rstStatus);
	}

	@Override
	protected void CalculateStockOutReturnByBatch() throws Throwable {
		String sFilters = "";
		if (UIGlobal.getExistWareHouseType(this.env)) {
			// With warehouse types in use, sales returns into an IWareHouseType 3 warehouse are
			// left out of this pass.
			sFilters = "(" + Filters.StockOutReturn + ") and (" + "IWareHouseType" + " <> 3)";
		} else {
			sFilters = "(" + Filters.StockOutReturn + ")";
		}
		BKRowSet oRow = _DT;
		String rstStatus = oRow.getRowSetStatus();
		oRow.setFilter(sFilters);
		oRow.bkSort("CheckDateTime");
		for (oRow.bkFirst(); !oRow.bkIsAfterLast(); oRow.bkNext()) {
			GetInCostFromOutBySReturn(oRow);
		}
		oRow.setRowSetStatus(rstStatus);
	}

	@Override
	protected void CalculateStockOutReturn() throws Throwable {
		// 销售退货由 CalculateStockOutReturnByBatch 处理
	}

	@Override
	protected void CalculateOtherStockOut() throws Throwable {
		BKRowSet oRow = _DT;
		String rstStatus = oRow.getRowSetStatus();
		oRow.setFilter(Filters.OtherStockOut);
		oRow.bkSort("CheckDateTime");
		for (oRow.bkFirst(); !oRow.bkIsAfterLast(); oRow.bkNext()) {
			// The rewrite must come before costing, because GetOutCostFromIn reads the row's
			// CostEssence when it carries out each batch.
			if (StockTable.Fields.GetBussinesType(oRow) == BussinesType.Transform
					&& StockTable.Fields.GetFlag(oRow) == CostFlag.Out) {
				// 转换出库明细的成本要素改为 PositiveOut
				oRow.bkUpdateInt("CostEssence", CostEssence.PositiveOut.getValue());
			}

			GetOutCostFromIn(oRow);
		}
		oRow.setRowSetStatus(rstStatus);
	}

	/**
	 * 按挂钩记录计算退回入库成本并结转
	 */
	@Override
	protected void GetInCostFromOut(BKRowSet oRow) throws Throwable {
		// A positive DSrcID means the row has a source detail line; otherwise, or if no source row
		// set is obtained, the row keeps its own money and price via UpdateDataTbl.
		String sSourceID = StockTable.Fields.GetDSrcID(oRow);
		String sBatchNO = "";
		// Under period-average costing the batch key is empty, otherwise it is the row's own
		// detail ID; the loop below reassigns it, so this value reaches only the UpdateDataTbl
		// fallbacks.
		if (this.IsCostingPeriodAverage()) {
			sBatchNO = "";
		} else {
			sBatchNO = StockTable.Fields.GetDtlID(oRow);
		}
		if (VariantConvertor.toInt(sSourceID) > 0) {
			// The source line is looked up first in _DT under a BillDtlId filter and, when it is
			// not there, read from SCM_StockBillDtl by a fresh query.
			BKRowSet oSourceRow = this._DT;
			String rstStatus = oSourceRow.getRowSetStatus();
			oSourceRow.setFilter("BillDtlId" + "=" + sSourceID);
			if (oSourceRow.bkSize() > 0) {
				oSourceRow.bkFirst();
			} else {
				// Restores _DT before oSourceRow is switched to the queried row set, so the
				// BillDtlId filter is not left on _DT.
				oSourceRow.setRowSetStatus(rstStatus);
				String sSQL = UIGlobal.stringFormat("select {0},{1},{2} from {3} where {0}={4}",
						"BillDtlId", "GoodsMoney", "BasicQty", "SCM_StockBillDtl", sSourceID);
				oSourceRow = UIGlobal.Query(sSQL, env);
				rstStatus = oSourceRow.getRowSetStatus();
				if (oSourceRow.bkSize() > 0) {
					oSourceRow.bkFirst();
				}
			}
			if (oSourceRow != null) {
				BigDecimal dSumCostMoneyOut = new BigDecimal(0);
				// The 1=2 condition returns no rows, giving an empty row set with the cost columns
				// that the hook call below fills and the loop then reads.
				BKRowSet oCostRow = UIGlobal.Query(
						"select BillDtlID,BasicQty,GoodsPrice,GoodsMoney from SCM_StockBillDtl where 1=2",
						env);
				// Puts oSourceRow back to the status saved before filtering, which for _DT removes
				// the BillDtlId filter.
				oSourceRow.setRowSetStatus(rstStatus);
				int iItemID = StockTable.Fields.GetMaterial(oRow);
				BigDecimal iQuantityOut = StockTable.Fields.GetQuantity(oRow);
				RefParameter<BigDecimal> dCostMoneyIn = new RefParameter<BigDecimal>(),
						iQuantityIn = new RefParameter<BigDecimal>();
				dCostMoneyIn.refValue = new BigDecimal(0);
				iQuantityIn.refValue = new BigDecimal(0);
				String sOutDtlID = StockTable.Fields.GetDtlID(oRow);
				this.GetReturnBKRowSetCostFromHook(iItemID, sOutDtlID, dCostMoneyIn, iQuantityIn, iQuantityOut, oCostRow,
						false);
				// Each cost row's detail ID is the batch carried out of _Balance, with that row's
				// quantity and money and the outer row's CostEssence; the moneys add up to the
				// row's total.
				while (!oCostRow.bkIsAfterLast()) {
					sBatchNO = StockTable.Fields.GetDtlID(oCostRow);
					dSumCostMoneyOut = dSumCostMoneyOut.add(StockTable.Fields.GetCostMoney(oCostRow));
					_Balance.Carryout(_CorpAwId, iItemID, sBatchNO, StockTable.Fields.GetQuantity(oCostRow),
							StockTable.Fields.GetCostMoney(oCostRow), StockTable.Fields.GetCostEssence(oRow));
					oCostRow.bkNext();
				}
				// Price is the summed money over the row's quantity, at 9 decimals, half-up: hooks
				// of 4 at 40 and 6 at 66 on a row of 10 give 106 and 10.600000000.
				BigDecimal dCostPriceOut = dSumCostMoneyOut.divide(StockTable.Fields.GetQuantity(oRow), 9, 4);
				oRow.bkUpdateBigDecimal("GoodsMoney", dSumCostMoneyOut);
				oRow.bkUpdateBigDecimal("GoodsPrice", dCostPriceOut);
				oRow.bkUpdateInt("IsUser", 1);
			} else {
				UpdateDataTbl(oRow, StockTable.Fields.GetCostMoney(oRow), StockTable.Fields.GetCostPrice(oRow),
						sBatchNO);
			}
		} else {
			UpdateDataTbl(oRow, StockTable.Fields.GetCostMoney(oRow), StockTable.Fields.GetCostPrice(oRow), sBatchNO);
		}
	}

	/**
	 * 按挂钩记录计算销售退货入库成本并结转
	 */
	@Override
	protected void GetInCostFromOutBySReturn(BKRowSet oRow) throws Throwable {
		String sSourceID = StockTable.Fields.GetDSrcID(oRow);
		String sBatchNO = "";
		if (this.IsCostingPeriodAverage()) {
			sBatchNO = "";
		} else {
			sBatchNO = StockTable.Fields.GetDtlID(oRow);
		}
		if (VariantConvertor.toInt(sSourceID) > 0) {
			BKRowSet oSourceRow = this._DT;
			String rstStatus = oSourceRow.getRowSetStatus();
			oSourceRow.setFilter("BillDtlId" + "=" + sSourceID);
			if (oSourceRow.bkSize() > 0) {
				oSourceRow.bkFirst();
			} else {
				oSourceRow.setRowSetStatus(rstStatus);
				// Unlike GetInCostFromOut, the fallback query goes through SCM_SReturnDtl: it
				// reads the stock bill line named by the DSourceID of the sales-return detail
				// whose BillDtlId is this row's DSrcID.
				String sSQL = UIGlobal.stringFormat(
						"select {0},{1},{2} from {3} where {0}=(select DSourceID from SCM_SReturnDtl where {0}={4})",
						"BillDtlId", "GoodsMoney", "BasicQty", "SCM_StockBillDtl", sSourceID);
				oSourceRow = UIGlobal.Query(sSQL, env);
				rstStatus = oSourceRow.getRowSetStatus();
				if (oSourceRow.bkSize() > 0) {
					oSourceRow.bkFirst();
				}
			}
			if (oSourceRow != null) {
				BigDecimal dSumCostMoneyOut = new BigDecimal(0);
				BKRowSet oCostRow = UIGlobal.Query(
						"select BillDtlID,BasicQty,GoodsPrice,GoodsMoney from SCM_StockBillDtl where 1=2",
						env);
				oSourceRow.setRowSetStatus(rstStatus);
				int iItemID = StockTable.Fields.GetMaterial(oRow);
				RefParameter<BigDecimal> dCostMoneyIn = new RefParameter<BigDecimal>(),
						iQuantityIn = new RefParameter<BigDecimal>();
				dCostMoneyIn.refValue = new BigDecimal(0);
				iQuantityIn.refValue = new BigDecimal(0);
				String sOutDtlID = StockTable.Fields.GetDtlID(oRow);
				// This overload takes the returned quantity but not the boolean flag that
				// GetInCostFromOut passes.
				this.GetReturnBKRowSetCostFromHook(iItemID, sOutDtlID, dCostMoneyIn, iQuantityIn,
						StockTable.Fields.GetQuantity(oRow), oCostRow);
				// The loop starts at bkFirst, so the cost rows are read from the first one onward.
				for (oCostRow.bkFirst(); !oCostRow.bkIsAfterLast(); oCostRow.bkNext()) {
					sBatchNO = StockTable.Fields.GetDtlID(oCostRow);
					dSumCostMoneyOut = dSumCostMoneyOut.add(StockTable.Fields.GetCostMoney(oCostRow));
					_Balance.Carryout(_CorpAwId, iItemID, sBatchNO, StockTable.Fields.GetQuantity(oCostRow),
							StockTable.Fields.GetCostMoney(oCostRow), StockTable.Fields.GetCostEssence(oRow));
				}
				BigDecimal dCostPriceOut = dSumCostMoneyOut.divide(StockTable.Fields.GetQuantity(oRow), 9, 4);
				oRow.bkUpdateBigDecimal("GoodsMoney", dSumCostMoneyOut);
				oRow.bkUpdateBigDecimal("GoodsPrice", dCostPriceOut);
				oRow.bkUpdateInt("IsUser", 1);
			} else {
				UpdateDataTbl(oRow, StockTable.Fields.GetCostMoney(oRow), StockTable.Fields.GetCostPrice(oRow),
						sBatchNO);
			}
		} else {
			UpdateDataTbl(oRow, StockTable.Fields.GetCostMoney(oRow), StockTable.Fields.GetCostPrice(oRow), sBatchNO);
		}
	}

	/**
	 * 按挂钩的入库批次计算出库成本并结转
	 */
	private void GetOutCostFromIn(BKRowSet oRow) throws Throwable {
		BigDecimal dSumCostMoneyOut = new BigDecimal(0);
		BKRowSet oCostRow = UIGlobal.Query(
				"select BillDtlID,BasicQty,GoodsPrice,GoodsMoney from SCM_StockBillDtl where 1=2",
				env);
		int iItemID = StockTable.Fields.GetMaterial(oRow);
		RefParameter<BigDecimal> dCostMoneyIn = new RefParameter<BigDecimal>(), iQuantityIn = new RefParameter<BigDecimal>();
		dCostMoneyIn.refValue = new BigDecimal(0);
		iQuantityIn.refValue = new BigDecimal(0);
		String sOutDtlID = StockTable.Fields.GetDtlID(oRow);
		// The hook call fills oCostRow with the rows read by the loop, whose detail IDs serve as
		// batch keys for the carry-out.
		this.GetOutBKRowSetCostFromHook(iItemID, sOutDtlID, dCostMoneyIn, iQuantityIn,
				StockTable.Fields.GetQuantity(oRow), oCostRow);
		// bkFirst is guarded by size; with no cost rows nothing is carried out and the summed
		// money stays 0.
		if (oCostRow.bkSize() > 0) {
			oCostRow.bkFirst();
		}
		while (oCostRow.bkIsAfterLast() == false) {
			String sBatchNO = StockTable.Fields.GetDtlID(oCostRow);
			dSumCostMoneyOut = dSumCostMoneyOut.add(StockTable.Fields.GetCostMoney(oCostRow));
			_Balance.Carryout(_CorpAwId, iItemID, sBatchNO, StockTable.Fields.GetQuantity(oCostRow),
					StockTable.Fields.GetCostMoney(oCostRow), StockTable.Fields.GetCostEssence(oRow));
			oCostRow.bkNext();
		}
		// A zero row quantity makes this divide throw ArithmeticException before anything is
		// written back to the row.
		BigDecimal dCostPriceOut = dSumCostMoneyOut.divide(StockTable.Fields.GetQuantity(oRow), 9, 4);
		oRow.bkUpdateBigDecimal("GoodsMoney", dSumCostMoneyOut);
		oRow.bkUpdateBigDecimal("GoodsPrice", dCostPriceOut);
		oRow.bkUpdateInt("IsUser", 1);
	}
}
