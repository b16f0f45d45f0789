/*
 * Builds and runs the SQL that sets cost on stock bill detail lines during period costing.
 * ClearDataSQL and UpdateStockInDataSQL only return ordered statement lists for the caller to
 * execute: one zeroes GoodsMoney and GoodsPrice, the other refills them from invoice lines. Load
 * reads one item's detail rows for a period into _Data, which Data exposes and the Fields readers
 * decode. UpdateStockMove and GetCostFromHook derive outbound line cost by walking
 * SCM_INVENTORYHOOK links back to inbound prices, and ComeBackCost restores a period's cost from a
 * backup table. Every date filter goes through GetDateWhereSQL, and the branches depend on whether
 * warehouse types exist and on the current CorpAw's ToManage, ConsignmentStock and CommissionSale
 * flags.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * An instance is bound to one Env when it is built; the static members and Fields need no
 * instance.
 */
public class StockTable {
	/**
	 * Env used by Load and by GetCostFromHook for their queries, while UpdateStockMove and
	 * ComeBackCost run their own queries through the Env argument they receive.
	 */
	private Env env;

	public StockTable(Env env) {
		this.env = env;
	}

	/**
	 * Table names used by the static helpers and Load; the statement builders spell the same names
	 * as literals, so a renamed table must be changed in both places.
	 */
	public static final String STOCK_DETAIL_TABLE = "SCM_StockBillDtl";
	public static final String STOCK_HEAD_TABLE = "SCM_StockBill";
	public static final String PERIOD_TABLE = "CP_Period";
	public static final String BILLTYPE_TABLE = "CP_BillType";
	public static final String INVOICE_DETAIL_TABLE = "SCM_InvoiceDtl";
	public static final String INVOICE_HEAD_TABLE = "SCM_Invoice";

	/**
	 * Column names of stock detail rows plus readers for the current row of a BKRowSet; the
	 * readers assume the row set came from a query that selects these columns, such as Load.
	 */
	public static class Fields {
		public static final String COSTMONEY = "GoodsMoney";
		public static final String COSTPRICE = "GoodsPrice";
		public static final String INVMONEY = "BasicCostMoney";
		public static final String INVPRICE = "BasicCostPrice";
		public static final String QUANTITY = "BasicQty";
		public static final String BILLTYPE = "BillTypeId";
		public static final String MATERIAL = "ItemId";
		public static final String ID = "BillDtlId";
		public static final String COSTESSENCE = "CostEssence";
		public static final String BUSSINESTYPE = "BussType";
		public static final String CHECKDATETIME = "CheckDateTime";
		public static final String DSOURCEID = "DsourceId";
		public static final String DORDERID = "DOrderId";
		public static final String ISUSER = "IsUser";
		public static final String COSTSOURCE = "CostSource";
		public static final String FLAG = "Flag";
		public static final String ISTOCKID = "IStockID";
		public static final String OSTOCKID = "OStockID";
		public static final String IWAREHOUSETYPE = "IWareHouseType";
		public static final String OWAREHOUSETYPE = "OWareHouseType";
		public static final String BILLID = "BillID";
		public static final String BILLDATE = "BillDate";
		public static final String ESSENCE = "Essence";
		public static final String BATCHINDEX = "BatchIndex";

		/**
		 * Comma-joined column list shared by every select in Load; the explicit SB column lists in
		 * Load's union branches repeat exactly this order, so adding, removing or reordering a
		 * name here means editing those lists too, or the UNION columns no longer line up.
		 */
		public static String AllFields() {
			return StringUtil.join(new String[] { ID, COSTMONEY, COSTPRICE, QUANTITY, BILLTYPE, MATERIAL, FLAG, COSTESSENCE, BUSSINESTYPE,
					ESSENCE, BATCHINDEX, CHECKDATETIME, DSOURCEID, DORDERID, ISUSER, COSTSOURCE, ISTOCKID, OSTOCKID }, ",");
		}

		/**
		 * Maps the stored integer to the enum through its valueOf(int) factory; how a code the
		 * enum does not define is handled depends on that factory.
		 */
		public static CostEssence GetCostEssence(BKRowSet oRow) throws Throwable {
			return CostEssence.valueOf(oRow.bkGetInt(COSTESSENCE));
		}

		public static BigDecimal GetCostMoney(BKRowSet oRow) throws Throwable {
			// A blank or null amount is read as zero, so callers get a number rather than null;
			// the column is read twice, once for the check and once for the result.
			if (StringUtil.isBlankOrNull(oRow.bkGetBigDecimal(Fields.COSTMONEY)))
				return new BigDecimal(0);
			return oRow.bkGetBigDecimal(Fields.COSTMONEY);
		}

		/**
		 * Same blank-or-null-to-zero rule as GetCostMoney, applied to GoodsPrice.
		 */
		public static BigDecimal GetCostPrice(BKRowSet oRow) throws Throwable {
			if (StringUtil.isBlankOrNull(oRow.bkGetBigDecimal(Fields.COSTPRICE)))
				return new BigDecimal(0);
			return oRow.bkGetBigDecimal(Fields.COSTPRICE);
		}

		public static String GetDtlID(BKRowSet oRow) throws Throwable {
			// The int detail ID is returned as text through VariantConvertor, the same way as the
			// DsourceId and DOrderId readers below.
			return VariantConvertor.toString(Integer.valueOf(oRow.bkGetInt(ID)));
		}

		public static String GetDSrcID(BKRowSet oRow) throws Throwable {
			return VariantConvertor.toString(Integer.valueOf(oRow.bkGetInt(DSOURCEID)));
		}

		public static String GetDOrderID(BKRowSet oRow) throws Throwable {
			return VariantConvertor.toString(Integer.valueOf(oRow.bkGetInt(DORDERID)));
		}

		/**
		 * Same blank-or-null-to-zero rule, applied to BasicQty.
		 */
		public static BigDecimal GetQuantity(BKRowSet oRow) throws Throwable {
			if (StringUtil.isBlankOrNull(oRow.bkGetBigDecimal(Fields.QUANTITY)))
				return new BigDecimal(0);
			return oRow.bkGetBigDecimal(Fields.QUANTITY);
		}

		public static int GetBillType(BKRowSet oRow) throws Throwable {
			return oRow.bkGetInt(BILLTYPE);
		}

		public static int GetMaterial(BKRowSet oRow) throws Throwable {
			return oRow.bkGetInt(MATERIAL);
		}

		public static int GetIsUser(BKRowSet oRow) throws Throwable {
			return oRow.bkGetInt(ISUSER);
		}

		public static CostSource GetCostSource(BKRowSet oRow) throws Throwable {
			return CostSource.valueOf(oRow.bkGetInt(COSTSOURCE));
		}

		public static BussinesType GetBussinesType(BKRowSet oRow) throws Throwable {
			return BussinesType.valueOf(oRow.bkGetInt(BUSSINESTYPE));
		}

		public static CostFlag GetFlag(BKRowSet oRow) throws Throwable {
			return CostFlag.valueOf(oRow.bkGetInt(FLAG));
		}

		public static EssenceMode GetEssence(BKRowSet oRow) throws Throwable {
			return EssenceMode.valueOf(oRow.bkGetInt(ESSENCE));
		}

		public static String GetBatchIndex(BKRowSet oRow) throws Throwable {
			return oRow.bkGetString(BATCHINDEX);
		}

