/*
 * Counts the purchase-in stock detail lines for the current account set and period that are not
 * yet fully covered by invoices and that have no estimation invoice line (BillClass=1, BussType=5,
 * Essence=1) pointing at them, and fails when that count is above zero. CheckRule builds a single
 * SQL count from string templates. UIGlobal.stringFormat fills their {0}, {1} and {2} slots with
 * the period date condition, the column name CorpAwID and the account-set ID. When warehouse types
 * exist, branches for to-manage and consignment stock are UNIONed in according to flags on the
 * current CorpAw.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

public class CheckEstimation  implements IDataCheck{
	private Env env = null;
	
	public CheckEstimation(Env env){
		this.env=env;
	}
	
	/**
	 * Message read through ErrResult; every false return from CheckRule sets it first.
	 */
	private String errResult="";
	
	/**
	 * 检查表头
	 */
	@Override
	public String CheckTitle() {
		return "成本核算暂估数据的检查";
	}

	/**
	 * 检查规则
	 */
	@Override
	public boolean CheckRule(Env env, String sNowKey) throws Throwable {
		// Stays 0 when the query returns no row, so an empty result passes the check.
		int iNeedEstCount = 0;
		BKRowSet oDTEst=null;
		//获取当前选中的账套
		CorpAw corpAw = UIGlobal.getCurrentCorpAw();
		// ID of the selected account set; it fills {2}, so every branch is limited to rows whose
		// CorpAwID equals it.
		int ID = corpAw.getID();
		String sSQL="";		
		//统计本期未完全到票且未暂估的采购入库明细数量
		if (UIGlobal.getExistWareHouseType(env)) {
			// In the base branch, piqty comes from approved (status = 10) purchase-in detail lines
			// in the period, and ibqty is the summed basicqty of invoice lines (BussType=2,
			// Essence=-1) whose dsourceid is that detail, with COALESCE turning "no invoice" into
			// 0. A line counts when piqty - ibqty > 0, the left join to approved estimation lines
			// finds nothing, the bill type has CostSource=0 and the item is stock-managed in
			// CP_MaterialAW. For example, piqty 10 with 4 invoiced gives 6 > 0 and counts, 10
			// invoiced gives 0 and drops out, and no invoice gives 10 - 0 and counts.
			sSQL = UIGlobal.stringFormat(" SELECT d.billdtlid FROM SCM_StockBill h "
					+ " INNER JOIN (SELECT pi.billid, pi.billdtlid, pi.dorderid, pi.itemid, pi.basicunitid, "
					+ " pi.basicqty AS piqty, "
					+ " COALESCE(ib.basicqty, 0) AS ibqty "
					+ "  			FROM (SELECT billid, billdtlid, dorderid, itemid, basicunitid, basicqty "
					+ " 					  FROM scm_stockbilldtl "
					+ " 					  WHERE billid IN " // 采购入库单
					+ " 					 (SELECT billid "
					+ " 					 FROM scm_stockbill "
					+ " 					WHERE billtypeid in(select ID from CP_Billtype "
					+ "              			where BillClass=0 and BussType=2 and Essence=1) AND status = 10 and {0})"
					+ " 					  ) AS pi "
					+ " 			LEFT JOIN (SELECT dsourceid, SUM(basicqty) AS basicqty "
					+ " 						   FROM scm_invoicedtl "
					+ " 						   WHERE billid IN (SELECT billid "
					+ " 						  FROM scm_invoice "
					+ " 						  WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=2 and Essence=-1) and {0} "
					+ " 										 )  "
					+ " 										 GROUP BY dsourceid "
					+ " 						   ) AS ib "
					+ " 			ON pi.billdtlid = ib.dsourceid "
					+ "			) d "
					+ " 	ON  h.BillID = d.billid "
					+ "  LEFT JOIN (SELECT d.dsourceid,d.billdtlid FROM scm_invoicedtl d JOIN scm_invoice h on d.billid = h.billid "
					+ "    		   WHERE h.billtypeid in (select ID from CP_Billtype where BillClass=1 and BussType=5 and Essence=1) "
					+ "					 and h.status = 10 and {0}) inv  "
					+ " ON d.billdtlid = inv.dsourceid"
					+ "	WHERE {1}={2} and inv.billdtlid is null and d.piqty - d.ibqty > 0 "
					+ "    		   and BillTypeID in(select ID from CP_BillType where BillClass = 0 and BussType = 2 and Essence = 1 and CostSource=0)"
					+ "	 	   and exists(select ItemID from CP_MaterialAW M where M.ItemID=d.ItemID and m.StockMananged=1)",
					StockTable.GetDateWhereSQL("billdate", UIGlobal.getCurrentPeriodId()), "CorpAwID", ID);
			//包括了代管仓库
			if (corpAw.getToManage()) {
				// The to-manage branch covers BussType=10 bills and compares the net hooked
				// quantity TMI.HookQty from SCM_ToManage with ibqty, not piqty. Each hook is
				// signed as -(HookQty * Essence), where Essence is -1 for Essence=0 types out of
				// warehouse types 1 or 2, 1 for type 3, and otherwise the bill type's own value.
				// Hooks with StockBillID equal to ISBDetailID, and source bills with Status 12 or
				// above, are skipped. For example, hooks of 8 at Essence -1 and 3 at Essence 1 net
				// to 5, and 2 invoiced leaves 3 > 0, so the line counts. The date condition uses
				// the "<=" argument.
				sSQL += UIGlobal.stringFormat(" Union SELECT d.billdtlid FROM SCM_StockBill h "
						+ " INNER JOIN (SELECT pi.billid,pi.billdtlid,pi.dorderid,pi.itemid,pi.basicunitid,pi.basicqty AS piqty,"
						+ " COALESCE(ib.basicqty, 0) AS ibqty,pi.UnitRate,pi.IStockID "
						+ " FROM (SELECT billid,billdtlid,dorderid,itemid,basicunitid,basicqty,UnitRate,IStockID"
						+ " FROM scm_stockbilldtl"
						+ " WHERE billid IN (SELECT billid "
						+ " FROM scm_stockbill"
						+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=0 and BussType=10 and Essence=1) AND status = 10 and {0})"
						+ " ) AS pi"
						+ " LEFT JOIN (SELECT dsourceid, SUM(basicqty) AS basicqty"
						+ " FROM scm_invoicedtl"
						+ " WHERE billid IN (SELECT billid "
						+ " FROM scm_invoice"
						+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=2 and Essence=-1) AND status = 10 and {0}) GROUP BY dsourceid"
						+ " ) AS ib ON pi.billdtlid = ib.dsourceid "
						+ " ) d "
						+ " ON  h.BillID = d.billid "
						+ " left join (select ID,WareHouseType from CP_WareHouse) WH on d.IStockID=WH.ID"
						+ " left join (select ISBDetailID,Sum(-(HookQty*SBBT.Essence)) as HookQty "
						+ " from (select StockBillID,ISBDetailID,HookQty from SCM_ToManage where StockBillID<>ISBDetailID) TM"
						+ " left join (select SB.BillDtlID,SB.BillDate,case when (BT.Essence=0 and SB.WareHouseType in(1,2)) "
						+ " then -1 when (BT.Essence=0 and SB.WareHouseType in(3)) then 1 "
						+ " else BT.Essence end as Essence "
						+ " from (select d.BillDtlID,h.BillDate,h.BillTypeID,WH.WareHouseType from SCM_StockBill h join SCM_StockBillDtl d on d.BillID=h.BillID"
						+ " join CP_WareHouse WH on d.OStockID=WH.ID where h.Status<12)"
						+ " SB join CP_BillType BT on BT.ID=SB.BillTypeID)"
						+ " SBBT on TM.StockBillID=SBBT.BillDtlID where {0} group by TM.ISBDetailID) TMI on TMI.ISBDetailID=d.BillDtlID"
						+ " WHERE d.billdtlid NOT IN (SELECT dsourceid FROM scm_invoicedtl "
						+ " WHERE billid IN (SELECT billid FROM scm_invoice "
						+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=5 and Essence=1) "
						+ " and status = 10 and {0})) and COALESCE(TMI.HookQty,0) - d.ibqty > 0"
						+ "  and BillTypeID in(select ID from CP_BillType where BillClass = 0 and BussType = 10 and Essence = 1 and CostSource=0) and {1}={2}"
						+ " and exists(select ItemID from CP_MaterialAW M where M.ItemID=d.ItemID and m.StockMananged=1)",
						StockTable.GetDateWhereSQL("billdate", UIGlobal.getCurrentPeriodId(), "<="), "CorpAwID", ID);
			}
			//包括了寄售库存
			if (corpAw.getConsignmentStock()) {
				// The consignment-stock branch is the same query as the to-manage branch but
				// selects BussType=11 bill types in place of 10, so the hooked-quantity rule, the
				// NOT IN exclusion of estimation lines and the "<=" date condition apply here as
				// well.
				sSQL += UIGlobal.stringFormat(" Union SELECT d.billdtlid FROM SCM_StockBill h "
						+ " INNER JOIN (SELECT pi.billid,pi.billdtlid,pi.dorderid,pi.itemid,pi.basicunitid,pi.basicqty AS piqty,"
						+ " COALESCE(ib.basicqty, 0) AS ibqty,pi.UnitRate,pi.IStockID "
						+ " FROM (SELECT billid,billdtlid,dorderid,itemid,basicunitid,basicqty,UnitRate,IStockID"
						+ " FROM scm_stockbilldtl"
						+ " WHERE billid IN (SELECT billid "
						+ " FROM scm_stockbill"
						+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=0 and BussType=11 and Essence=1) AND status = 10 and {0})"
						+ " ) AS pi"
						+ " LEFT JOIN (SELECT dsourceid, SUM(basicqty) AS basicqty"
						+ " FROM scm_invoicedtl"
						+ " WHERE billid IN (SELECT billid "
						+ " FROM scm_invoice"
						+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=2 and Essence=-1) AND status = 10 and {0}) GROUP BY dsourceid"
						+ " ) AS ib ON pi.billdtlid = ib.dsourceid "
						+ " ) d "
						+ " ON  h.BillID = d.billid "
						+ " left join (select ID,WareHouseType from CP_WareHouse) WH on d.IStockID=WH.ID"
						+ " left join (select ISBDetailID,Sum(-(HookQty*SBBT.Essence)) as HookQty "
						+ " from (select StockBillID,ISBDetailID,HookQty from SCM_ToManage where StockBillID<>ISBDetailID) TM"
						+ " left join (select SB.BillDtlID,SB.BillDate,case when (BT.Essence=0 and SB.WareHouseType in(1,2)) "
						+ " then -1 when (BT.Essence=0 and SB.WareHouseType in(3)) then 1 "
						+ " else BT.Essence end as Essence "
						+ " from (select d.BillDtlID,h.BillDate,h.BillTypeID,WH.WareHouseType from SCM_StockBill h join SCM_StockBillDtl d on d.BillID=h.BillID"
						+ " join CP_WareHouse WH on d.OStockID=WH.ID where h.Status<12)"
						+ " SB join CP_BillType BT on BT.ID=SB.BillTypeID)"
						+ " SBBT on TM.StockBillID=SBBT.BillDtlID where {0} group by TM.ISBDetailID) TMI on TMI.ISBDetailID=d.BillDtlID"
						+ " WHERE d.billdtlid NOT IN (SELECT dsourceid FROM scm_invoicedtl "
						+ " WHERE billid IN (SELECT billid FROM scm_invoice "
						+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=5 and Essence=1) "
						+ " and status = 10 and {0})) and COALESCE(TMI.HookQty,0) - d.ibqty > 0"
						+ "  and BillTypeID in(select ID from CP_BillType where BillClass = 0 and BussType = 11 and Essence = 1 and CostSource=0) and {1}={2}"
						+ " and exists(select ItemID from CP_MaterialAW M where M.ItemID=d.ItemID and m.StockMananged=1)",
						StockTable.GetDateWhereSQL("billdate", UIGlobal.getCurrentPeriodId(), "<="), "CorpAwID", ID);
			}
			// UNION drops duplicate billdtlid values across branches, so a detail line matched by
			// more than one branch is counted once; the outer select yields a single Count column.
			sSQL = "select count(v.billdtlid) as Count from (" + sSQL + ") v";
		} else {
			// Used when there are no warehouse types, this applies the same purchase-in rule as
			// the base branch, but it excludes estimation lines with NOT IN on
			// scm_invoicedtl.dsourceid and counts in place.
			sSQL = UIGlobal.stringFormat("select count(d.billdtlid) as Count FROM SCM_StockBill h "
					+ " INNER JOIN (SELECT pi.billid, pi.billdtlid, pi.dorderid, pi.itemid, pi.basicunitid, "
					+ " pi.basicqty AS piqty, "
					+ " COALESCE(ib.basicqty, 0) AS ibqty "
					+ " FROM (SELECT billid, billdtlid, dorderid, itemid, basicunitid, basicqty "
					+ " FROM scm_stockbilldtl "
					+ " WHERE billid IN "
					+ " (SELECT billid "
					+ " FROM scm_stockbill "
					+ " WHERE billtypeid in(select ID from CP_Billtype "
					+ " where BillClass=0 and BussType=2 and Essence=1) AND status = 10 and {0}) "
					+ " ) AS pi "
					+ " LEFT JOIN (SELECT dsourceid, SUM(basicqty) AS basicqty "
					+ " FROM scm_invoicedtl "
					+ " WHERE billid IN (SELECT billid "
					+ " FROM scm_invoice "
					+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=2 and Essence=-1) and {0} "
					+ " )  "
					+ " GROUP BY dsourceid "
					+ " ) AS ib "
					+ " ON pi.billdtlid = ib.dsourceid "
					+ " ) d "
					+ " ON  h.BillID = d.billid "
					+ " WHERE {1}={2} and d.billdtlid NOT IN (SELECT dsourceid FROM scm_invoicedtl "
					+ " WHERE billid IN (SELECT billid FROM scm_invoice "
					+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=5 and Essence=1) and status = 10 and {0})) "
					+ " and d.piqty - d.ibqty > 0"
					+ "  and BillTypeID in(select ID from CP_BillType where BillClass = 0 and BussType = 2 and Essence = 1 and CostSource=0)"
					+ " and exists(select ItemID from CP_MaterialAW M where M.ItemID=d.ItemID and m.StockMananged=1)",
					StockTable.GetDateWhereSQL("billdate", UIGlobal.getCurrentPeriodId()), "CorpAwID", ID);
		}
		try {
			oDTEst = UIGlobal.Query(sSQL, env);
			// Guards the read of Count; if the row set is empty, iNeedEstCount stays 0 and the
			// check passes.
			if (oDTEst.bkSize() > 0) {
				iNeedEstCount = oDTEst.bkGetInt("Count");
			}
			if (iNeedEstCount > 0) {
				// The message carries the number of uncovered lines, for example 3 lines yields
				// "存在3条…".
				errResult = UIGlobal.stringFormat("存在{0}条未完全到票的采购入库明细，请先完成对应暂估入库操作和暂估审批操作。", iNeedEstCount);
				return false;
			}
			return true;
		}catch(Throwable t){
			errResult=t.getMessage();
			return false;
		}
	}

	/**
	 * 检查错误
	 */
	@Override
	public String ErrResult() {
		return this.errResult;
	}
}
