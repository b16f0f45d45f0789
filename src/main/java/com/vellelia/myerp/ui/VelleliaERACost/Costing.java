/*
 * Costs stock-bill lines held in a shared rowset and carries the results into a balance table.
 * Calculate stores the rowset, the balance table, the material and the account-set id in fields,
 * then runs seven per-category hooks in a fixed order; those hooks are empty here, so the actual
 * pass depends on overriding classes, which reuse the helpers below. The helpers value a receipt
 * from its source line, from an order's issued material cost, or by walking inventory hook records
 * recursively back to the receipts they consumed. Commit then turns each row flagged as updated
 * into an SQL statement. Batch numbers are left empty when the running class is
 * CostingPeriodAverage; otherwise a line id is used.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * State shared between Calculate and the helpers lives in instance fields, so one instance should
 * cost one rowset at a time.
 */
public class Costing {// 所有计算的基类

	/**
	 * Filter expressions over the rowset's BussType, CostEssence, Flag and Essence columns; each
	 * {n} placeholder is replaced by the matching later argument, and the strings are built once
	 * when the class is initialised.
	 */
	public static class Filters {// 计算过滤器
		// 生产入库
		public static String ProduceIn = UIGlobal.stringFormat("{0}={1} and {2}={3}", "BussType",
				BussinesType.Produce, "CostEssence", CostEssence.PositiveIn);
		// 领料出库
		public static String ProduceUse = UIGlobal.stringFormat("{0}={1} and {2}={3}", "BussType",
				BussinesType.Produce, "CostEssence", CostEssence.PositiveOut);

		/**
		 * Produce lines whose CostEssence is NegativeOut, the return counterpart of ProduceUse.
		 */
		public static String ProduceReturn = UIGlobal.stringFormat("{0}={1} and {2}={3}",
				"BussType", BussinesType.Produce, "CostEssence",
				CostEssence.NegativeOut);

		/**
		 * Issue and return in one filter; {2} appears twice, so both branches test the same
		 * CostEssence column.
		 */
		public static String ProduceUseAndReturn = UIGlobal.stringFormat("{0}={1} and ({2}={3} or {2}={4})",
				"BussType", BussinesType.Produce, "CostEssence",
				CostEssence.PositiveOut, CostEssence.NegativeOut);

		// 委外入库
		public static String SubContactIn = UIGlobal.stringFormat("{0}={1} and {2}={3}",
				"BussType", BussinesType.SubContact, "CostEssence",
				CostEssence.PositiveIn);
		// 委外领用
		public static String SubContactUse = UIGlobal.stringFormat("{0}={1} and {2}={3}",
				"BussType", BussinesType.SubContact, "CostEssence",
				CostEssence.PositiveOut);
		// 委外退料
		public static String SubContactReturn = UIGlobal.stringFormat("{0}={1} and {2}={3}",
				"BussType", BussinesType.SubContact, "CostEssence",
				CostEssence.NegativeOut);

		/**
		 * Same shape as ProduceUseAndReturn, but for SubContact lines.
		 */
		public static String SubContactUseAndReturn = UIGlobal.stringFormat("{0}={1} and ({2}={3} or {2}={4})",
				"BussType", BussinesType.SubContact, "CostEssence",
				CostEssence.PositiveOut, CostEssence.NegativeOut);

		// 销售出库
		public static String StockOut = UIGlobal.stringFormat("{0}={1} and {2}={3}", "BussType",
				BussinesType.Sales, "CostEssence", CostEssence.PositiveOut);
		// 销售退货
		public static String StockOutReturn = UIGlobal.stringFormat("{0}={1} and {2}={3}",
				"BussType", BussinesType.Sales, "CostEssence",
				CostEssence.NegativeOut);

		// 调拨. 其他出库
		public static String OtherStockOut = UIGlobal.stringFormat(
				"(({0}={1} or {0}={4}) and {2}={3}) or ({0}={5} and {6}=0)", "BussType",
				BussinesType.Stock, "CostEssence", CostEssence.PositiveOut, BussinesType.Taking,
				BussinesType.Transform, "Flag");

		// 盘盈. 调拨. 采购入库
		public static String StockIn = UIGlobal.stringFormat(
				"(({0}={1} or {0}={4} or {0}={5}) and {2}={3}) or ({0}={6} and {7}={8})",
				"BussType", BussinesType.Stock, "CostEssence",
				CostEssence.PositiveIn, BussinesType.Order, BussinesType.Taking, BussinesType.Transform,
				"Flag", CostFlag.In);
		// 采购退货
		public static String StockInReturn = UIGlobal.stringFormat("{0}={1} and {2}={3}",
				"BussType", BussinesType.Order, "CostEssence",
				CostEssence.NegativeIn);

		// 冲回费用(留库存的部分转出)
		public static String ChargeBack = UIGlobal.stringFormat("{0}={1} and (({2}={3} and {5}={6}) or {2}={4})",
				"BussType", BussinesType.Cost, "CostEssence", CostEssence.PositiveIn,
				CostEssence.NegativeIn, "Essence", EssenceMode.In);

		// 代管物资
		public static String ToManage = UIGlobal.stringFormat("{0}={1} and {2}={3}", "BussType",
				BussinesType.ToManage, "CostEssence", CostEssence.PositiveIn);

		/**
		 * Positive receipts of the ConsignmentStock business type; BalanceMigrate adds this only
		 * when the current account set enables consignment stock.
		 */
		public static String ConsignmentStock = UIGlobal.stringFormat("{0}={1} and {2}={3}",
				"BussType", BussinesType.ConsignmentStock, "CostEssence",
				CostEssence.PositiveIn);

		// 代销物资
		public static String CommissionSale = UIGlobal.stringFormat("{0}={1} and {2}={3}",
				"BussType", BussinesType.CommissionSale, "CostEssence",
				CostEssence.PositiveOut);

		// 货币调整单
		public static String MoneyAdjust = UIGlobal.stringFormat("{0}={1} and {2}={3} and {4}={5}",
				"BussType", BussinesType.Cost, "CostEssence", CostEssence.PositiveIn,
				"Essence", EssenceMode.Move);

	}

	/**
	 * The Env is passed to every query this class issues through UIGlobal.Query.
	 */
	public Costing(Env env) {
		this.env = env;
	}

	/**
	 * Rowset being costed, set by Calculate and read by Commit, GetInCostFromOut and
	 * GetInCostFromOutBySReturn; those methods filter it in place and restore its saved status
	 * afterwards.
	 */
	protected BKRowSet _DT;
	/**
	 * Balance table that UpdateDataTbl carries results into and that GetCostMoneyOut and
	 * GetCostMoneyReturn read closing figures from; it is null until Calculate runs.
	 */
	protected BalanceTable _Balance;

	protected int _Material;
	/**
	 * Account-set id passed to each Carryout made through UpdateDataTbl.
	 */
	protected int _CorpAwId;
	protected Env env;