		/**
		 * Builds an UPDATE that writes the current row's GoodsMoney, GoodsPrice and IsUser back to
		 * SCM_StockBillDtl, keyed by BillDtlId. The placeholders are numbered out of order:
		 * {5}={6} is the key and {7}={8} the IsUser pair. Values are spliced in as text, e.g.
		 * money 12.50, price 2.5, id 301 and IsUser 1 give "update SCM_StockBillDtl set
		 * GoodsMoney=12.50,GoodsPrice=2.5,IsUser=1 where BillDtlId=301".
		 */
		public static String GetUpdateSql(BKRowSet oRow) throws Throwable {
			return UIGlobal.stringFormat("update {0} set {1}={2},{3}={4},{7}={8} where {5}={6}", STOCK_DETAIL_TABLE, COSTMONEY,
					oRow.bkGetBigDecimal(COSTMONEY), COSTPRICE, oRow.bkGetBigDecimal(COSTPRICE), ID, oRow.bkGetInt(ID), ISUSER,
					oRow.bkGetInt(ISUSER));
		}
	}

	/**
	 * Shorthand for the "=" filter, which keeps dates inside the period; it delegates down to a
	 * corp id of -1, so the current corp is used.
	 */
	public static String GetDateWhereSQL(String sDateField, int iPeriodId) throws Throwable {
		return GetDateWhereSQL(sDateField, iPeriodId, "=");
	}

	/**
	 * Lets callers choose the comparison operator while still passing -1 for the current corp.
	 */
	public static String GetDateWhereSQL(String sDateField, int iPeriodId, String sFlag) throws Throwable {
		return GetDateWhereSQL(sDateField, iPeriodId, sFlag, -1);
	}

	/**
	 * Returns a condition comparing sDateField with the start or end date of period iPeriodId,
	 * looked up in CP_Period through a subquery restricted to the corp, so the text can be dropped
	 * into another statement's where clause.
	 */
	public static String GetDateWhereSQL(String sDateField, int iPeriodId, String sFlag, int lCorpID) throws Throwable {
		// A negative corp id, as passed by the shorter overloads, stands for the current corp.
		if (lCorpID < 0)
			lCorpID = UIGlobal.getCorpId();
		String sWhere = "";
		// The database type picks the dialect. Type 0 casts the period bounds to date, types 2, 3
		// and 5 compare them directly, type 1 is rejected with an error stating Oracle is not
		// supported, and any other value raises an unknown-database-type error.
		switch (UIGlobal.getDBType()) {
			case 0: {
				// "<" and ">=" compare with the period start date, "<=" and ">" with its end date.
				// Example: billdate, period 7, corp 3 and "<" give billdate<cast((select startdate
				// from CP_Period where id=7 and Corpid=3) as date), which selects dates before the
				// period.
				if (sFlag.equals("<")) {
					sWhere = UIGlobal.stringFormat("{0}{3}cast((select startdate from {2} where id={1} and Corpid={4}) as date)",
							sDateField, Integer.valueOf(iPeriodId), PERIOD_TABLE, sFlag, Integer.valueOf(lCorpID));
				} else if (sFlag.equals("<=")) {
					sWhere = UIGlobal.stringFormat("{0}{3}cast((select enddate from {2} where id={1} and Corpid={4}) as date)", sDateField,
							Integer.valueOf(iPeriodId), PERIOD_TABLE, sFlag, Integer.valueOf(lCorpID));
				} else if (sFlag.equals(">")) {
					sWhere = UIGlobal.stringFormat("{0}{3}cast((select enddate from {2} where id={1} and Corpid={4}) as date)", sDateField,
							Integer.valueOf(iPeriodId), PERIOD_TABLE, sFlag, Integer.valueOf(lCorpID));
				} else if (sFlag.equals(">=")) {
					sWhere = UIGlobal.stringFormat("{0}{3}cast((select startdate from {2} where id={1} and Corpid={4}) as date)",
							sDateField, Integer.valueOf(iPeriodId), PERIOD_TABLE, sFlag, Integer.valueOf(lCorpID));
				} else if (sFlag.equals("=")) {
					// "=" bounds the date on both sides, start<=date<=end. sFlag is still passed,
					// but the template has no {3}, so it never appears in the result.
					sWhere = UIGlobal.stringFormat(
							"{0}>=cast((select startdate from {2} where id={1} and Corpid={4}) as date) and {0}<=cast((select enddate from {2} where id={1} and Corpid={4}) as date)",
							sDateField, Integer.valueOf(iPeriodId), PERIOD_TABLE, sFlag, Integer.valueOf(lCorpID));
				}
				break;
			}
			case 1: {
				throw new BKError("暂不支持Oracle数据库");
			}
			case 2:
			case 3:
			// Same five operators as the type 0 branch, minus the casts.
			case 5: {
				if (sFlag.equals("<")) {
					sWhere = UIGlobal.stringFormat("{0}{3}(select startdate from {2} where id={1} and Corpid={4})", sDateField,
							Integer.valueOf(iPeriodId), PERIOD_TABLE, sFlag, Integer.valueOf(lCorpID));
				} else if (sFlag.equals("<=")) {
					sWhere = UIGlobal.stringFormat("{0}{3}(select enddate from {2} where id={1} and Corpid={4})", sDateField,
							Integer.valueOf(iPeriodId), PERIOD_TABLE, sFlag, Integer.valueOf(lCorpID));
				} else if (sFlag.equals(">")) {
					sWhere = UIGlobal.stringFormat("{0}{3}(select enddate from {2} where id={1} and Corpid={4})", sDateField,
							Integer.valueOf(iPeriodId), PERIOD_TABLE, sFlag, Integer.valueOf(lCorpID));
				} else if (sFlag.equals(">=")) {
					sWhere = UIGlobal.stringFormat("{0}{3}(select startdate from {2} where id={1} and Corpid={4})", sDateField,
							Integer.valueOf(iPeriodId), PERIOD_TABLE, sFlag, Integer.valueOf(lCorpID));
				} else if (sFlag.equals("=")) {
					sWhere = UIGlobal.stringFormat(
							"{0}>=(select startdate from {2} where id={1} and Corpid={4}) and {0}<=(select enddate from {2} where id={1} and Corpid={4})",
							sDateField, Integer.valueOf(iPeriodId), PERIOD_TABLE, sFlag, Integer.valueOf(lCorpID));
				}
				break;
			}
			default:
				throw new BKError("未知的数据库类型");
		}
		// Stays empty when sFlag is none of the five operators, so callers must pass one of them.
		return sWhere;
	}

