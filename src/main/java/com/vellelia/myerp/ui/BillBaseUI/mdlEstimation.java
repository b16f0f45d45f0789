/*
 * Loads the stock-in detail lines of one corporation account wrap that are not yet fully invoiced
 * into a bill viewer's head rowset, prices them, and creates estimation entries from them.
 * SetPriceByList calls LoadData first, then asks GetEstimationType for a pricing strategy, which
 * it builds by reflection from the EstimationType column of CP_CorporationAccountWrap. The
 * strategy's SetPrices then fills the rows, and the grid is refreshed. CheckEstimationOccasion
 * requires the current period to be closed before estimation. CreateEstimation passes the loaded
 * document to mdlCommon once per warehouse group. HCorpAwID, StartDate and EndDate are read from
 * the viewer and shape every query.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.CAlterRecordSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.ui.VelleliaERACost.Period;

public class mdlEstimation {

	// 根据用户设置带入价格
	public static Boolean SetPriceByList(BillViewer oUIDoc) throws Throwable {
		// An empty table name makes LoadData build its own default stock-in query instead of using
		// a caller-supplied one.
		return SetPriceByList(oUIDoc, "");
	}

	// 根据用户设置带入价格
	public static Boolean SetPriceByList(BillViewer oUIDoc, String sTableName) throws Throwable {

		// LoadData replaces the head rowset, so the emptiness check below sees only the freshly
		// queried rows. When nothing qualifies, pricing is skipped and the method returns false.
		LoadData(oUIDoc, sTableName); // 填充明细
		if (oUIDoc.getBillDoc().rstHead().bkSize() <= 0) {
			return false;
		}

		// A null strategy means HCorpAwID was zero or negative. A missing EstimationType setting
		// throws instead of returning null.
		IEstimationType oEstimationType = GetEstimationType(oUIDoc);
		if (oEstimationType == null) {
			return false;
		}
		oEstimationType.SetPrices(oUIDoc);
		// The grid is redrawn only after SetPrices has written into the head rowset, so the
		// refreshed view shows the new prices.
		oUIDoc.evaluateUIExp("RptGridRefresh(0)");
		return true;
	}

	// 填充执行记录分录
	private static void LoadData(BillViewer oUIDoc, String sTableName) throws Throwable {
		Env env = App.getEnv(oUIDoc);
		int lCorpAwID = VariantConvertor.toInt(oUIDoc.getValue("HCorpAwID"));

		String sSQL = "";
		// Every subquery below is limited to this corporation account wrap through the sWhere
		// clause.
		String sWhere = "CorpAwID =" + lCorpAwID;
		String sEndWhere = "";
		String vValue = VariantConvertor.toString(oUIDoc.getValue("StartDate"));
		if (StringUtil.isBlankOrNull(vValue)) {
			// A blank start date appends an always-false condition, so the whole query returns no
			// rows rather than an unbounded range.
			sSQL = sWhere + " and 1=2";
		} else {
			// Single quotes in the date text are doubled, so the value stays one SQL string
			// literal.
			sSQL = sWhere + " and BillDate >='" + vValue.replace("'", "''") + "'";
		}
		vValue = VariantConvertor.toString(oUIDoc.getValue("EndDate"));
		if(StringUtil.isBlankOrNull(vValue)){
			// A blank end date also resets sSQL to the always-false form, so any start-date
			// condition is dropped and no rows come back.
			sSQL = sWhere + " and 1=2";
			sEndWhere = sWhere + " and 1=2";
		}else{
			sSQL = sSQL + " and BillDate <='" + vValue.replace("'", "''") + "'";
			// sEndWhere carries only the upper date bound. The in-transit and consignment stock
			// bills use it, so those bills from before StartDate are still picked up, while their
			// invoice and hook subqueries use the full range in sSQL.
			sEndWhere = sWhere + " and BillDate <='" + vValue.replace("'", "''") + "'";
		}

		// This branch selects two extra columns, IStockID and WareHouseType, so any
		// caller-supplied sTableName used here must return the same 18 columns. The other branch's
		// query returns 16.
		if (mdlToManage.GetWareHouseTypeExist()) {
			// 实物仓
			if (sTableName.length() <= 0) {
				// Remaining quantity is received quantity minus the quantity already matched on
				// status-10 invoice details through dsourceid. For example, 10 received and 4
				// invoiced gives basicqty 6, so the line is kept. With 10 invoiced the result is 0
				// and the line is dropped. Lines already referenced by the BussType 5 invoices in
				// the range are excluded by the NOT IN.
				sTableName = "SELECT h.NO as DSourceNO,PO.NO as DOrderNO,h.BillDate,h.BillID,d.billdtlid AS dsourceid,d.dorderid,h.CorpAwID,h.BasicCurrencyID,h.DealerID,d.itemid,d.basicunitid,"
						+ "d.piqty - d.ibqty AS basicqty,d.BasicPrice,d.piqty as CostQty,d.BasicPrice as CostPrice,d.CostMoney,d.IStockID,WH.WareHouseType "
						+ " FROM SCM_StockBill h INNER JOIN (SELECT pi.billid,pi.billdtlid,pi.dorderid,pi.itemid,pi.basicunitid,pi.basicqty AS piqty,"
						+ "COALESCE(ib.basicqty, 0)"
						+ " AS ibqty,pi.UnitRate,pi.basicprice,pi.CostMoney,pi.IStockID  "
						+ " FROM (SELECT billid,billdtlid,dorderid,itemid,basicunitid,basicqty,UnitRate,BasicCostPrice AS basicprice, BasicCostMoney as CostMoney,IStockID "
						+ " FROM scm_stockbilldtl "
						+ " WHERE billid IN "
						+ " (SELECT billid "
						+ " FROM scm_stockbill "
						+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=0 and BussType=2 and Essence=1) AND status = 10 and "
								+ sSQL
								+ ")) AS pi LEFT JOIN "

						+ "(SELECT dsourceid, SUM(basicqty) AS basicqty "
						+ " FROM scm_invoicedtl "
						+ " WHERE billid IN (SELECT billid " + " FROM scm_invoice "
						+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=2 and Essence=-1) AND status = 10 and "
						 + sSQL + ") GROUP BY dsourceid) AS ib "
						+ "ON pi.billdtlid = ib.dsourceid ) d ON "
						+ " h.BillID = d.billid left join (select ID,WareHouseType from CP_WareHouse) WH on d.IStockID=WH.ID left join "
						+ "(select BillDtlID,NO from SCM_POrder h join SCM_POrderDtl d on h.BillID=D.BillID) PO on PO.BillDtlID=d.DOrderID "
						+ "WHERE d.billdtlid NOT IN "
						+ " (SELECT dsourceid FROM scm_invoicedtl  WHERE billid IN (SELECT billid FROM scm_invoice  WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=5 and Essence=1) and "
						+ sSQL
						+ ")) and d.piqty - d.ibqty > 0 and BillTypeID in(select ID from CP_BillType where BillClass = 0 and BussType = 2 and Essence = 1 and CostSource=0)";
			}
			// 在途仓
			if (mdlToManage.GetToManageUse(env, lCorpAwID)) {
				// The in-transit rows are appended with UNION, which also removes duplicate rows.
				// Their remaining quantity is HookQty minus the ib quantity rather than received
				// minus invoiced. Here ib is the invoiced quantity less the positive BussType 5
				// stock quantity booked against the same order line.
				sTableName = sTableName
						+ " Union "
						+ "SELECT h.NO as DSourceNO,PO.NO as DOrderNO,h.BillDate,h.BillID,d.billdtlid AS dsourceid,d.dorderid,h.CorpAwID,h.BasicCurrencyID,h.DealerID,d.itemid,d.basicunitid,"
						+ "COALESCE(TMI.HookQty,0) - d.ibqty AS basicqty,d.BasicPrice,d.piqty as CostQty,d.BasicPrice as CostPrice,d.CostMoney,d.IStockID,"
						+ "WH.WareHouseType "
						+ " FROM SCM_StockBill h INNER JOIN (SELECT pi.billid,pi.billdtlid,pi.dorderid,pi.itemid,pi.basicunitid,pi.basicqty AS piqty,"
						+ "COALESCE(ib.basicqty, 0)"
						+ " AS ibqty,pi.UnitRate,pi.basicprice,pi.CostMoney,pi.IStockID  "
						+ " FROM (SELECT billid,billdtlid,dorderid,itemid,basicunitid,basicqty,UnitRate,BasicCostPrice AS basicprice, BasicCostMoney as CostMoney,IStockID "
						+ " FROM scm_stockbilldtl "
						+ " WHERE billid IN "
						+ " (SELECT billid "
						+ " FROM scm_stockbill "
						+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=0 and BussType=10 and Essence=1) AND status = 10 and "
						+ sEndWhere
						+ ")) AS pi LEFT JOIN "

						+"(select INV.DSourceID, COALESCE(INV.BasicQty, 0) - COALESCE(BS.BasicQty, 0) AS BasicQty from "
						+ "(SELECT dsourceid, SUM(basicqty) AS basicqty "
						+ " FROM scm_invoicedtl "
						+ " WHERE billid IN (SELECT billid " + " FROM scm_invoice "
						+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=2 and Essence=-1) AND status = 10 and "
						 + sSQL + ") GROUP BY dsourceid) INV LEFT JOIN "
						 +"(SELECT DOrderId, SUM(BasicQty) as BasicQty FROM SCM_StockBillDtl dtl LEFT JOIN SCM_StockBill head ON dtl.billid = head.billid WHERE head.status = 10 AND "
				        + sSQL + " AND BasicQty > 0 and BillTypeId IN (SELECT ID FROM CP_BillType WHERE BussType = 5 AND CostEssence = 0 AND CostSource = 0) "
				        + " GROUP BY DOrderId) BS on BS.DOrderId=INV.DSourceID) ib "
						+ "ON pi.billdtlid = ib.dsourceid ) d ON "
						+ " h.BillID = d.billid left join (select ID,WareHouseType from CP_WareHouse) WH on d.IStockID=WH.ID left join "
						+ " (SELECT ISBDetailID, SUM(- (HookQty * SBBT.Essence)) AS HookQty FROM (SELECT StockBillID, ISBDetailID, HookQty FROM SCM_ToManage WHERE StockBillID <> ISBDetailID) TM "//销售开票已挂起的未匹配入库的数量 数量可正可负
						+ "LEFT JOIN (SELECT SB.BillDtlID, SB.BillDate,SB.CorpAwID,CASE WHEN (BT.Essence = 0 AND SB.WareHouseType IN (1, 2)) THEN - 1 WHEN (BT.Essence = 0 AND SB.WareHouseType IN (3)) THEN 1 ELSE BT.Essence END AS Essence FROM " //入库明细
						+ "(SELECT d .BillDtlID, h.BillDate, h.BillTypeID,h.CorpAwID,WH.WareHouseType FROM SCM_StockBill h JOIN SCM_StockBillDtl d ON d .BillID = h.BillID JOIN CP_WareHouse WH ON d .OStockID = WH.ID WHERE h.Status < 12) SB JOIN CP_BillType BT ON BT.ID = SB.BillTypeID) SBBT ON TM.StockBillID = SBBT.BillDtlID WHERE "
						+ sSQL
						+ " GROUP BY TM.ISBDetailID) TMI on TMI.ISBDetailID=d.BillDtlID "
						+ "left join (select BillDtlID,NO from SCM_POrder h join SCM_POrderDtl d on h.BillID=D.BillID) PO on PO.BillDtlID=d.DOrderID "
						+ "WHERE d.billdtlid NOT IN "
						+ " (SELECT dsourceid FROM scm_invoicedtl  WHERE billid IN (SELECT billid FROM scm_invoice  WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=5 and Essence=1) and "
						+ sSQL
						+ ")) and COALESCE(TMI.HookQty,0) - d.ibqty > 0 and BillTypeID in(select ID from CP_BillType where BillClass = 0 and BussType = 10 and Essence = 1 and CostSource=0)";

			}
			// 受托仓
			if (mdlToManage.GetConsignmentStockUse(env, lCorpAwID)) {
				// Consignment rows repeat the in-transit query, differing only in the stock bill
				// type, BussType 11 instead of 10. They are appended the same way only when
				// consignment stock is enabled for this account wrap.
				sTableName = sTableName
						+ " Union "
						+ "SELECT h.NO as DSourceNO,PO.NO as DOrderNO,h.BillDate,h.BillID,d.billdtlid AS dsourceid,d.dorderid,h.CorpAwID,h.BasicCurrencyID,h.DealerID,d.itemid,d.basicunitid,"
						+ "COALESCE(TMI.HookQty,0) - d.ibqty AS basicqty,d.BasicPrice,d.piqty as CostQty,d.BasicPrice as CostPrice,d.CostMoney,d.IStockID,"
						+ "WH.WareHouseType "
						+ " FROM SCM_StockBill h INNER JOIN (SELECT pi.billid,pi.billdtlid,pi.dorderid,pi.itemid,pi.basicunitid,pi.basicqty AS piqty,"
						+ "COALESCE(ib.basicqty, 0)"
						+ " AS ibqty,pi.UnitRate,pi.basicprice,pi.CostMoney,pi.IStockID  "
						+ " FROM (SELECT billid,billdtlid,dorderid,itemid,basicunitid,basicqty,UnitRate,BasicCostPrice AS basicprice, BasicCostMoney as CostMoney,IStockID "
						+ " FROM scm_stockbilldtl "
						+ " WHERE billid IN "
						+ " (SELECT billid "
						+ " FROM scm_stockbill "
						+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=0 and BussType=11 and Essence=1) AND status = 10 and "
						+ sEndWhere
						+ ")) AS pi LEFT JOIN "

						+"(select INV.DSourceID, COALESCE(INV.BasicQty, 0) - COALESCE(BS.BasicQty, 0) AS BasicQty from "
						+ "(SELECT dsourceid, SUM(basicqty) AS basicqty "
						+ " FROM scm_invoicedtl "
						+ " WHERE billid IN (SELECT billid " + " FROM scm_invoice "
						+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=2 and Essence=-1) AND status = 10 and "
						 + sSQL + ") GROUP BY dsourceid) INV LEFT JOIN "
						 +"(SELECT DOrderId, SUM(BasicQty) as BasicQty FROM SCM_StockBillDtl dtl LEFT JOIN SCM_StockBill head ON dtl.billid = head.billid WHERE head.status = 10 AND "
				        + sSQL + " AND BasicQty > 0 and BillTypeId IN (SELECT ID FROM CP_BillType WHERE BussType = 5 AND CostEssence = 0 AND CostSource = 0) "
				        + " GROUP BY DOrderId) BS on BS.DOrderId=INV.DSourceID) ib "
						+ "ON pi.billdtlid = ib.dsourceid ) d ON "
						+ " h.BillID = d.billid left join (select ID,WareHouseType from CP_WareHouse) WH on d.IStockID=WH.ID left join "
						+ " (SELECT ISBDetailID, SUM(- (HookQty * SBBT.Essence)) AS HookQty FROM (SELECT StockBillID, ISBDetailID, HookQty FROM SCM_ToManage WHERE StockBillID <> ISBDetailID) TM "//销售开票已挂起的未匹配入库的数量 数量可正可负
						+ "LEFT JOIN (SELECT SB.BillDtlID, SB.BillDate,SB.CorpAwID,CASE WHEN (BT.Essence = 0 AND SB.WareHouseType IN (1, 2)) THEN - 1 WHEN (BT.Essence = 0 AND SB.WareHouseType IN (3)) THEN 1 ELSE BT.Essence END AS Essence FROM " //入库明细
						+ "(SELECT d .BillDtlID, h.BillDate, h.BillTypeID,h.CorpAwID,WH.WareHouseType FROM SCM_StockBill h JOIN SCM_StockBillDtl d ON d .BillID = h.BillID JOIN CP_WareHouse WH ON d .OStockID = WH.ID WHERE h.Status < 12) SB JOIN CP_BillType BT ON BT.ID = SB.BillTypeID) SBBT ON TM.StockBillID = SBBT.BillDtlID WHERE "
						+ sSQL
						+ " GROUP BY TM.ISBDetailID) TMI on TMI.ISBDetailID=d.BillDtlID "
						+ "left join (select BillDtlID,NO from SCM_POrder h join SCM_POrderDtl d on h.BillID=D.BillID) PO on PO.BillDtlID=d.DOrderID "
						+ "WHERE d.billdtlid NOT IN "
						+ " (SELECT dsourceid FROM scm_invoicedtl  WHERE billid IN (SELECT billid FROM scm_invoice  WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=5 and Essence=1) and "
						+ sSQL
						+ ")) and COALESCE(TMI.HookQty,0) - d.ibqty > 0 and BillTypeID in(select ID from CP_BillType where BillClass = 0 and BussType = 11 and Essence = 1 and CostSource=0)";
			}
			// 实物物料
			sSQL = "select a.DSourceNO,a.DOrderNO,a.BillDate,a.BillID,a.dsourceid,a.dorderid,a.CorpAwID,"
					+ "a.BasicCurrencyID,a.DealerID,a.itemid,a.basicunitid,a.basicqty,a.basicprice,a.CostQty,a.CostPrice,a.CostMoney,"
					+ "a.IStockID,a.WareHouseType from (" + sTableName
					+ ") a where exists(select ItemID from CP_MaterialAW M where M.ItemID=a.itemid and m.StockMananged=1)";
		} else {
			// This branch runs when the warehouse-type columns are absent. Its default query is
			// the physical-warehouse query without IStockID, WareHouseType or the warehouse join,
			// and it never adds in-transit or consignment rows.
			if(sTableName.length() <=0){
			sTableName = "SELECT h.NO as DSourceNO,PO.NO as DOrderNO,h.BillDate,h.BillID,d.billdtlid AS dsourceid,d.dorderid,h.CorpAwID,h.BasicCurrencyID,h.DealerID,d.itemid,d.basicunitid,"
					+ "d.piqty - d.ibqty AS basicqty,d.BasicPrice,d.piqty as CostQty,d.BasicPrice as CostPrice,d.CostMoney "
					+ " FROM SCM_StockBill h INNER JOIN (SELECT pi.billid,pi.billdtlid,pi.dorderid,pi.itemid,pi.basicunitid,pi.basicqty AS piqty,"
					+ "COALESCE(ib.basicqty, 0)"
					+ " AS ibqty,pi.UnitRate,pi.basicprice,pi.CostMoney  "
					+ " FROM (SELECT billid,billdtlid,dorderid,itemid,basicunitid,basicqty,UnitRate,BasicCostPrice AS basicprice, BasicCostMoney as CostMoney "
					+ " FROM scm_stockbilldtl "
					+ " WHERE billid IN "
					+ " (SELECT billid "
					+ " FROM scm_stockbill "
					+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=0 and BussType=2 and Essence=1) AND status = 10 and "
							+ sSQL
							+ ")) AS pi LEFT JOIN "

					+ "(SELECT dsourceid, SUM(basicqty) AS basicqty "
					+ " FROM scm_invoicedtl "
					+ " WHERE billid IN (SELECT billid " + " FROM scm_invoice "
					+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=2 and Essence=-1) AND status = 10 and "
					 + sSQL + ") GROUP BY dsourceid) AS ib "
					+ "ON pi.billdtlid = ib.dsourceid ) d ON "
					+ " h.BillID = d.billid left join "
					+ "(select BillDtlID,NO from SCM_POrder h join SCM_POrderDtl d on h.BillID=D.BillID) PO on PO.BillDtlID=d.DOrderID "
					+ "WHERE d.billdtlid NOT IN "
					+ " (SELECT dsourceid FROM scm_invoicedtl  WHERE billid IN (SELECT billid FROM scm_invoice  WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=5 and Essence=1) and "
					+ sSQL
					+ ")) and d.piqty - d.ibqty > 0 and BillTypeID in(select ID from CP_BillType where BillClass = 0 and BussType = 2 and Essence = 1 and CostSource=0)";
			}
			// 实物仓
			sSQL = "select a.DSourceNO,a.DOrderNO,a.BillDate,a.BillID,a.dsourceid,a.dorderid,a.CorpAwID,"
					+ "a.BasicCurrencyID,a.DealerID,a.itemid,a.basicunitid,a.basicqty,a.basicprice,a.CostQty,a.CostPrice,a.CostMoney from ("
					+ sTableName
					+ ") a where exists(select ItemID from CP_MaterialAW M where M.ItemID=a.itemid and m.StockMananged=1)";
		}

		// The query result replaces the head table's rowset at the meta table's head index,
		// discarding whatever rows it held before.
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		oUIDoc.getBillDoc().setRst(oUIDoc.getMetaTable().pHeadTableIndex(), oRst);
	}

	// 修改表字段
	public static void AlterField(BillViewer oUIDoc) throws Throwable {
		// 修改结果集
		EnumDBType dbType = App.getEnv(oUIDoc).getEnumDBType();
		// Only Oracle and SQL Server open and commit an alteration on the head rowset; on any
		// other database type the method does nothing.
		if (dbType == EnumDBType.edbtOracle || dbType == EnumDBType.edbtSQLServer) {
			CAlterRecordSet oCAlterRecordSet = new CAlterRecordSet();
			BKRowSet oRst = oUIDoc.getBillDoc().rstHead();
			oCAlterRecordSet.beginAlter(oRst);
			oCAlterRecordSet.comitAlter();
		}

	}

	private static IEstimationType GetEstimationType(BillViewer oUIDoc) throws Throwable {
		int vValue = VariantConvertor.toInt(oUIDoc.getValue("HCorpAwID"));
		// A zero or negative account wrap ID yields null without querying, which makes
		// SetPriceByList return false.
		if (vValue <= 0)
			return null;
		String sSQL = "select EstimationType from CP_CorporationAccountWrap where id = " + vValue;
		Env env = App.getEnv(oUIDoc);
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		// 取地点中的估算方式
		String sPara = oRst.bkGetString("EstimationType") + "";
		// An empty value, or one that is just a pair of double quotes, means no estimation method
		// is configured, and the user is told to set it on the location.
		if (sPara.length() <= 0 || sPara.equals("\"\"")) {
			throw new BKError("请先设置相应地点里的估算方式属性。");
		}
		// The stored value is taken as a class name relative to com.vellelia.myerp.ui. For
		// example, "X.Y" is instantiated as com.vellelia.myerp.ui.X.Y and cast to IEstimationType.
		sPara = "com.vellelia.myerp.ui." + sPara;
		return (IEstimationType) RttiUtil.instance(sPara);
	}

	// 检查估价时机是否适合
	public static Boolean CheckEstimationOccasion(BillViewer oUIDoc, int lCorpAwID) throws Throwable {
		// Only a negative ID returns false. Zero still runs the query and then fails the check
		// below with an exception.
		if (lCorpAwID < 0) {
			return false;
		}

		Boolean bCheck = false;
		String sSQL = "select distinct ID,Code,Name,CurrentPeriodId,AccountClosure,AccountClosureDate from CP_CorporationAccountWrap where id = "
				+ lCorpAwID;
		Env env = App.getEnv(oUIDoc);
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		// 暂估必须在封帐之后进行
		int iCurrentPeriodId = oRst.bkGetInt("CurrentPeriodId");
		// The check passes only when the wrap has a current period, its closure date equals that
		// period's end date, and AccountClosure is 1. Any other state leaves bCheck false.
		if (iCurrentPeriodId > 0) {
			Period oPeriod = Period.getPeriod(env, iCurrentPeriodId);
			if (oRst.bkGetDate("AccountClosureDate").equals(oPeriod.getEndDate()) && oRst.bkGetInt("AccountClosure") == 1) {
				bCheck = true;
			}
		}
		// Failure is reported by throwing, so a caller that gets a result back with a non-negative
		// ID always receives true.
		if (bCheck == false) {
			throw new BKError("暂估必须在封帐之后进行，请先执行封帐操作。");
		}
		return true;
	}

	// 生成暂估
	public static Boolean CreateEstimation(BillViewer oUIDoc, String sPara) throws Throwable {
		Boolean bCreateEstimation = false;
		String[] avPara = { sPara };

		int lCorpAwID = VariantConvertor.toInt(oUIDoc.getValue("HCorpAwID"));
		BillDocument oDoc = oUIDoc.getBillDoc();
		Env env = App.getEnv(oUIDoc);

		// When the head meta has a WareHouseType field, creation runs separately per warehouse
		// group. Each call gets a second parameter holding a warehouse-type filter after the
		// caller's sPara.
		if (oUIDoc.getMetaTable().MetaFields.exists("WareHouseType")) {
			// 其他仓 除去在途和受托
			String[] oDestArray = new String[2];
			// The one-element parameter array is widened to two slots. sPara stays first and the
			// filter goes into slot 1, which is overwritten before each later call.
			System.arraycopy(avPara, 0, oDestArray, 0, avPara.length);
			avPara = oDestArray;
			avPara[1] = "WareHouseType<>1 and WareHouseType<>2";

			// The first pass covers every warehouse type except 1 and 2. Types 1 and 2 are handled
			// only when their features are enabled, so rows of a disabled type are never passed
			// on.
			bCreateEstimation = mdlCommon.CMidEntry_B_CreateEstimation(env, oDoc, avPara);

			// 在途仓
			if (mdlToManage.GetToManageUse(env, lCorpAwID)) {
				avPara[1] = "WareHouseType=1";
				// The flag is reassigned on each call, so the method returns the result of the
				// last call made, not a combination of all of them.
				bCreateEstimation = mdlCommon.CMidEntry_B_CreateEstimation(env, oDoc, avPara);
			}

			// 受托仓
			if (mdlToManage.GetConsignmentStockUse(env, lCorpAwID)) {
				avPara[1] = "WareHouseType=2";
				bCreateEstimation = mdlCommon.CMidEntry_B_CreateEstimation(env, oDoc, avPara);
			}
		} else {
			// Without the WareHouseType field a single call is made with only the caller's
			// parameter.
			bCreateEstimation = mdlCommon.CMidEntry_B_CreateEstimation(env, oDoc, avPara);
		}
		return bCreateEstimation;
	}
}