	public void Calculate(BKRowSet oDT, BalanceTable oBalance, int iMaterial, int iCorpAwId) throws Throwable {
		try {
			// The fields must be set before the hooks run, because UpdateDataTbl and
			// GetCostMoneyOut read _Balance and _CorpAwId instead of taking them as parameters.
			_DT = oDT;
			_Balance = oBalance;
			_Material = iMaterial;
			_CorpAwId = iCorpAwId;

			// The order is fixed: production receipts, purchase returns, subcontract returns,
			// production issues and returns, sales, sales returns, then other issues, so each step
			// sees the balance changes made by the steps before it.
			CalculateProduceIn();// 1.生产入库
			CalculateStockInReturn();// 2.采购退货
			CalculateStockOutReturnByBatch();// 3.委外 退料
			CalculateProduceUseAndReturn();// 4.生产 退货领用
			CalculateStockOut();// 5.销售
			CalculateStockOutReturn();// 6.销售退货
			CalculateOtherStockOut();// 7其他出库
		} catch (Throwable t) {
			throw t;
		}

	}

	/**
	 * Only rows whose RowSetFlag equals "update", ignoring case, produce a statement; the list is
	 * empty when none match. The walk starts at the rowset's current position, because no bkFirst
	 * is called here.
	 */
	public ArrayList<String> Commit() throws Throwable {
		ArrayList<String> lRet = new ArrayList<String>();

		BKRowSet oRow = _DT;

		while (!oRow.bkIsAfterLast()) {
			if (oRow.getRowSetFlag().equalsIgnoreCase("update")) {
				lRet.add(StockTable.Fields.GetUpdateSql(oRow));
			}
			oRow.bkNext();
		}

		return lRet;
	}

	// 货币调整单结转到余额表
	public void UpdateMoneyAdjustData(BKRowSet oDT, BalanceTable oBalance, int iCorpAwId) throws Throwable {
		String sBatchNO;

		BKRowSet oRow = oDT;
		String rstStatus = oRow.getRowSetStatus();

		// Only lines matching MoneyAdjust are carried; that filter requires Essence Move, so these
		// lines never overlap the PositiveIn branch of ChargeBack, which requires Essence In.
		oRow.setFilter(Filters.MoneyAdjust);
		// Sorting by CheckDateTime carries adjustments in the order they were checked, so each
		// Carryout sees the balance left by the earlier ones.
		oRow.bkSort("CheckDateTime");

		oRow.bkFirst();

		while (!oRow.bkIsAfterLast()) {
			if (IsCostingPeriodAverage())
				sBatchNO = "";
			else
				sBatchNO = StockTable.Fields.GetBatchIndex(oRow);

			oBalance.Carryout(iCorpAwId, StockTable.Fields.GetMaterial(oRow), sBatchNO,
					StockTable.Fields.GetQuantity(oRow), StockTable.Fields.GetCostMoney(oRow),
					StockTable.Fields.GetCostEssence(oRow));

			oRow.bkNext();
		}

		// Restores the status saved before filtering and sorting, so the caller gets the rowset
		// back in its earlier state.
		oRow.setRowSetStatus(rstStatus);
	}

	// 入库数据结转到余额表
	public void BalanceMigrate(BKRowSet oDT, BalanceTable oBalance, int iCorpAwId) throws Throwable {
		BKRowSet oRow;

		String rstStatus;
		String sFilters;

		String sBatchNO;

		// When the warehouse-type setting is on, managed goods and consignment receipts are added
		// as further OR branches if the current account set enables them; otherwise only stock
		// receipts and charge-backs are migrated. Each filter is wrapped in parentheses, so its
		// own or terms stay grouped.
		if (UIGlobal.getExistWareHouseType(env)) {
			sFilters = "(" + Filters.StockIn + ") or (" + Filters.ChargeBack + ")";

			if (UIGlobal.getCurrentCorpAw().getToManage())
				sFilters += " or (" + Filters.ToManage + ")";

			if (UIGlobal.getCurrentCorpAw().getConsignmentStock())
				sFilters += " or (" + Filters.ConsignmentStock + ")";

		} else
			sFilters = "(" + Filters.StockIn + ") or (" + Filters.ChargeBack + ")";

		oRow = oDT;
		rstStatus = oRow.getRowSetStatus();
		oRow.setFilter(sFilters);

		oRow.bkFirst();

		while (!oRow.bkIsAfterLast()) {
			// Transform lines flagged In are rewritten to PositiveIn before their CostEssence is
			// read, so Carryout receives them as receipts.
			SetTransformPositiveIn(oRow);
			// Batch choice: empty for period-average costing; for Cost-type lines that are
			// PositiveIn or NegativeIn, the line's DOrderID, so the amount lands on the batch that
			// id names instead of starting a new one; for every other line, its own detail id.
			if (IsCostingPeriodAverage())
				sBatchNO = "";
			else if (StockTable.Fields.GetBussinesType(oRow) == BussinesType.Cost
					&& (StockTable.Fields.GetCostEssence(oRow) == CostEssence.NegativeIn
							|| StockTable.Fields.GetCostEssence(oRow) == CostEssence.PositiveIn))// 基本成本之间
				sBatchNO = StockTable.Fields.GetDOrderID(oRow);
			else
				sBatchNO = StockTable.Fields.GetDtlID(oRow);
			oBalance.Carryout(iCorpAwId, StockTable.Fields.GetMaterial(oRow), sBatchNO,
					StockTable.Fields.GetQuantity(oRow), StockTable.Fields.GetCostMoney(oRow),
					StockTable.Fields.GetCostEssence(oRow));

			oRow.bkNext();
		}

		// Undoes the filter on the caller's rowset using the status saved before it.
		oRow.setRowSetStatus(rstStatus);
	}

	// 按发票的基本成本金额调整余额表
	public void UpdateAdjustData(BalanceTable oBalance, int iMaterialId, int iPeriodId, int iCorpAwID) throws Throwable {
		// Picks this material's invoice lines for the account set, dated within the period and
		// restricted to the bill types chosen by the BillTypeID subquery; each row supplies a
		// batch order line and its basic cost money. The date condition comes from
		// StockTable.GetDateWhereSQL for the billdate column.
		String sSQL = UIGlobal.stringFormat(
				"select DOrderID,ItemID,BasicCostMoney from SCM_InvoiceDtl d left join SCM_Invoice h on d.BillID=h.BillId where h.BillTypeID in (select ID from CP_BillType where BillClass=1 and BussType=5 and EssEnce=0) and d.{0}={1} and h.{2}={3} and {4}",
				"ItemId", iMaterialId, "CorpAwID", iCorpAwID, StockTable.GetDateWhereSQL("billdate", iPeriodId));
		BKRowSet oRow = UIGlobal.Query(sSQL, env);
		// One adjustment is made per invoice line, so several lines for the same batch each adjust
		// it in turn.
		while (!oRow.bkIsAfterLast()) {
			String sBatchNO;
			if (IsCostingPeriodAverage())
				sBatchNO = "";
			else
				sBatchNO = StockTable.Fields.GetDOrderID(oRow);
			// Each invoice line adjusts the batch named by its DOrderID, unless period-average
			// costing is in use; then the empty batch is adjusted.
			oBalance.UpdateAdjustData(iCorpAwID, StockTable.Fields.GetMaterial(oRow), sBatchNO,
					oRow.bkGetBigDecimal("BasicCostMoney"));
			oRow.bkNext();
		}
	}