	/**
	 * Returns the statements that reset cost before a costing run, without executing them. The
	 * caller must run them in list order: each refill statement reads values that the statements
	 * before it have just written.
	 */
	public ArrayList<String> ClearDataSQL(int iPeriodId, int iCorpAwID) throws Throwable {
		ArrayList<String> lRet = new ArrayList();
		// With warehouse types, the first statement zeroes GoodsMoney and GoodsPrice on IsUser=1
		// lines in this CorpAw's period bills whose bill type is neither Cost nor a
		// ToManage/ConsignmentStock positive-in type with CostSource 0. Those excluded types are
		// handled by the blocks below.
		if (UIGlobal.getExistWareHouseType(this.env)) {
			lRet.add(UIGlobal.stringFormat(
					"update {0} set {2}=0,{3}=0 where billid in ( select billid from {1} where {4} and {5}={6} and {7} in (select id from {8} where ({9}<>{10}) and not(({9}={11} or {9}={12}) and {13}={14} and CostSource=0)) and IsUser=1)",
					"SCM_StockBillDtl", "SCM_StockBill", "GoodsMoney", "GoodsPrice", GetDateWhereSQL("billdate", iPeriodId), "CorpAwID",
					Integer.valueOf(iCorpAwID), "BillTypeId", "CP_BillType", "BussType", BussinesType.Cost, BussinesType.ToManage,
					BussinesType.ConsignmentStock, "CostEssence", CostEssence.PositiveIn));
			// For ToManage, the positive-in lines dated up to period end are zeroed first. Money
			// and price are then rebuilt from status-10 invoices dated before the period start,
			// limited to lines whose IStockID warehouse is of type 1.
			if (UIGlobal.getCurrentCorpAw().getToManage()) { // 转销售仓
				lRet.add(UIGlobal.stringFormat(
						"update {0} set {2}=0,{3}=0 where billid in ( select billid from {1} where {4} and {5}={6} and {7} in (select id from {8} where {9}={11} and {13}={14} and CostSource=0) and IsUser=1)",
						"SCM_StockBillDtl", "SCM_StockBill", "GoodsMoney", "GoodsPrice", GetDateWhereSQL("billdate", iPeriodId, "<="),
						"CorpAwID", Integer.valueOf(iCorpAwID), "BillTypeId", "CP_BillType", "BussType", BussinesType.Cost,
						BussinesType.ToManage, BussinesType.ConsignmentStock, "CostEssence", CostEssence.PositiveIn));
				// Sets GoodsMoney to the sum of BasicCostMoney of status-10 invoice lines whose
				// DsourceId points at this detail; the correlated subquery groups by DsourceId, so
				// it yields one value per detail. The billdtlid filter restricts the update to
				// details with at least one such invoice line. Example: linked invoice lines of 60
				// and 40 give GoodsMoney 100.
				lRet.add(UIGlobal.stringFormat(
						"update {0} set {0}.IsUser=1,{0}.{5}=(select sum(BasicCostMoney) BasicCostMoney from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3} and dtl.{4}={0}.{7} group by {4}) where billdtlid in (select DSourceID from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3}) and billid in (select billid from {6} where status=10 and {14}={15} and {8} in (select id from {9} where {10}={11} and {12}={13} and CostSource=0)) and {16} in (select ID from CP_WareHouse where WareHouseType in(1))",
						"SCM_StockBillDtl", "SCM_InvoiceDtl", "SCM_Invoice", GetDateWhereSQL("billdate", iPeriodId, "<"), "DsourceId", "GoodsMoney",
						"SCM_StockBill", "BillDtlId", "BillTypeId", "CP_BillType", "BussType", BussinesType.ToManage, "CostEssence",
						CostEssence.PositiveIn, "CorpAwID", Integer.valueOf(iCorpAwID), "IStockID"));
				// Must follow the money statement, because GoodsPrice = GoodsMoney divided by the
				// summed invoice BasicQty, cast to 9 decimals. The where clause requires the stock
				// line's own BasicQty to be nonzero. Example: money 100 over an invoice quantity
				// of 20 gives 5.000000000.
				lRet.add(UIGlobal.stringFormat(
						"update {0} set {0}.IsUser=1,{16}=cast({17}/(select sum(BasicQty) BasicQty from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3} and dtl.{4}={0}.{7} group by {4}) as decimal(16,9)) where {18}<>0 and billdtlid in (select DSourceID from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3}) and billid in (select billid from {6} where status=10 and {14}={15} and {8} in (select id from {9} where {10}={11} and {12}={13} and CostSource=0)) and {19} in (select ID from CP_WareHouse where WareHouseType in(1))",
						"SCM_StockBillDtl", "SCM_InvoiceDtl", "SCM_Invoice", GetDateWhereSQL("billdate", iPeriodId, "<"), "DsourceId", "GoodsMoney",
						"SCM_StockBill", "BillDtlId", "BillTypeId", "CP_BillType", "BussType", BussinesType.ToManage, "CostEssence",
						CostEssence.PositiveIn, "CorpAwID", Integer.valueOf(iCorpAwID), "GoodsPrice", "GoodsMoney", "BasicQty", "IStockID"));
			}
			// Same three steps as the ToManage block, applied to ConsignmentStock bill types and
			// warehouses of type 2.
			if (UIGlobal.getCurrentCorpAw().getConsignmentStock()) { // 转委托仓
				lRet.add(UIGlobal.stringFormat(
						"update {0} set {2}=0,{3}=0 where billid in ( select billid from {1} where {4} and {5}={6} and {7} in (select id from {8} where {9}={12} and {13}={14} and CostSource=0) and IsUser=1)",
						"SCM_StockBillDtl", "SCM_StockBill", "GoodsMoney", "GoodsPrice", GetDateWhereSQL("billdate", iPeriodId, "<="),
						"CorpAwID", Integer.valueOf(iCorpAwID), "BillTypeId", "CP_BillType", "BussType", BussinesType.Cost,
						BussinesType.ToManage, BussinesType.ConsignmentStock, "CostEssence", CostEssence.PositiveIn));
				lRet.add(UIGlobal.stringFormat(
						"update {0} set {0}.IsUser=1,{0}.{5}=(select sum(BasicCostMoney) BasicCostMoney from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3} and dtl.{4}={0}.{7} group by {4}) where billdtlid in (select DSourceID from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3}) and billid in (select billid from {6} where status=10 and {14}={15} and {8} in (select id from {9} where {10}={11} and {12}={13} and CostSource=0)) and {16} in (select ID from CP_WareHouse where WareHouseType in(2))",
						"SCM_StockBillDtl", "SCM_InvoiceDtl", "SCM_Invoice", GetDateWhereSQL("billdate", iPeriodId, "<"), "DsourceId", "GoodsMoney",
						"SCM_StockBill", "BillDtlId", "BillTypeId", "CP_BillType", "BussType", BussinesType.ConsignmentStock, "CostEssence",
						CostEssence.PositiveIn, "CorpAwID", Integer.valueOf(iCorpAwID), "IStockID"));
				lRet.add(UIGlobal.stringFormat(
						"update {0} set {0}.IsUser=1,{16}=cast({17}/(select sum(BasicQty) BasicQty from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3} and dtl.{4}={0}.{7} group by {4}) as decimal(16,9)) where {18}<>0 and billdtlid in (select DSourceID from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3}) and billid in (select billid from {6} where status=10 and {14}={15} and {8} in (select id from {9} where {10}={11} and {12}={13} and CostSource=0)) and {19} in (select ID from CP_WareHouse where WareHouseType in(2))",
						"SCM_StockBillDtl", "SCM_InvoiceDtl", "SCM_Invoice", GetDateWhereSQL("billdate", iPeriodId, "<"), "DsourceId", "GoodsMoney",
						"SCM_StockBill", "BillDtlId", "BillTypeId", "CP_BillType", "BussType", BussinesType.ConsignmentStock, "CostEssence",
						CostEssence.PositiveIn, "CorpAwID", Integer.valueOf(iCorpAwID), "GoodsPrice", "GoodsMoney", "BasicQty", "IStockID"));
			}

		} else {
			// Without warehouse types, the IsUser=1 lines in this CorpAw's period bills of any
			// non-Cost bill type are zeroed, and no refill statements follow.
			lRet.add(UIGlobal.stringFormat(
					"update {0} set {2}=0,{3}=0 where billid in ( select billid from {1} where {4} and {5}={6} and {7} in (select id from {8} where {9}<>{10}) and IsUser=1)",
					"SCM_StockBillDtl", "SCM_StockBill", "GoodsMoney", "GoodsPrice", GetDateWhereSQL("billdate", iPeriodId), "CorpAwID",
					Integer.valueOf(iCorpAwID), "BillTypeId", "CP_BillType", "BussType", BussinesType.Cost/* 成本 */ ));
		}
		return lRet;
	}

	/**
	 * Returns the statements that fill purchase-in cost from status-10 invoices. Only Order bill
	 * types with CostEssence PositiveIn and CostSource 0 are touched, and every statement sets
	 * IsUser=1 on the rows it updates. Each money statement comes before its price statement,
	 * since the price is computed from the GoodsMoney just written.
	 */
	public ArrayList<String> UpdateStockInDataSQL(int iPeriodId, int iCorpAwID) throws Throwable {
		ArrayList<String> lRet = new ArrayList();
		// With warehouse types, regular purchase-ins exclude IStockID warehouses of types 1 and 2,
		// and the money statement also requires a CP_MaterialAW entry with StockMananged=1. Both
		// the stock bill and the invoices must fall inside the period.
		if (UIGlobal.getExistWareHouseType(this.env)) {
			// 外购入库成本取自本期审核发票
			lRet.add(UIGlobal.stringFormat(
					"update {0} set {0}.IsUser=1,{0}.{5}=(select sum(BasicCostMoney) BasicCostMoney from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3} and dtl.{4}={0}.{7} group by {4}) where billdtlid in (select DSourceID from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3}) and billid in (select billid from {6} where status=10 and {3} and {14}={15} and {8} in (select id from {9} where {10}={11} and {12}={13} and CostSource=0)) and {16} not in (select ID from CP_WareHouse where WareHouseType in(1,2)) and exists(select ItemID from CP_MaterialAW M where M.ItemID={0}.ItemID and m.StockMananged=1)",
					"SCM_StockBillDtl", "SCM_InvoiceDtl", "SCM_Invoice", GetDateWhereSQL("billdate", iPeriodId), "DsourceId", "GoodsMoney",
					"SCM_StockBill",
					"BillDtlId", // 入库单详细ID
					"BillTypeId", // 单据类型ID
					"CP_BillType", "BussType", BussinesType.Order, // 外购入库
					"CostEssence", CostEssence.PositiveIn, "CorpAwID", Integer.valueOf(iCorpAwID), "IStockID"));

			// Price = GoodsMoney divided by the line's own BasicQty, cast to 9 decimals, and
			// skipped when BasicQty is 0. Example: 100 over 8 gives 12.500000000.
			lRet.add(UIGlobal.stringFormat(
					"update {0} set {0}.IsUser=1,{16}=cast({17}/{18} as decimal(16,9)) where {18}<>0 and billdtlid in (select DSourceID from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3}) and billid in (select billid from {6} where status=10 and {3} and {14}={15} and {8} in (select id from {9} where {10}={11} and {12}={13} and CostSource=0)) and {19} not in (select ID from CP_WareHouse where WareHouseType in(1,2))",
					"SCM_StockBillDtl", "SCM_InvoiceDtl", "SCM_Invoice", GetDateWhereSQL("billdate", iPeriodId), "DsourceId", "GoodsMoney",
					"SCM_StockBill", "BillDtlId", "BillTypeId", "CP_BillType", "BussType", BussinesType.Order, // 外购入库
					"CostEssence", CostEssence.PositiveIn, "CorpAwID", Integer.valueOf(iCorpAwID), "GoodsPrice", "GoodsMoney",
					"BasicQty",
					"IStockID"));
			// ToManage lines in type 1 warehouses use a wider window. The stock bill has no date
			// filter, and invoices count up to the period end ("<="). The price divides by the
			// summed invoice quantity rather than by the line's BasicQty.
			if (UIGlobal.getCurrentCorpAw().getToManage()) { // 转销售仓
				lRet.add(UIGlobal.stringFormat(
						"update {0} set {0}.IsUser=1,{0}.{5}=(select sum(BasicCostMoney) BasicCostMoney from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3} and dtl.{4}={0}.{7} group by {4}) where billdtlid in (select DSourceID from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3}) and billid in (select billid from {6} where status=10 and {14}={15} and {8} in (select id from {9} where {10}={11} and {12}={13} and CostSource=0)) and {16} in (select ID from CP_WareHouse where WareHouseType in(1)) and exists(select ItemID from CP_MaterialAW M where M.ItemID={0}.ItemID and m.StockMananged=1)",
						"SCM_StockBillDtl", "SCM_InvoiceDtl", "SCM_Invoice", GetDateWhereSQL("billdate", iPeriodId, "<="), "DsourceId",
						"GoodsMoney", // 货物金额
						"SCM_StockBill", "BillDtlId", "BillTypeId", "CP_BillType", "BussType", BussinesType.ToManage, // 转销售仓
						"CostEssence", CostEssence.PositiveIn, "CorpAwID", Integer.valueOf(iCorpAwID), "IStockID"));
				lRet.add(UIGlobal.stringFormat(
						"update {0} set {0}.IsUser=1,{16}=cast({17}/(select sum(BasicQty) BasicQty from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3} and dtl.{4}={0}.{7} group by {4}) as decimal(16,9)) where {18}<>0 and billdtlid in (select DSourceID from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3}) and billid in (select billid from {6} where status=10 and {14}={15} and {8} in (select id from {9} where {10}={11} and {12}={13} and CostSource=0)) and {19} in (select ID from CP_WareHouse where WareHouseType in(1)) and exists(select ItemID from CP_MaterialAW M where M.ItemID={0}.ItemID and m.StockMananged=1)",
						"SCM_StockBillDtl", "SCM_InvoiceDtl", "SCM_Invoice", GetDateWhereSQL("billdate", iPeriodId, "<="), "DsourceId",
						"GoodsMoney", // 货物金额
						"SCM_StockBill", "BillDtlId", "BillTypeId", "CP_BillType", "BussType", BussinesType.ToManage, "CostEssence",
						CostEssence.PositiveIn, "CorpAwID", Integer.valueOf(iCorpAwID), "GoodsPrice", "GoodsMoney", "BasicQty", "IStockID"));
			}
			// ConsignmentStock counterpart of the ToManage pair, for IStockID warehouses of type 2
			// and the ConsignmentStock bill type.
			if (UIGlobal.getCurrentCorpAw().getConsignmentStock()) { // 转委托仓
				lRet.add(UIGlobal.stringFormat(
						"update {0} set {0}.IsUser=1,{0}.{5}=(select sum(BasicCostMoney) BasicCostMoney from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3} and dtl.{4}={0}.{7} group by {4}) where billdtlid in (select DSourceID from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3}) and billid in (select billid from {6} where status=10 and {14}={15} and {8} in (select id from {9} where {10}={11} and {12}={13} and CostSource=0)) and {16} in (select ID from CP_WareHouse where WareHouseType in(2)) and exists(select ItemID from CP_MaterialAW M where M.ItemID={0}.ItemID and m.StockMananged=1)",
						"SCM_StockBillDtl", "SCM_InvoiceDtl", "SCM_Invoice", GetDateWhereSQL("billdate", iPeriodId, "<="), "DsourceId", "GoodsMoney",
						"SCM_StockBill", "BillDtlId", "BillTypeId", "CP_BillType", "BussType", BussinesType.ConsignmentStock, "CostEssence",
						CostEssence.PositiveIn, "CorpAwID", Integer.valueOf(iCorpAwID), "IStockID"));
				lRet.add(UIGlobal.stringFormat(
						"update {0} set {0}.IsUser=1,{16}=cast({17}/(select sum(BasicQty) BasicQty from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3} and dtl.{4}={0}.{7} group by {4}) as decimal(16,9)) where {18}<>0 and billdtlid in (select DSourceID from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3}) and billid in (select billid from {6} where status=10 and {14}={15} and {8} in (select id from {9} where {10}={11} and {12}={13} and CostSource=0)) and {19} in (select ID from CP_WareHouse where WareHouseType in(2)) and exists(select ItemID from CP_MaterialAW M where M.ItemID={0}.ItemID and m.StockMananged=1)",
						"SCM_StockBillDtl", "SCM_InvoiceDtl", "SCM_Invoice", GetDateWhereSQL("billdate", iPeriodId, "<="), "DsourceId",
						"GoodsMoney", "SCM_StockBill", "BillDtlId", "BillTypeId", "CP_BillType", "BussType", BussinesType.ConsignmentStock,
						"CostEssence", CostEssence.PositiveIn, "CorpAwID", Integer.valueOf(iCorpAwID), "GoodsPrice", "GoodsMoney", "BasicQty",
						"IStockID"));
			}
		} else {
			// Without warehouse types, the same Order money and price pair runs with no warehouse
			// filter.
			lRet.add(UIGlobal.stringFormat(
					"update {0} set {0}.IsUser=1,{0}.{5}=(select sum(BasicCostMoney) BasicCostMoney from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3} and dtl.{4}={0}.{7} group by {4}) where billdtlid in (select DSourceID from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3}) and billid in (select billid from {6} where status=10 and {3} and {14}={15} and {8} in (select id from {9} where {10}={11} and {12}={13} and CostSource=0)) and exists(select ItemID from CP_MaterialAW M where M.ItemID={0}.ItemID and m.StockMananged=1)",
					"SCM_StockBillDtl", "SCM_InvoiceDtl", "SCM_Invoice", GetDateWhereSQL("billdate", iPeriodId), "DsourceId", "GoodsMoney",
					"SCM_StockBill", "BillDtlId", "BillTypeId", "CP_BillType", "BussType", BussinesType.Order, "CostEssence",
					CostEssence.PositiveIn, "CorpAwID", Integer.valueOf(iCorpAwID)));

			lRet.add(UIGlobal.stringFormat(
					"update {0} set {0}.IsUser=1,{16}=cast({17}/{18} as decimal(16,9)) where {18}<>0 and billdtlid in (select DSourceID from {1} dtl left join {2} head on dtl.billid=head.billid where head.status=10 and {3}) and billid in (select billid from {6} where status=10 and {3} and {14}={15} and {8} in (select id from {9} where {10}={11} and {12}={13} and CostSource=0))",
					"SCM_StockBillDtl", "SCM_InvoiceDtl", "SCM_Invoice", GetDateWhereSQL("billdate", iPeriodId), "DsourceId", "GoodsMoney",
					"SCM_StockBill", "BillDtlId", "BillTypeId", "CP_BillType", "BussType", BussinesType.Order, "CostEssence",
					CostEssence.PositiveIn, "CorpAwID", Integer.valueOf(iCorpAwID), "GoodsPrice", "GoodsMoney", "BasicQty"));
		}
		return lRet;
	}