	/**
	 * Writes the costed money and price into the row, then carries the row into the shared balance
	 * table under _CorpAwId; Calculate must have run first, so that _Balance is set.
	 */
	public void UpdateDataTbl(BKRowSet oRow, BigDecimal dCostMoney, BigDecimal dCostPrice, String sBatchNumber)
			throws Throwable {
		// Money is kept to 2 decimals and price to 9, matching the scales the other helpers use.
		// The row is updated before Carryout, so Carryout reads the new values back from it.
		oRow.bkUpdateBigDecimal("GoodsMoney", UIGlobal.round(dCostMoney, 2));
		oRow.bkUpdateBigDecimal("GoodsPrice", UIGlobal.round(dCostPrice, 9));
		_Balance.Carryout(_CorpAwId, StockTable.Fields.GetMaterial(oRow), sBatchNumber,
				StockTable.Fields.GetQuantity(oRow), StockTable.Fields.GetCostMoney(oRow),
				StockTable.Fields.GetCostEssence(oRow));
	}

	// 得到倒冲出库后的成本金额
	public BigDecimal GetOutCostMoney(BigDecimal iSrcAmount, BigDecimal dSrcMoney, BigDecimal iTgtAmount,
			int iDecScale) {
		// Returns the whole source money when the source quantity is zero, which avoids dividing
		// by zero, or when the target takes the full quantity, which keeps the amount exact
		// instead of rounded.
		if (iSrcAmount.compareTo(new BigDecimal(0)) == 0 || iSrcAmount.compareTo(iTgtAmount) == 0) {
			return dSrcMoney;
		}

		// Otherwise the money is prorated: 100 over 10 units with a target of 3 at scale 2 gives
		// 100*3/10 = 30.00, rounded half up.
		return dSrcMoney.multiply(iTgtAmount).divide(iSrcAmount, iDecScale, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Per-order rowsets filled by GetMOrderCost and read by CalProduceInCost; each GetMOrderCost
	 * call replaces both.
	 */
	private BKRowSet oDTMOrderCost = null;
	private BKRowSet oDTMOrderID = null;

	/**
	 * For order detail line sDorderID, loads its order ids into oDTMOrderID and one row per
	 * distinct order into oDTMOrderCost, with GoodsMoney and basicqty starting at zero. For each
	 * order it then totals, within the current period, the cost of material lines issued against
	 * every BOM line and the quantity received against every product line, and writes those totals
	 * into the order's row. NegativeOut lines subtract, so a BOM line with 50 issued and 10
	 * returned adds 40. sTableName and sBomName choose between production and subcontract order
	 * tables.
	 */
	private void GetMOrderCost(String sDorderID, String sTableName, String sBomName) throws Throwable {
		String sSQL;
		oDTMOrderID = UIGlobal.Query(
				"select Billid,BillDtlID from " + sTableName + " where BillDtlID = " + sDorderID, env);
		oDTMOrderCost = UIGlobal.Query("select Distinct Billid,0.00 as GoodsMoney,0.0000 as basicqty from "
				+ sTableName + " where BillDtlID = " + sDorderID, env);
		BKRowSet oRow = oDTMOrderCost;
		String rstStatus = oRow.getRowSetStatus();
		while (!oRow.bkIsAfterLast()) {
			String sBillID = oRow.bkGetString("BillID");
			// 材料成本
			sSQL = UIGlobal.stringFormat("select BillDtlID from " + sBomName + " where BillID ={0}", sBillID);
			BKRowSet oBomRow = UIGlobal.Query(sSQL, env);

			BigDecimal dTotalCostMoney = new BigDecimal(0);
			while (!oBomRow.bkIsAfterLast()) {
				BigDecimal dBomCostMoney = new BigDecimal(0);
				// Joins stock lines to their bill and bill type, keeping lines whose DOrderId is
				// the BOM line's detail id and whose bill date falls in the current period.
				sSQL = UIGlobal.stringFormat("select {4} from {0} dtl"
						+ " left join {1} head on dtl.billid=head.billid"
						+ " left join {2} btype on {3}=Id where {5}={6} and {7}", "SCM_StockBillDtl",
						"SCM_StockBill", "CP_BillType", "BillTypeId",
						StockTable.Fields.AllFields(), "DOrderId", StockTable.Fields.GetDtlID(oBomRow),
						StockTable.GetDateWhereSQL("billdate", UIGlobal.getCurrentPeriodId()));
				BKRowSet oMaterialRow = UIGlobal.Query(sSQL, env);
				while (!oMaterialRow.bkIsAfterLast()) {
					// 冲退的MODE是负 其余是正
					if (StockTable.Fields.GetCostEssence(oMaterialRow) == CostEssence.NegativeOut)
						dBomCostMoney = dBomCostMoney.subtract(StockTable.Fields.GetCostMoney(oMaterialRow));
					else
						dBomCostMoney = dBomCostMoney.add(StockTable.Fields.GetCostMoney(oMaterialRow));

					oMaterialRow.bkNext();
				}

				// 所有材料成本材料成本
				dTotalCostMoney = dTotalCostMoney.add(dBomCostMoney);

				oBomRow.bkNext();
			}

			// 产品数量
			sSQL = UIGlobal.stringFormat("select BillDtlID from " + sTableName + " where BillID={0}", sBillID);
			BKRowSet oProductRow = UIGlobal.Query(sSQL, env);

			BigDecimal iTotalProductQty = new BigDecimal(0);
			while (!oProductRow.bkIsAfterLast()) {
				BigDecimal iProductQty = new BigDecimal(0);
				sSQL = UIGlobal.stringFormat("select {4} from {0} dtl"
						+ " left join {1} head on dtl.billid=head.billid"
						+ " left join {2} btype on {3}=Id where {5}={6} and {7}", "SCM_StockBillDtl",
						"SCM_StockBill", "CP_BillType", "BillTypeId",
						StockTable.Fields.AllFields(), "DOrderId", StockTable.Fields.GetDtlID(oProductRow),
						StockTable.GetDateWhereSQL("billdate", UIGlobal.getCurrentPeriodId()));
				BKRowSet oProductInRow = UIGlobal.Query(sSQL, env);

				for (int l = 0; l < oProductInRow.bkSize(); l++) {
					iProductQty = iProductQty.add(StockTable.Fields.GetQuantity(oProductInRow));

					oProductInRow.bkNext();
				}

				// 所有产品数量
				iTotalProductQty = iTotalProductQty.add(iProductQty);

				oProductRow.bkNext();
			}

			// The order's row now holds its total material cost and total received quantity, which
			// CalProduceInCost uses as the source to prorate.
			oRow.bkUpdateBigDecimal("GoodsMoney", dTotalCostMoney);
			oRow.bkUpdateBigDecimal("BasicQty", iTotalProductQty);
			oRow.bkNext();
		}

		oRow.setRowSetStatus(rstStatus);

	}

	/**
	 * Costs a production or subcontract receipt line from its order's material cost. GetMOrderCost
	 * is rerun for the line's DOrderId, the order id is found in oDTMOrderID, and the matching
	 * cost row supplies money and quantity for GetOutCostMoney to prorate. For example, an order
	 * with 100.00 of material and 10 units received, costing a receipt of 4 units, gives 40.00 at
	 * a price of 10.000000000, and the cost row drops to 60.00 and 6. With no order row, the line
	 * keeps its own money and price.
	 */
	public void CalProduceInCost(BKRowSet oRow) throws Throwable {

		if (StockTable.Fields.GetBussinesType(oRow) == BussinesType.Produce) {
			GetMOrderCost(oRow.bkGetString("DOrderId"), "SCM_MOrderDtl", "SCM_MOrderBom");
		} else if (StockTable.Fields.GetBussinesType(oRow) == BussinesType.SubContact) {
			GetMOrderCost(oRow.bkGetString("DOrderId"), "SCM_WOrderDtl", "SCM_WOrderBom");
		}

		String sBatchNO;

		if (IsCostingPeriodAverage())// 移动平均需要使用数据库中的批号
			sBatchNO = "";
		else
			sBatchNO = StockTable.Fields.GetDtlID(oRow);

		BKRowSet oSrcRows = oDTMOrderID;

		String rstStatus1 = oSrcRows.getRowSetStatus();
		// Both shared rowsets are filtered here and restored from their saved statuses before the
		// method returns.
		oSrcRows.setFilter("BillDtlId=" + oRow.bkGetString("DOrderId"));

		if (oSrcRows.bkSize() > 0) {
			oSrcRows.bkFirst();
			String sMOrderID = oSrcRows.bkGetString("BillID");

			BKRowSet oSrcRow = oDTMOrderCost;
			String rstStatus2 = oSrcRow.getRowSetStatus();
			oSrcRow.setFilter("BillID=" + sMOrderID);
			oSrcRow.bkFirst();

			BigDecimal dCostMoneySrc = StockTable.Fields.GetCostMoney(oSrcRow);
			BigDecimal iQuantitySrc = StockTable.Fields.GetQuantity(oSrcRow);

			// 计算并更新源单 出货成本等信息
			BigDecimal iQuantityIn = StockTable.Fields.GetQuantity(oRow);
			BigDecimal dCostMoneyIn = GetOutCostMoney(iQuantitySrc, dCostMoneySrc, iQuantityIn, 2);
			// A receipt quantity of zero makes this division throw ArithmeticException.
			BigDecimal dCostPriceIn = dCostMoneyIn.divide(StockTable.Fields.GetQuantity(oRow), 9,
					BigDecimal.ROUND_HALF_UP);

			oSrcRow.bkUpdateBigDecimal("GoodsMoney", StockTable.Fields.GetCostMoney(oSrcRow).subtract(dCostMoneyIn));
			oSrcRow.bkUpdateBigDecimal("BasicQty", StockTable.Fields.GetQuantity(oSrcRow).subtract(iQuantityIn));

			UpdateDataTbl(oRow, dCostMoneyIn, dCostPriceIn, sBatchNO);
			// IsUser is set to 1 only when the cost came from the order, not in the fallback
			// branch.
			oRow.bkUpdateInt("IsUser", 1);// 已被使用
			oSrcRow.setRowSetStatus(rstStatus2);
		} else {
			UpdateDataTbl(oRow, StockTable.Fields.GetCostMoney(oRow), StockTable.Fields.GetCostPrice(oRow), sBatchNO);
		}

		oSrcRows.setRowSetStatus(rstStatus1);

	}

	/**
	 * Costs a receipt from the line named by its DSrcID. That line is looked up first in the
	 * rowset being costed, so any cost already written to it in this pass is used; otherwise its
	 * stored values are read from SCM_StockBillDtl. The unit cost is rounded to 2 decimals before
	 * scaling: 100.00 over 3 units gives 33.33, so 2 units get 66.66 at a price of 33.330000000. A
	 * DSrcID of zero or less keeps the line's own cost.
	 */
	protected void GetInCostFromOut(BKRowSet oRow) throws Throwable {
		String sSourceID = StockTable.Fields.GetDSrcID(oRow);
		String sBatchNO;
		if (IsCostingPeriodAverage())// 移动平均需要使用数据库中的批号
			sBatchNO = "";
		else
			sBatchNO = StockTable.Fields.GetDtlID(oRow);
		if (VariantConvertor.toInt(sSourceID) > 0) {
			BKRowSet oSourceRow = _DT;
			String rstStatus = oSourceRow.getRowSetStatus();
			oSourceRow.setFilter("BillDtlId=" + sSourceID);

			if (oSourceRow.bkSize() > 0) {
				oSourceRow.bkFirst();
			} else {
				// The filter on _DT is undone before querying, and rstStatus is replaced by the
				// new rowset's status, so the restore below applies to the rowset actually read.
				oSourceRow.setRowSetStatus(rstStatus);
				String sSQL = UIGlobal.stringFormat("select {0},{1},{2} from {3} where {0}={4}",
						"BillDtlId", "GoodsMoney", "BasicQty",
						"SCM_StockBillDtl", sSourceID);
				oSourceRow = UIGlobal.Query(sSQL, env);
				oSourceRow.bkFirst();
				rstStatus = oSourceRow.getRowSetStatus();
			}
			BigDecimal dCostMoneyOut = StockTable.Fields.GetCostMoney(oSourceRow);
			BigDecimal iQuantityOut = StockTable.Fields.GetQuantity(oSourceRow);
			oSourceRow.setRowSetStatus(rstStatus);

			BigDecimal iQuantityIn = StockTable.Fields.GetQuantity(oRow);
			BigDecimal dCostMoneyIn = dCostMoneyOut.divide(iQuantityOut, 2, BigDecimal.ROUND_HALF_UP)
					.multiply(iQuantityIn);
			BigDecimal dCostPriceIn = dCostMoneyIn.divide(iQuantityIn, 9, BigDecimal.ROUND_HALF_UP);

			UpdateDataTbl(oRow, dCostMoneyIn, dCostPriceIn, sBatchNO);
			oRow.bkUpdateInt("IsUser", 1);// 已被使用
		} else {
			UpdateDataTbl(oRow, StockTable.Fields.GetCostMoney(oRow), StockTable.Fields.GetCostPrice(oRow), sBatchNO);
		}
	}

	// 按销售退货转换
	protected void GetInCostFromOutBySReturn(BKRowSet oRow) throws Throwable {
		// Works like GetInCostFromOut, but for sales-return lines: when the source is not in the
		// rowset, the fallback query follows the return line's DSourceID in SCM_SReturnDtl back to
		// the original stock line. If that also finds nothing, the line keeps its own money and
		// price.
		String sSourceID = StockTable.Fields.GetDSrcID(oRow);
		String sBatchNO;
		if (IsCostingPeriodAverage())
			sBatchNO = "";
		else
			sBatchNO = StockTable.Fields.GetDtlID(oRow);

		if (VariantConvertor.toInt(sSourceID) > 0) {
			BKRowSet oSourceRow = _DT;
			String rstStatus = oSourceRow.getRowSetStatus();
			oSourceRow.setFilter("BillDtlId=" + sSourceID);
			if (oSourceRow.bkSize() > 0) {
				oSourceRow.bkFirst();
			} else {
				oSourceRow.setRowSetStatus(rstStatus);
				String sSQL = UIGlobal.stringFormat(
						"select {0},{1},{2} from {3} where {0}=(select DSourceID from SCM_SReturnDtl where {0}={4})",
						"BillDtlId", "GoodsMoney", "BasicQty",
						"SCM_StockBillDtl", sSourceID);
				oSourceRow = UIGlobal.Query(sSQL, env);

				rstStatus = oSourceRow.getRowSetStatus();
			}

			if (oSourceRow.bkSize() > 0) {
				// 选第一BillDtl的金额金额和数量
				oSourceRow.bkFirst();

				BigDecimal dCostMoneyOut = StockTable.Fields.GetCostMoney(oSourceRow);
				BigDecimal iQuantityOut = StockTable.Fields.GetQuantity(oSourceRow);
				oSourceRow.setRowSetStatus(rstStatus);

				BigDecimal iQuantityIn = StockTable.Fields.GetQuantity(oRow);
				BigDecimal dCostMoneyIn = dCostMoneyOut.divide(iQuantityOut, 2, BigDecimal.ROUND_HALF_UP)
						.multiply(iQuantityIn);

				BigDecimal dCostPriceIn = dCostMoneyIn.divide(iQuantityIn, 9, BigDecimal.ROUND_HALF_UP);

				UpdateDataTbl(oRow, dCostMoneyIn, dCostPriceIn, sBatchNO);
				oRow.bkUpdateInt("IsUser", 1);// 已被使用
			} else {
				UpdateDataTbl(oRow, StockTable.Fields.GetCostMoney(oRow), StockTable.Fields.GetCostPrice(oRow),
						sBatchNO);
			}
		} else {
			UpdateDataTbl(oRow, StockTable.Fields.GetCostMoney(oRow), StockTable.Fields.GetCostPrice(oRow), sBatchNO);
		}
	}

	/**
	 * Traces issue line sDtlID through SCM_INVENTORYHOOK to the receipts it consumed, accumulates
	 * their cost in the two reference parameters, and appends one row to oBKRowSetCost for each
	 * receipt valued. dCostQtyOut is spread over the hook rows in query order: with 5 to place and
	 * hooks of 3 and 4, the first takes 3 and the second 2. Each receipt is first traced further
	 * through GetInBKRowSetCostFromHook, and is valued here only when that call adds neither money
	 * nor quantity.
	 */
	protected void GetOutBKRowSetCostFromHook(int iItemID, String sDtlID, RefParameter<BigDecimal> RefCostMoneyIn,
			RefParameter<BigDecimal> RefCostQtyIn, BigDecimal dCostQtyOut, BKRowSet oBKRowSetCost) throws Throwable {
		BigDecimal dCostMoneyIn = RefCostMoneyIn.getValue();
		BigDecimal dCostQtyIn = RefCostQtyIn.getValue();

		String sSQL = new StringBuilder("Select h.ISBDETAILID,SB.DSourceID,SB.CostEssence,SB.BussType,SB.Flag,h.HOOKQTY,SB.")
				.append("GoodsPrice")
				.append(" from (Select ISBDETAILID,OSBDETAILID,HOOKQTY")
				.append(" from SCM_INVENTORYHOOK").append(" where OSBDETAILID=").append(sDtlID)
				.append(") h left join (select d.BilLDtlID,d.DSourceID,bt.CostEssence,bt.BussType,d.Flag,d.")
				.append("GoodsPrice")
				.append(" from SCM_StockBill h join SCM_StockBillDtl d on h.BillID=d.BillID")
				.append(" join CP_BillType bt on h.BillTypeID=bt.ID) SB on SB.BillDtlID=h.ISBDETAILID").toString();

		BKRowSet oRow = UIGlobal.Query(sSQL, env);

		// The loop also ends when the hook rows run out, so any quantity left without a hook stays
		// uncosted.
		while (!oRow.bkIsAfterLast() && dCostQtyOut.compareTo(new BigDecimal(0)) != 0) {
			BigDecimal dMoney = dCostMoneyIn;
			BigDecimal dQty = dCostQtyIn;

			BigDecimal dHookQty = oRow.bkGetBigDecimal("HOOKQTY");
			BigDecimal dPrice = oRow.bkGetBigDecimal("GoodsPrice");
			String sBillDtlID = oRow.bkGetString("ISBDETAILID");

			if (dCostQtyOut.compareTo(dHookQty) < 0) {
				dHookQty = dCostQtyOut;
				dCostQtyOut = new BigDecimal(0);
			} else
				dCostQtyOut = dCostQtyOut.subtract(dHookQty);
			// The reference parameters are refreshed before each nested call, because the callee
			// reads its starting totals from them and writes its results back.
			RefCostMoneyIn.refValue = dCostMoneyIn;
			RefCostQtyIn.refValue = dCostQtyIn;
			GetInBKRowSetCostFromHook(iItemID, sBillDtlID, RefCostMoneyIn, RefCostQtyIn, dHookQty, oBKRowSetCost);
			dCostMoneyIn = RefCostMoneyIn.getValue();
			dCostQtyIn = RefCostQtyIn.getValue();
			// Unchanged totals mean the nested call found no deeper hook for this receipt, so the
			// receipt is valued directly.
			if (dMoney.compareTo(dCostMoneyIn) == 0 && dQty.compareTo(dCostQtyIn) == 0) {
				int iSourceID = oRow.bkGetInt("DSourceID");
				SetTransformPositiveIn(oRow);
				CostEssence eCostEssence = StockTable.Fields.GetCostEssence(oRow);
				// 退货类 需要往回找 退货 找原出货库存 找不到 找货 去产品查询找
				if ((iSourceID <= 0 && eCostEssence == CostEssence.NegativeOut)
						|| eCostEssence == CostEssence.PositiveIn) {
					BigDecimal dCostMoneyOut = GetCostMoneyOut(iItemID, sBillDtlID, dHookQty);
					dCostMoneyIn = dCostMoneyIn.add(dCostMoneyOut);
					dCostQtyIn = dCostQtyIn.add(dHookQty);
					RefCostMoneyIn.refValue = dCostMoneyIn;
					RefCostQtyIn.refValue = dCostQtyIn;
					BKRowSet oNewRow = oBKRowSetCost;
					oNewRow.bkInsertRow();
					oNewRow.bkUpdateInt("BillDtlID", VariantConvertor.toInt(sBillDtlID));
					oNewRow.bkUpdateBigDecimal("BasicQty", dHookQty);
					// The price is the money over the hook quantity, or the hook row's GoodsPrice
					// when that quotient is zero.
					oNewRow.bkUpdateBigDecimal("GoodsPrice",
							UIGlobal.round(GetCostPriceOut(dCostMoneyOut, dHookQty, dPrice), 9));
					oNewRow.bkUpdateBigDecimal("GoodsMoney", dCostMoneyOut);
				} else {
					RefCostMoneyIn.refValue = dCostMoneyIn;
					RefCostQtyIn.refValue = dCostQtyIn;
					GetReturnBKRowSetCostFromHook(iItemID, sBillDtlID, RefCostMoneyIn, RefCostQtyIn, dHookQty,
							oBKRowSetCost, false);
					dCostMoneyIn = RefCostMoneyIn.getValue();
					dCostQtyIn = RefCostQtyIn.getValue();
				}
			}

			oRow.bkNext();
		}
	}

	/**
	 * Uses a fallback price of zero, so a zero cost gives a zero price.
	 */
	protected BigDecimal GetCostPriceOut(int iMaterial, String sBatchNumber, BigDecimal dQuantityOut) throws Throwable {
		return GetCostPriceOut(iMaterial, sBatchNumber, dQuantityOut, new BigDecimal(0));
	}

	/**
	 * Values dQuantityOut from the batch's closing money and quantity in the balance table, then
	 * converts the money into a unit price.
	 */
	protected BigDecimal GetCostPriceOut(int iMaterial, String sBatchNumber, BigDecimal dQuantityOut, BigDecimal dPrice)
			throws Throwable {
		BigDecimal dCostPriceOut;

		BigDecimal dCostMoneyOut = GetCostMoneyOut(iMaterial, sBatchNumber, dQuantityOut);
		dCostPriceOut = GetCostPriceOut(dCostMoneyOut, dQuantityOut, dPrice);
		return dCostPriceOut;
	}

	/**
	 * Returns money over quantity to 9 decimals, rounded half up, or dPrice whenever that result
	 * is zero, including when the quantity is zero: 30.00 over 3 gives 10.000000000, while 0.00
	 * over 3 gives dPrice.
	 */
	protected BigDecimal GetCostPriceOut(BigDecimal dCostMoneyOut, BigDecimal dQuantityOut, BigDecimal dPrice) {
		BigDecimal dCostPriceOut;

		if (dQuantityOut.compareTo(new BigDecimal(0)) != 0) {
			dCostPriceOut = dCostMoneyOut.divide(dQuantityOut, 9, BigDecimal.ROUND_HALF_UP);
		} else {
			dCostPriceOut = new BigDecimal(0);
		}
		// 成本单价取货物单价
		return dCostPriceOut.compareTo(new BigDecimal(0)) == 0 ? dPrice : dCostPriceOut;
	}

	/**
	 * Prorates the batch's closing money over dQuantityOut: closing figures of 200.00 for 8 units
	 * give 50.00 for 2 units, and a batch with zero closing quantity returns its whole closing
	 * money.
	 */
	protected BigDecimal GetCostMoneyOut(int iMaterial, String sBatchNumber, BigDecimal dQuantityOut) throws Throwable {
		RefParameter<BigDecimal> dCostMoneyIn = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> dQuantityIn = new RefParameter<BigDecimal>();

		_Balance.GetEndData(iMaterial, sBatchNumber, dCostMoneyIn, dQuantityIn);

		BigDecimal dCostMoneyOut = GetOutCostMoney(dQuantityIn.getValue(), dCostMoneyIn.getValue(), dQuantityOut, 2);
		return dCostMoneyOut;
	}

	/**
	 * The PositiveIn value is written into the row itself, so every later read of that row sees
	 * it.
	 */
	protected void SetTransformPositiveIn(BKRowSet oRow) throws Throwable {
		if (StockTable.Fields.GetBussinesType(oRow) == BussinesType.Transform
				&& StockTable.Fields.GetFlag(oRow) == CostFlag.In) {
			oRow.bkUpdateInt("CostEssence", CostEssence.PositiveIn.getValue());
		}
	}

	/**
	 * Defaults isReturn to true, so leaf receipts are valued at the closing figures of their own
	 * month.
	 */
	protected void GetReturnBKRowSetCostFromHook(int iItemID, String sDtlID, RefParameter<BigDecimal> RefCostMoneyIn,
			RefParameter<BigDecimal> RefCostQtyIn, BigDecimal dCostQtyOut, BKRowSet oBKRowSetCost) throws Throwable {
		GetReturnBKRowSetCostFromHook(iItemID, sDtlID, RefCostMoneyIn, RefCostQtyIn, dCostQtyOut, oBKRowSetCost, true);
	}

	/**
	 * Traces return line sDtlID back to the receipts behind its original issue. The first query
	 * sums quantities from bills checked before this line: one sum over stock lines sourced from
	 * related SCM_SReturnDtl lines, and one for the line's own source. That quantity is taken off
	 * the hook rows first; the rest is capped by dCostQtyOut and traced as in
	 * GetOutBKRowSetCostFromHook. With 2 already returned, hooks of 3 and 5, and 4 to place, the
	 * first hook gives 1 and the second gives 3.
	 */
	protected void GetReturnBKRowSetCostFromHook(int iItemID, String sDtlID, RefParameter<BigDecimal> RefCostMoneyIn,
			RefParameter<BigDecimal> RefCostQtyIn, BigDecimal dCostQtyOut, BKRowSet oBKRowSetCost, boolean isReturn)
			throws Throwable {
		BigDecimal dCostMoneyIn = RefCostMoneyIn.getValue();
		BigDecimal dCostQtyIn = RefCostQtyIn.getValue();

		String sSQL = "select coalesce(sum(d.BasicQty),0) AS BasicQty" + " from SCM_StockBillDtl d"
				+ " join SCM_StockBill h on h.BillID=d.BillID where d.DSourceID in("
				+ "select BillDtlID from SCM_SReturnDtl where DSourceID in("
				+ "select DSourceID from SCM_SReturnDtl where BillDtlID=" + "(select DSourceID from SCM_StockBillDtl"
				+ " where BillDtlID=" + sDtlID + ")) and h.CheckDateTime" + "<(select CheckDateTime from SCM_StockBillDtl"
				+ " where BillDtlID=" + sDtlID + ")) union all" + " select coalesce(sum(d.BasicQty),0) AS BasicQty"
				+ " from SCM_StockBillDtl d join SCM_StockBill h on h.BillID=d.BillID"
				+ " where d.BillDtlID in(select DSourceID from SCM_StockBillDtl" + " where BillDtlID=" + sDtlID
				+ ") and h.CheckDateTime" + "<(select CheckDateTime from SCM_StockBillDtl" + " where BillDtlID="
				+ sDtlID + ")";

		BKRowSet oDTReturn = UIGlobal.Query(sSQL, env);

		oDTReturn.bkFirst();
		BigDecimal dReturnQty = new BigDecimal(0);
		while (!oDTReturn.bkIsAfterLast()) {
			dReturnQty = dReturnQty.add(StockTable.Fields.GetQuantity(oDTReturn));
			oDTReturn.bkNext();
		}

		// Covers hooks whose issue is this line's DSourceID, or the DSourceID of the
		// SCM_SReturnDtl line that it names, together with the Month of that issue's bill; the
		// last union branch adds the line itself at its own quantity when its DSourceID is
		// negative.
		sSQL = new StringBuilder("Select h.ISBDETAILID,SBO.Month,SB.DSourceID,SB.CostEssence,SB.BussType,SB.Flag,h.HOOKQTY,SB.")
				.append("GoodsPrice")
				.append(" from (Select ISBDETAILID,OSBDETAILID,HOOKQTY")
				.append(" from SCM_INVENTORYHOOK where OSBDETAILID in (")
				.append("select DSourceID from SCM_SReturnDtl where BillDtlID in(select DSourceID from SCM_StockBillDtl")
				.append(" where BillDtlID=").append(sDtlID).append(")")
				.append(" union select DSourceID from SCM_StockBillDtl where BillDtlID=").append(sDtlID)
				.append(")) h left join (select d.BilLDtlID,d.DSourceID,bt.CostEssence,bt.BussType,d.Flag,d.")
				.append("GoodsPrice")
				.append(" from SCM_StockBill h join SCM_StockBillDtl d on h.BillID=d.BillID")
				.append(" join CP_BillType bt on h.BillTypeID=bt.ID) SB on SB.BillDtlID=h.ISBDETAILID")
				.append(" left join (SELECT d.BilLDtlID,h.Month FROM SCM_StockBill h JOIN SCM_StockBillDtl d ON h.BillID = d .BillID")
				.append(")SBO on SBO.BillDtlID=h.OSBDETAILID").append(
						" Union" + " select d.BilLDtlID as ISBDETAILID,h.Month,d.DSourceID,bt.CostEssence,bt.BussType,d.Flag,d.BasicQty as HookQty,d.")
				.append("GoodsPrice")
				.append(" from SCM_StockBill h join SCM_StockBillDtl d on h.BillID=d.BillID")
				.append(" join CP_BillType bt on h.BillTypeID=bt.ID")
				.append(" where d.DSourceID<0 and d.BillDtlID=").append(sDtlID).toString();

		BKRowSet oRow = UIGlobal.Query(sSQL, env);

		while (!oRow.bkIsAfterLast() && dCostQtyOut.compareTo(new BigDecimal(0)) != 0) {
			BigDecimal dMoney = dCostMoneyIn;

			BigDecimal dQty = dCostQtyIn;

			BigDecimal dHookQty = oRow.bkGetBigDecimal("HOOKQTY");
			BigDecimal dPrice = oRow.bkGetBigDecimal("GoodsPrice");
			String sBillDtlID = oRow.bkGetString("ISBDETAILID");

			// 优先扣除销售退货
			if (dReturnQty.compareTo(dHookQty) >= 0) {
				dReturnQty = dReturnQty.subtract(dHookQty);
				dHookQty = new BigDecimal(0);
			} else {
				dHookQty = dHookQty.subtract(dReturnQty);
				dReturnQty = new BigDecimal(0);
				// 再扣成本
				if (dCostQtyOut.compareTo(dHookQty) < 0) {
					dHookQty = dCostQtyOut;
					dCostQtyOut = new BigDecimal(0);
				} else
					dCostQtyOut = dCostQtyOut.subtract(dHookQty);

				RefCostMoneyIn.refValue = dCostMoneyIn;
				RefCostQtyIn.refValue = dCostQtyIn;

				GetInBKRowSetCostFromHook(iItemID, sBillDtlID, RefCostMoneyIn, RefCostQtyIn, dHookQty, oBKRowSetCost);
				dCostMoneyIn = RefCostMoneyIn.getValue();
				dCostQtyIn = RefCostQtyIn.getValue();

				if (dMoney.compareTo(dCostMoneyIn) == 0 && dQty.compareTo(dCostQtyIn) == 0) {
					int iSourceID = oRow.bkGetInt("DSourceID");

					SetTransformPositiveIn(oRow);
					CostEssence eCostEssence = StockTable.Fields.GetCostEssence(oRow);
					if ((iSourceID <= 0 && eCostEssence == CostEssence.NegativeOut)
							|| eCostEssence == CostEssence.PositiveIn) {
						// Month is used only when isReturn selects GetCostMoneyReturn, so the
						// valuation follows the period of the hook's bill.
						int iPeriodID = oRow.bkGetInt("Month");
						BigDecimal dCostMoneyOut = new BigDecimal(0);
						if (isReturn)// 冲退
							dCostMoneyOut = GetCostMoneyReturn(iPeriodID, iItemID, sBillDtlID, dHookQty);
						else
							dCostMoneyOut = GetCostMoneyOut(iItemID, sBillDtlID, dHookQty);
						dCostMoneyIn = dCostMoneyIn.add(dCostMoneyOut);
						dCostQtyIn = dCostQtyIn.add(dHookQty);
						RefCostMoneyIn.refValue = dCostMoneyIn;
						RefCostQtyIn.refValue = dCostQtyIn;
						BKRowSet oNewRow = oBKRowSetCost;
						oNewRow.bkInsertRow();
						oNewRow.bkUpdateInt("BillDtlID", VariantConvertor.toInt(sBillDtlID));
						oNewRow.bkUpdateBigDecimal("BasicQty", dHookQty);
						oNewRow.bkUpdateBigDecimal("GoodsPrice",
								UIGlobal.round(GetCostPriceOut(dCostMoneyOut, dHookQty, dPrice), 9));
						oNewRow.bkUpdateBigDecimal("GoodsMoney", dCostMoneyOut);
					} else {
						RefCostMoneyIn.refValue = dCostMoneyIn;
						RefCostQtyIn.refValue = dCostQtyIn;
						GetReturnBKRowSetCostFromHook(iItemID, sBillDtlID, RefCostMoneyIn, RefCostQtyIn, dHookQty,
								oBKRowSetCost, isReturn);
						dCostMoneyIn = RefCostMoneyIn.getValue();
						dCostQtyIn = RefCostQtyIn.getValue();
					}
				}

			}
			oRow.bkNext();
		}
	}

	// 取某月某批货月平均成本
	protected BigDecimal GetCostMoneyReturn(int iPeriodID, int iMaterial, String sBatchNumber, BigDecimal dQuantityOut)
			throws Throwable {
		// Current-period figures come from the shared balance table; earlier periods read Cost_O
		// and Qty_O from SCM_CostBalance for this account set, item and batch. When no row exists,
		// both are zero and GetOutCostMoney returns zero money, because a zero source quantity
		// returns the source money unchanged.
		RefParameter<BigDecimal> RefCostMoneyIn = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> RefQuantityIn = new RefParameter<BigDecimal>();

		BigDecimal dCostMoneyIn = new BigDecimal(0);
		BigDecimal dQuantityIn = new BigDecimal(0);

		if (UIGlobal.getCurrentPeriodId() == iPeriodID) {
			_Balance.GetEndData(iMaterial, sBatchNumber, RefCostMoneyIn, RefQuantityIn);
			dCostMoneyIn = RefCostMoneyIn.getValue();
			dQuantityIn = RefQuantityIn.getValue();

		} else {

			String sSQL = "select Cost_O,Qty_O from SCM_CostBalance where Month=" + iPeriodID + " and CorpAwID="
					+ UIGlobal.getCurrentCorpAw().getID() + " and ItemID=" + iMaterial + " and BatchNo=" + sBatchNumber;

			BKRowSet oDTCB = UIGlobal.Query(sSQL, env);

			if (oDTCB.bkSize() > 0) {
				oDTCB.bkFirst();
				dCostMoneyIn = oDTCB.bkGetBigDecimal("Cost_O");
				dQuantityIn = oDTCB.bkGetBigDecimal("Qty_O");
			} else {
				dCostMoneyIn = new BigDecimal(0);
				dQuantityIn = new BigDecimal(0);
			}

		}
		BigDecimal dCostMoneyOut = GetOutCostMoney(dQuantityIn, dCostMoneyIn, dQuantityOut, 2);
		return dCostMoneyOut;
	}

	/**
	 * Traces receipt line sDtlID through the hooks recorded against it as an issue. Each hook's
	 * quantity is reduced by UnHookQty from the uh subquery, and hooks whose net quantity is not
	 * positive are dropped. Quantities are spread and traced recursively as in
	 * GetOutBKRowSetCostFromHook. A leaf that the balance table values at zero falls back to its
	 * stock line's own GoodsMoney and BasicQty, prorated: 90.00 over 9 units gives 30.00 for a
	 * hook of 3.
	 */
	protected void GetInBKRowSetCostFromHook(int iItemID, String sDtlID, RefParameter<BigDecimal> RefCostMoneyIn,
			RefParameter<BigDecimal> RefCostQtyIn, BigDecimal dCostQtyOut, BKRowSet oBKRowSetCost) throws Throwable {
		BigDecimal dCostMoneyIn = RefCostMoneyIn.getValue();
		BigDecimal dCostQtyIn = RefCostQtyIn.getValue();

		String sSQL = new StringBuilder("Select h.ISBDETAILID,SB.DSourceID,SB.CostEssence,SB.BussType,SB.Flag,")
				.append("(h.HOOKQTY-coalesce(uh.UnHookQty,0)) as HOOKQTY,SB.").append("GoodsPrice")
				.append(" from (select d.BilLDtlID,d.DSourceID,bt.CostEssence,bt.BussType,d.Flag,d.")
				.append("GoodsPrice")
				.append(" from SCM_StockBill h join SCM_StockBillDtl d on h.BillID=d.BillID")
				.append(" join CP_BillType bt on h.BillTypeID=bt.ID) SB")
				.append(" join (Select ISBDETAILID,OSBDETAILID,HOOKQTY from SCM_INVENTORYHOOK where OSBDETAILID=")
				.append(sDtlID).append(") h on SB.BillDtlID=h.ISBDETAILID")
				.append(" left join (Select ISBDETAILID,Sum(HOOKQTY) as UnHookQty").append(" from SCM_INVENTORYHOOK")
				.append(" where OSBDETAILID in (Select OSBDETAILID from SCM_INVENTORYHOOK where ISBDETAILID=")
				.append(sDtlID).append(") and ISBDETAILID<>").append(sDtlID).append(" group by ISBDETAILID) uh")
				.append(" on h.OSBDETAILID=uh.ISBDETAILID").append(" where h.HOOKQTY-coalesce(uh.UnHookQty,0)>0")
				.toString();

		BKRowSet oRow = UIGlobal.Query(sSQL, env);

		oRow.bkFirst();

		while (!oRow.bkIsAfterLast() && dCostQtyOut.compareTo(new BigDecimal(0)) != 0) {
			BigDecimal dMoney = dCostMoneyIn;
			BigDecimal dQty = dCostQtyIn;

			BigDecimal dHookQty = oRow.bkGetBigDecimal("HOOKQTY");
			BigDecimal dPrice = oRow.bkGetBigDecimal("GoodsPrice");
			String sBillDtlID = oRow.bkGetString("ISBDETAILID");

			if (dCostQtyOut.compareTo(dHookQty) < 0) {
				dHookQty = dCostQtyOut;
				dCostQtyOut = new BigDecimal(0);
			} else
				dCostQtyOut = dCostQtyOut.subtract(dHookQty);

			RefCostMoneyIn.refValue = dCostMoneyIn;
			RefCostQtyIn.refValue = dCostQtyIn;
			GetInBKRowSetCostFromHook(iItemID, sBillDtlID, RefCostMoneyIn, RefCostQtyIn, dHookQty, oBKRowSetCost);
			dCostMoneyIn = RefCostMoneyIn.getValue();
			dCostQtyIn = RefCostQtyIn.getValue();

			if (dMoney.compareTo(dCostMoneyIn) == 0 && dQty.compareTo(dCostQtyIn) == 0) {
				int iSourceID = oRow.bkGetInt("DSourceID");
				SetTransformPositiveIn(oRow);
				CostEssence eCostEssence = StockTable.Fields.GetCostEssence(oRow);

				if ((iSourceID <= 0 && eCostEssence == CostEssence.NegativeOut)
						|| eCostEssence == CostEssence.PositiveIn) {
					BigDecimal dCostMoneyOut = GetCostMoneyOut(iItemID, sBillDtlID, dHookQty);

					// 余额表中没有成本时取入库明细的金额和数量
					if (dCostMoneyOut.compareTo(BigDecimal.ZERO) == 0) {
						sSQL = "select GoodsMoney,BasicQty from SCM_Stockbilldtl where billdtlid=" + sBillDtlID;
						BKRowSet oDTCB = UIGlobal.Query(sSQL, env);
						BigDecimal dCostMoneyInHook;
						BigDecimal dQuantityInHook;
						if (oDTCB.bkSize() > 0) {
							oDTCB.bkFirst();
							dCostMoneyInHook = oDTCB.bkGetBigDecimal("GoodsMoney");
							dQuantityInHook = oDTCB.bkGetBigDecimal("BasicQty");
						} else {
							dCostMoneyInHook = new BigDecimal(0);
							dQuantityInHook = new BigDecimal(0);
						}
						// If the stock line is missing, both values stay zero, and the hook is
						// recorded at zero money.
						dCostMoneyOut = GetOutCostMoney(dQuantityInHook, dCostMoneyInHook, dHookQty, 2);
					}
					dCostMoneyIn = dCostMoneyIn.add(dCostMoneyOut);
					dCostQtyIn = dCostQtyIn.add(dHookQty);
					RefCostMoneyIn.refValue = dCostMoneyIn;
					RefCostQtyIn.refValue = dCostQtyIn;
					BKRowSet oNewRow = oBKRowSetCost;
					oNewRow.bkInsertRow();
					oNewRow.bkUpdateInt("BillDtlID", VariantConvertor.toInt(sBillDtlID));

					oNewRow.bkUpdateBigDecimal("BasicQty", dHookQty);

					oNewRow.bkUpdateBigDecimal("GoodsPrice", GetCostPriceOut(dCostMoneyOut, dHookQty, dPrice));
					oNewRow.bkUpdateBigDecimal("GoodsMoney", dCostMoneyOut);
				} else {
					RefCostMoneyIn.refValue = dCostMoneyIn;
					RefCostQtyIn.refValue = dCostQtyIn;
					GetReturnBKRowSetCostFromHook(iItemID, sBillDtlID, RefCostMoneyIn, RefCostQtyIn, dHookQty,
							oBKRowSetCost, false);
					dCostMoneyIn = RefCostMoneyIn.getValue();
					dCostQtyIn = RefCostQtyIn.getValue();
				}

			}

			oRow.bkNext();
		}
	}

	/**
	 * True only when the running object's class name equals CostingPeriodAverage's, ignoring case;
	 * an instance of a class derived from it gives false.
	 */
	protected Boolean IsCostingPeriodAverage() {
		return getClass().getName().equalsIgnoreCase(CostingPeriodAverage.class.getName());
	}

	// 生产入库
	protected void CalculateProduceIn() throws Throwable {

	}

	// eg.采购退货单[工作日程]
	protected void CalculateStockInReturn() throws Throwable {
	}

	// eg.委外退料单[工作日程] 退料单1需要指定批号
	protected void CalculateStockOutReturnByBatch() throws Throwable {
	}

	// eg.生产退货单,领料单[工作日程]
	protected void CalculateProduceUseAndReturn() throws Throwable {
	}

	// eg.销售出库单[工作日程]
	protected void CalculateStockOut() throws Throwable {
	}

	// eg.销售退货单[工作日程]
	protected void CalculateStockOutReturn() throws Throwable {
	}

	// eg.其他出库单[工作日程]
	protected void CalculateOtherStockOut() throws Throwable {
	}

}