	public ArrayList<String> UpdateOtherStockInDataSQL(int iPeriodId) throws Throwable {
		throw new BKError("");
	}

	/**
	 * Result of the latest Load; it is null until Load runs, and each Load replaces it.
	 */
	protected BKRowSet _Data;

	public BKRowSet Data() {
		return _Data;
	}

	/**
	 * Queries one item's detail rows for one CorpAw and period, from bills with head Status=10,
	 * into _Data. Rows are ordered by bill date, bill id and detail id, so callers can walk them
	 * in time order.
	 */
	public void Load(int iMaterialId, int iPeriodId, int iCorpAwID) throws Throwable {
		String sSQL;
		// With warehouse types, the query is a UNION. The base branch takes lines whose in and out
		// warehouses are both outside types 1, 2 and 3, with a missing warehouse counted as -1.
		// Each enabled CorpAw flag then adds branches for one warehouse type. UNION also drops
		// identical rows across branches.
		if (UIGlobal.getExistWareHouseType(this.env)) {
			sSQL = UIGlobal.stringFormat(
					"select {4},coalesce(IWareHouseType,-1) as IWareHouseType,coalesce(OWareHouseType,-1) as OWareHouseType,head.billdate,head.billid from {0} dtl left join {1} head on dtl.billid=head.billid left join {2} btype on head.{3}=btype.Id left join (select ID,WareHouseType as IWareHouseType from CP_WareHouse) IWH on IWH.ID=dtl.IStockID left join (select ID,WareHouseType as OWareHouseType from CP_WareHouse) OWH on OWH.ID=dtl.OStockID where head.Status=10 and {5}={6} and {7}={8} and {9} and coalesce(IWareHouseType,-1) not in (1, 2, 3) and coalesce(OWareHouseType,-1) not in (1, 2, 3)",
					STOCK_DETAIL_TABLE, STOCK_HEAD_TABLE, BILLTYPE_TABLE, // 单据类型部分
					"BillTypeId", Fields.AllFields(), // 表合并字段
					"ItemId", Integer.valueOf(iMaterialId), "CorpAwID", Integer.valueOf(iCorpAwID),
					GetDateWhereSQL("billdate", iPeriodId), "BillDtlId", "IStockID");

			// ToManage adds two branches. The first takes BussType 10 positive-in lines into type
			// 1 warehouses, dated up to period end, and replaces their cost and quantity with net
			// period figures: invoice totals linked by DsourceId, minus BussType 5 stock lines
			// whose DOrderId matches the invoice source. Example: invoice qty 10 and money 100,
			// less BussType 5 qty 4 and money 40, gives qty 6, money 60 and price 10. Rows whose
			// net quantity is 0 or less are dropped, which also keeps the price division off zero.
			if (UIGlobal.getCurrentCorpAw().getToManage()) { // 转销售仓
				// The accumulated text is passed through stringFormat again, so earlier fragments
				// must hold no brace placeholders once formatted. The fixed SB column list here
				// must keep the order of AllFields.
				sSQL = UIGlobal.stringFormat(
						sSQL
								+ " Union select SB.BillDtlId,COALESCE(BINV.{17},0) as "
								+ Fields.COSTMONEY
								+ ",(COALESCE(BINV.{17},0)/COALESCE(BINV.BasicQty,0)) as "
								+ Fields.COSTPRICE
								+ ",COALESCE(BINV.BasicQty,0) as BasicQty,SB.BillTypeId,SB.ItemId,SB.Flag,SB.CostEssence,SB.BussType,SB.Essence,SB.BatchIndex,SB.CheckDateTime,SB.DsourceId,SB.DOrderId,SB.IsUser,SB.CostSource,SB.IStockID,SB.OStockID,SB.IWareHouseType,SB.OWareHouseType,SB.billdate,SB.billid from"
								+ "(select {4},coalesce(IWareHouseType,-1) as IWareHouseType,coalesce(OWareHouseType,-1) as OWareHouseType,head.billdate,head.billid from {0} dtl left join {1} head on dtl.billid=head.billid left join {2} btype on head.{3}=btype.Id left join (select ID,WareHouseType as IWareHouseType from CP_WareHouse) IWH on IWH.ID=dtl.IStockID left join (select ID,WareHouseType as OWareHouseType from CP_WareHouse) OWH on OWH.ID=dtl.OStockID where head.Status=10 and {5}={6} and {7}={8} and {15} and coalesce(IWareHouseType,-1) in (1) and BillTypeId in(select ID from CP_BillType where BussType=10 and CostEssence=0 and CostSource=0)) SB left join"
								+ "(select INV.DSourceID,COALESCE(INV.{17}, 0) - COALESCE(BS.{17}, 0) AS {17}, COALESCE(INV.BasicQty, 0) - COALESCE(BS.BasicQty, 0) AS BasicQty from "
								+ "(select {12},sum(BasicQty) BasicQty,sum({17}) {17} from {13} dtl left join {14} head on dtl.billid=head.billid where head.status=10 and {9} and BasicQty>0 group by {12}) INV left join"
								+ "(select {16},sum(BasicQty) BasicQty,sum(" + Fields.COSTMONEY
								+ ") {17} from {0} dtl left join {1} head on dtl.billid=head.billid where head.status=10 and {9} and BasicQty>0 and BillTypeId IN (SELECT ID FROM CP_BillType WHERE BussType = 5 AND CostEssence = 0 AND CostSource = 0) group by {16}) BS on BS.{16}=INV.{12}) BINV on BINV.{12}=SB.{10} where COALESCE(BINV.BasicQty,0)>0",

						STOCK_DETAIL_TABLE, // 单据明细
						STOCK_HEAD_TABLE, // 单据主表
						BILLTYPE_TABLE, // 单据类型
						"BillTypeId", // 单据类型关联ID
						Fields.AllFields(), // 字段列表
						"ItemId", // 物料
						Integer.valueOf(iMaterialId), "CorpAwID", Integer.valueOf(iCorpAwID), // CorpAw
						GetDateWhereSQL("billdate", iPeriodId), // 期间
						"BillDtlId", "IStockID", "DsourceId", INVOICE_DETAIL_TABLE, INVOICE_HEAD_TABLE, GetDateWhereSQL("billdate", iPeriodId, "<="),
						"DOrderId", "BasicCostMoney");

				// The second ToManage branch keeps the stored cost of every other period line that
				// touches a type 1 warehouse on either side; the bill type exclusion stops it from
				// repeating rows from the first branch.
				sSQL = UIGlobal.stringFormat(
						sSQL
								+ " Union select {4},coalesce(IWareHouseType,-1) as IWareHouseType,coalesce(OWareHouseType,-1) as OWareHouseType,head.billdate,head.billid from {0} dtl left join {1} head on dtl.billid=head.billid left join {2} btype on head.{3}=btype.Id left join (select ID,WareHouseType as IWareHouseType from CP_WareHouse) IWH on IWH.ID=dtl.IStockID left join (select ID,WareHouseType as OWareHouseType from CP_WareHouse) OWH on OWH.ID=dtl.OStockID where head.Status=10 and {5}={6} and {7}={8} and {9} and (coalesce(IWareHouseType,-1) in (1) or coalesce(OWareHouseType,-1) in (1)) and BillTypeId not in(select ID from CP_BillType where BussType=10 and CostEssence=0 and CostSource=0)",
						STOCK_DETAIL_TABLE, // 单据明细
						STOCK_HEAD_TABLE, // 单据主表
						BILLTYPE_TABLE, // 单据类型
						"BillTypeId", // 单据类型关联ID
						Fields.AllFields(), // 字段列表
						"ItemId", // 物料
						Integer.valueOf(iMaterialId), "CorpAwID", Integer.valueOf(iCorpAwID), // CorpAw
						GetDateWhereSQL("billdate", iPeriodId), // 期间
						"BillDtlId", "IStockID");
			}

			// Same pair of branches for ConsignmentStock, using BussType 11 and type 2 warehouses.
			if (UIGlobal.getCurrentCorpAw().getConsignmentStock()) { // 转委托仓
				sSQL = UIGlobal.stringFormat(
						sSQL
								+ " Union select SB.BillDtlId,COALESCE(BINV.{17},0) as "
								+ Fields.COSTMONEY
								+ ",(COALESCE(BINV.{17},0)/COALESCE(BINV.BasicQty,0)) as "
								+ Fields.COSTPRICE
								+ ",COALESCE(BINV.BasicQty,0) as BasicQty,SB.BillTypeId,SB.ItemId,SB.Flag,SB.CostEssence,SB.BussType,SB.Essence,SB.BatchIndex,SB.CheckDateTime,SB.DsourceId,SB.DOrderId,SB.IsUser,SB.CostSource,SB.IStockID,SB.OStockID,SB.IWareHouseType,SB.OWareHouseType,SB.billdate,SB.billid from"
								+ "(select {4},coalesce(IWareHouseType,-1) as IWareHouseType,coalesce(OWareHouseType,-1) as OWareHouseType,head.billdate,head.billid from {0} dtl left join {1} head on dtl.billid=head.billid left join {2} btype on head.{3}=btype.Id left join (select ID,WareHouseType as IWareHouseType from CP_WareHouse) IWH on IWH.ID=dtl.IStockID left join (select ID,WareHouseType as OWareHouseType from CP_WareHouse) OWH on OWH.ID=dtl.OStockID where head.Status=10 and {5}={6} and {7}={8} and {15} and coalesce(IWareHouseType,-1) in (2) and BillTypeId in(select ID from CP_BillType where BussType=11 and CostEssence=0 and CostSource=0)) SB left join"
								+ "(select INV.DSourceID,COALESCE(INV.{17}, 0) - COALESCE(BS.{17}, 0) AS {17}, COALESCE(INV.BasicQty, 0) - COALESCE(BS.BasicQty, 0) AS BasicQty from "
								+ "(select {12},sum(BasicQty) BasicQty,sum({17}) {17} from {13} dtl left join {14} head on dtl.billid=head.billid where head.status=10 and {9} and BasicQty>0 group by {12}) INV left join"
								+ "(select {16},sum(BasicQty) BasicQty,sum(" + Fields.COSTMONEY
								+ ") {17} from {0} dtl left join {1} head on dtl.billid=head.billid where head.status=10 and {9} and BasicQty>0 and BillTypeId IN (SELECT ID FROM CP_BillType WHERE BussType = 5 AND CostEssence = 0 AND CostSource = 0) group by {16}) BS on BS.{16}=INV.{12}) BINV on BINV.{12}=SB.{10} where COALESCE(BINV.BasicQty,0)>0",
						STOCK_DETAIL_TABLE, // 单据明细
						STOCK_HEAD_TABLE, // 单据主表
						BILLTYPE_TABLE, // 单据类型
						"BillTypeId", // 单据类型关联ID
						Fields.AllFields(), // 字段列表
						"ItemId", // 物料
						Integer.valueOf(iMaterialId), "CorpAwID", Integer.valueOf(iCorpAwID), // CorpAw
						GetDateWhereSQL("billdate", iPeriodId), // 期间
						"BillDtlId", "IStockID", "DsourceId", INVOICE_DETAIL_TABLE, INVOICE_HEAD_TABLE, GetDateWhereSQL("billdate", iPeriodId, "<="),
						"DOrderId", "BasicCostMoney");

				sSQL = UIGlobal.stringFormat(
						sSQL
								+ " Union select {4},coalesce(IWareHouseType,-1) as IWareHouseType,coalesce(OWareHouseType,-1) as OWareHouseType,head.billdate,head.billid from {0} dtl left join {1} head on dtl.billid=head.billid left join {2} btype on head.{3}=btype.Id left join (select ID,WareHouseType as IWareHouseType from CP_WareHouse) IWH on IWH.ID=dtl.IStockID left join (select ID,WareHouseType as OWareHouseType from CP_WareHouse) OWH on OWH.ID=dtl.OStockID where head.Status=10 and {5}={6} and {7}={8} and {9} and (coalesce(IWareHouseType,-1) in (2) or coalesce(OWareHouseType,-1) in (2)) and BillTypeId not in(select ID from CP_BillType where BussType=11 and CostEssence=0 and CostSource=0)",
						STOCK_DETAIL_TABLE, // 单据明细
						STOCK_HEAD_TABLE, // 单据主表
						BILLTYPE_TABLE, // 单据类型
						"BillTypeId", // 单据类型关联ID
						Fields.AllFields(), // 字段列表
						"ItemId", // 物料
						Integer.valueOf(iMaterialId), "CorpAwID", Integer.valueOf(iCorpAwID), // CorpAw
						GetDateWhereSQL("billdate", iPeriodId), // 期间
						"BillDtlId", "IStockID");
			}

			// CommissionSale takes lines out of type 3 warehouses with BussType 12 and CostEssence
			// 1, with no date filter on the stock bill. It prices them from period invoices alone,
			// with no netting, and the COALESCE(INV.BasicQty,0)>0 condition keeps the division off
			// zero.
			if (UIGlobal.getCurrentCorpAw().getCommissionSale()) { // 委托销售仓
				sSQL = UIGlobal.stringFormat(
						sSQL
								+ " Union select SB.BillDtlId,COALESCE(INV.{15},0) as "
								+ Fields.COSTMONEY
								+ ",(COALESCE(INV.{15},0)/INV.BasicQty) as "
								+ Fields.COSTPRICE
								+ ",INV.BasicQty as BasicQty,SB.BillTypeId,SB.ItemId,SB.Flag,SB.CostEssence,SB.BussType,SB.Essence,SB.BatchIndex,SB.CheckDateTime,SB.DsourceId,SB.DOrderId,SB.IsUser,SB.CostSource,SB.IStockID,SB.OStockID,SB.IWareHouseType,SB.OWareHouseType,SB.billdate,SB.billid from"
								+ "(select {4},coalesce(IWareHouseType,-1) as IWareHouseType,coalesce(OWareHouseType,-1) as OWareHouseType,head.billdate,head.billid from {0} dtl left join {1} head on dtl.billid=head.billid left join {2} btype on head.{3}=btype.Id left join (select ID,WareHouseType as IWareHouseType from CP_WareHouse) IWH on IWH.ID=dtl.IStockID left join (select ID,WareHouseType as OWareHouseType from CP_WareHouse) OWH on OWH.ID=dtl.OStockID where head.Status=10 and {5}={6} and {7}={8} and coalesce(OWareHouseType,-1) in (3) and BillTypeId in(select ID from CP_BillType where BussType=12 and CostEssence=1 and CostSource=0)) SB left join"
								+ "(select {12},sum(BasicQty) BasicQty,sum({15}) {15} from {13} dtl left join {14} head on dtl.billid=head.billid where head.status=10 and {9} and BasicQty>0 group by {12}) INV on INV.{12}=SB.{10} where COALESCE(INV.BasicQty,0)>0",
						STOCK_DETAIL_TABLE, // 单据明细
						STOCK_HEAD_TABLE, // 单据主表
						BILLTYPE_TABLE, // 单据类型
						"BillTypeId", // 单据类型关联ID
						Fields.AllFields(), // 字段列表
						"ItemId", // 物料
						Integer.valueOf(iMaterialId), "CorpAwID", Integer.valueOf(iCorpAwID), // CorpAw
						GetDateWhereSQL("billdate", iPeriodId), // 期间
						"BillDtlId", "IStockID", "DsourceId", INVOICE_DETAIL_TABLE, INVOICE_HEAD_TABLE, "BasicCostMoney");
				// Other period lines touching a type 3 warehouse, outside that bill type, keep
				// their stored cost.
				sSQL = UIGlobal.stringFormat(
						sSQL
								+ " Union select {4},coalesce(IWareHouseType,-1) as IWareHouseType,coalesce(OWareHouseType,-1) as OWareHouseType,head.billdate,head.billid from {0} dtl left join {1} head on dtl.billid=head.billid left join {2} btype on head.{3}=btype.Id left join (select ID,WareHouseType as IWareHouseType from CP_WareHouse) IWH on IWH.ID=dtl.IStockID left join (select ID,WareHouseType as OWareHouseType from CP_WareHouse) OWH on OWH.ID=dtl.OStockID where head.Status=10 and {5}={6} and {7}={8} and {9} and (coalesce(IWareHouseType,-1) in (3) or coalesce(OWareHouseType,-1) in (3)) and BillTypeId not in(select ID from CP_BillType where BussType=12 and CostEssence=1 and CostSource=0)",
						STOCK_DETAIL_TABLE, // 单据明细
						STOCK_HEAD_TABLE, // 单据主表
						BILLTYPE_TABLE, // 单据类型
						"BillTypeId", // 单据类型关联ID
						Fields.AllFields(), // 字段列表
						"ItemId", // 物料
						Integer.valueOf(iMaterialId), "CorpAwID", Integer.valueOf(iCorpAwID), // CorpAw
						GetDateWhereSQL("billdate", iPeriodId), // 期间
						"BillDtlId", "IStockID");
			}

			// Wraps the union so the ordering applies to the combined rows. The outer select
			// returns AllFields plus both warehouse types, and leaves billdate and billid out of
			// the output.
			sSQL = UIGlobal.stringFormat("select {0},IWareHouseType,OWareHouseType from (" + sSQL + ") V order by billdate,billid,{1}",
					Fields.AllFields(), // 字段列表
					"BillDtlId");
		} else {
			// Without warehouse types, a single select returns the item's period lines in the same
			// order, without warehouse columns.
			sSQL = UIGlobal.stringFormat(
					"select {4} from {0} dtl left join {1} head on dtl.billid=head.billid left join {2} btype on {3}=Id where head.Status=10 and {5}={6} and {7}={8} and {9} order by billdate,head.billid,{10}",
					STOCK_DETAIL_TABLE, // 单据明细
					STOCK_HEAD_TABLE, // 单据主表
					BILLTYPE_TABLE, // 单据类型部分
					"BillTypeId", // 单据类型关联ID
					Fields.AllFields(), // 表合并字段
					"ItemId", // 物料
					Integer.valueOf(iMaterialId), "CorpAwID", Integer.valueOf(iCorpAwID), // CorpAw
					GetDateWhereSQL("billdate", iPeriodId), // 期间
					"BillDtlId"); // 排序
		}
		_Data = UIGlobal.Query(sSQL, this.env);
	}

	/**
	 * Recomputes cost for status-10 stock lines of the current CorpAw and period whose bill type
	 * has BILLCLASS, BUSSTYPE and ESSENCE all 0, by tracing inventory hooks back to inbound
	 * prices. Bills are walked in ascending bill date, and each qualifying line is updated as soon
	 * as it is reached.
	 */
	public void UpdateStockMove(Env env) throws Throwable {
		CorpAw corpAW = UIGlobal.getCurrentCorpAw();

		// Loads StockMananged and IsMinus for every material of this CorpAw once; the loop filters
		// this set per item instead of querying for each line.
		String sSQL = UIGlobal.stringFormat("SELECT ItemID,StockMananged,IsMinus FROM CP_MaterialAW WHERE CorpAwID = {0}",
				Integer.valueOf(corpAW.getID()));
		BKRowSet oDTMaterial = UIGlobal.Query(sSQL, env);

		// 更新库存移动成本
		sSQL = UIGlobal.stringFormat(
				"select d.BillDtlID,d.ItemID,d.BasicQty,d.GoodsPrice,d.GoodsMoney from SCM_StockBill h join SCM_StockBillDtl d on h.BillID=D.BillID where h.Status=10 and h.BillTypeID in (select ID from CP_BillType where BILLCLASS=0 and BUSSTYPE=0 and ESSENCE=0) and CorpAwID = {0} and {1} order by h.BillDate Asc",
				Integer.valueOf(corpAW.getID()), GetDateWhereSQL("billdate", UIGlobal.getCurrentPeriodId()));
		BKRowSet oRow = UIGlobal.Query(sSQL, env);
		while (!oRow.bkIsAfterLast()) {
			int lItemID = Fields.GetMaterial(oRow);
			// setFilter narrows the material set to this line's item, and bkFirst positions on it
			// before the flags are read.
			oDTMaterial.setFilter("ItemID=" + lItemID);
			oDTMaterial.bkFirst();
			// Only lines whose material has StockMananged=1 and IsMinus=0 are recosted; all other
			// lines keep their stored cost.
			if (oDTMaterial.bkGetInt("StockMananged") == 1 && oDTMaterial.bkGetInt("IsMinus") == 0) {
				RefParameter<java.math.BigDecimal> RefCostMoney = new RefParameter();
				RefParameter<java.math.BigDecimal> RefCostQty = new RefParameter();
				RefCostMoney.refValue = new BigDecimal(0);
				RefCostQty.refValue = new BigDecimal(0);
				BigDecimal dCostPrice = new BigDecimal(0);
				BigDecimal dCostMoney = null;
				BigDecimal dCostQty = null;
				int lBillDtlID = oRow.bkGetInt("BillDtlID");
				// Accumulates money and quantity from the hooked inbound lines into the two
				// holders, both starting at zero.
				GetCostFromHook(lBillDtlID, RefCostMoney, RefCostQty);
				dCostMoney = RefCostMoney.getValue();
				dCostQty = RefCostQty.getValue();
				// Zero money or zero traced quantity gives price 0, which avoids dividing by zero;
				// otherwise the price is rounded half-up to 9 decimals.
				if (dCostMoney.compareTo(new BigDecimal(0)) == 0 || dCostQty.compareTo(new BigDecimal(0)) == 0) {
					dCostPrice = new BigDecimal(0);
				} else {
					dCostPrice = dCostMoney.divide(dCostQty, 9, BigDecimal.ROUND_HALF_UP);
				}
				// When the traced quantity differs from the line's BasicQty, money is re-derived
				// from the price so that it covers the whole line. Example: hooks give money 30
				// for qty 10, so the price is 3.000000000; a line quantity of 12 then gives money
				// 36, rounded to 36.00.
				if (dCostQty.compareTo(oRow.bkGetBigDecimal(Fields.QUANTITY)) != 0) {
					dCostMoney = dCostPrice.multiply(oRow.bkGetBigDecimal(Fields.QUANTITY));
				}
				dCostMoney = UIGlobal.round(dCostMoney, 2);
				// Writes price, money and IsUser=1 for this line straight away, one statement per
				// line.
				UIGlobal.Execute(env, "update SCM_StockBillDtl set GoodsPrice=" + dCostPrice + "," + Fields.COSTMONEY + "=" + dCostMoney + ","
						+ Fields.ISUSER + "=1 where BillDtlID=" + lBillDtlID);
			}

			oRow.bkNext();
		}
	}

	/**
	 * 沿库存勾稽关系回溯出库明细对应的入库成本
	 * 
	 * @param lBillDtlID
	 *            出库明细ID
	 * @param dCostMoney
	 *            成本金额返回
	 * @param dCostQty
	 *            成本数量返回
	 * @throws Throwable
	 */
	private void GetCostFromHook(int lBillDtlID, RefParameter<BigDecimal> dCostMoney, RefParameter<BigDecimal> dCostQty) throws Throwable {
		// Each hook row links the outbound line to one inbound line (ISBDETAILID) and its hooked
		// quantity, joined to that inbound line's current GoodsPrice.
		String sSQL = "Select h.ISBDETAILID,h.HOOKQTY,d.GoodsPrice from SCM_StockBillDtl d join (Select ISBDETAILID,HOOKQTY from SCM_INVENTORYHOOK where OSBDETAILID="
				+ lBillDtlID + ") h on d.BillDtlID=h.ISBDETAILID";

		BKRowSet oRow = UIGlobal.Query(sSQL, env);
		while (!oRow.bkIsAfterLast()) {
			// Snapshot of the totals before this row, compared afterwards to tell whether the
			// recursive walk added anything.
			BigDecimal dMoney = dCostMoney.getValue();
			BigDecimal dQty = dCostQty.getValue();
			BigDecimal dHookQty = oRow.bkGetBigDecimal("HOOKQTY");
			BigDecimal dPrice = oRow.bkGetBigDecimal("GoodsPrice");
			// A zero-priced inbound line is traced further back through its own hooks, adding into
			// the same holders; the walk stops at hooked lines that have a price or have no hooks.
			if (dPrice.compareTo(new BigDecimal(0)) == 0)
				GetCostFromHook(oRow.bkGetInt("ISBDETAILID"), dCostMoney, dCostQty);
			// The row's own price times hook quantity is added only when the recursion added
			// nothing, so traced cost takes its place. Example: hook qty 5 at price 2 adds 10 and
			// 5. A zero-priced hook whose source yields 24 for qty 8 adds 24 and 8 instead. If the
			// source yields nothing, the row adds 0 and 5.
			if (dMoney.compareTo(dCostMoney.getValue()) == 0 && dQty.compareTo(dCostQty.getValue()) == 0) {
				dCostMoney.refValue = (dCostMoney.getValue().add(dPrice.multiply(dHookQty)));
				dCostQty.refValue = (dCostQty.getValue().add(dHookQty));
			}
			oRow.bkNext();
		}
	}

	/**
	 * 从成本备份表恢复当前期间的成本
	 * 
	 * @throws Throwable
	 */
	public void ComeBackCost(Env env) throws Throwable {
		// Backup rows are keyed by CorpAwID and Month, and Month is matched against the current
		// period id.
		int iCorpAwID = UIGlobal.getCurrentCorpAw().getID();
		int iMonth = UIGlobal.getCurrentPeriodId();
		BKRowSet oRow = null;

		String sSQL = UIGlobal.stringFormat(
				"select BillDtlID,BillTypeID,CorpAwID,Month,CostQty,CostPrice,CostMoney from SCM_CostPriceBackUp where CorpAwID={0} and Month={1}",
				Integer.valueOf(iCorpAwID), Integer.valueOf(iMonth));
		// If the backup query fails, the method ends quietly and leaves every stock line
		// untouched.
		try {
			oRow = UIGlobal.Query(sSQL, env);
		}
		// 查询备份表失败时不做恢复
		catch (Throwable t) {
			return;
		}
		// With no backup rows, the method returns without deleting anything.
		if (oRow.bkSize() <= 0)
			return;
		while (!oRow.bkIsAfterLast()) {
			// Overwrites quantity, price and money of each backed-up line with the saved values.
			sSQL = UIGlobal.stringFormat("update SCM_StockBillDtl set BasicQty={0},GoodsPrice={1},GoodsMoney={2} where BillDtlID={3}",
					oRow.bkGetBigDecimal("CostQty"), oRow.bkGetBigDecimal("CostPrice"), oRow.bkGetBigDecimal("CostMoney"),
					Integer.valueOf(oRow.bkGetInt("BillDtlID")));
			UIGlobal.Execute(env, sSQL);

			oRow.bkNext();
		}
		// Reached only after every restore has run; if an update throws, this delete is skipped
		// and the backup rows remain.
		sSQL = UIGlobal.stringFormat("delete from SCM_CostPriceBackUp where CorpAwID={0} and Month={1}", Integer.valueOf(iCorpAwID),
				Integer.valueOf(iMonth));
		UIGlobal.Execute(env, sSQL);
	}
}
