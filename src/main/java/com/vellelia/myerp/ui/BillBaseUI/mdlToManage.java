/*
 * Guards and adjusts the links between stock bills and SCM_ToManage records for a bill shown in a
 * BillViewer. Most bill-level methods read the bill ID and BillTypeID from the viewer and stop on
 * a negative ID. They then pick a path by matching the type against a rule string through
 * mdlBillType.IsInBillTypeByID. From there they either hand the work to mdlCommon, delete
 * SCM_ToManage rows, or run a query whose rows become lines of one BKError message. The Get...Use
 * methods read one flag from CP_CorporationAccountWrap only when the bill metadata declares that
 * field, and otherwise return false; nothing is kept between calls.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;

/**
 * Holds only static methods and no fields, so callers never need an instance.
 */
public class mdlToManage {

	// 根据入的类型来业务操作上游出库单
	public static void SetStockOutByStockIn(BillViewer oUIDoc, EnumStockType sStockType) throws Throwable {
		int lBillID = oUIDoc.getBillDoc().getBillID();
		// A negative bill ID ends the call with nothing done, before the environment is even
		// fetched.
		if (lBillID < 0) {
			return;
		}
		final Env env = App.getEnv(oUIDoc);
		final int lBillTypeID = VariantConvertor.toInt(oUIDoc.getValue("BillTypeID"));
		// The two rule strings are tried in order, so a type matching both takes only the first
		// branch; each branch passes the stock type's getValue() to mdlCommon, and a type matching
		// neither leaves the database untouched.
		if (mdlBillType.IsInBillTypeByID(env, lBillTypeID, "0:3:1:3;0:4:1:3;0:10:1:0;0:11:1:0")) {
			mdlCommon.CMidEntry_B_SetStockOutByReturn(env, oUIDoc.getBillDoc(), lBillID, sStockType.getValue());
		} else if (mdlBillType.IsInBillTypeByID(env, lBillTypeID, "0:1:1")) {
			mdlCommon.CMidEntry_B_SetStockOutBySaleReturn(env, oUIDoc.getBillDoc(), lBillID, sStockType.getValue());
		}
	}

	// 根据入的类型（预留）来业务操作上游出库单
	public static void SetStockOutByStockInReserve(BillViewer oUIDoc, EnumStockType sStockType) throws Throwable {
		final Env env = App.getEnv(oUIDoc);
		final int lBillID = oUIDoc.getBillDoc().getBillID();
		if (lBillID < 0) {
			return;
		}
		final int lBillTypeID = VariantConvertor.toInt(oUIDoc.getValue("BillTypeID"));
		// This rule string holds the same entries as the two strings in SetStockOutByStockIn
		// combined, so every type either branch there handles takes this path.
		if (mdlBillType.IsInBillTypeByID(env, lBillTypeID, "0:3:1:3;0:4:1:3;0:1:1;0:10:1:0;0:11:1:0")) {
			// Removes every SCM_ToManage row whose StockBillID is a detail of this bill whose
			// IStockID warehouse has a WareHouseType in the list built from sStockType's string
			// form; details whose IStockID warehouse has another type keep their rows.
			String sSQL = "delete FROM SCM_ToManage WHERE " + " exists (SELECT SBD.BillDtlID"
					+ " FROM SCM_StockBillDtl SBD" + " WHERE SBD.BillDtlID=StockBillID"
					+ " and exists (SELECT CP.ID FROM CP_WareHouse CP WHERE CP.ID=SBD.IStockID and CP.WareHouseType in ("
					+ sStockType + "))" + " and SBD.BillID=" + lBillID + ")";
			BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);
		}
	}

	// 设置关联的待检单
	public static void SetToManageBySaleOut(BillViewer oUIDoc, EnumStockType sStockType) throws Throwable {
		int lBillID = oUIDoc.getBillDoc().getBillID();
		if (lBillID < 0) {
			return;
		}
		final Env env = App.getEnv(oUIDoc);
		final int lBillTypeID = VariantConvertor.toInt(oUIDoc.getValue("BillTypeID"));
		// Only types in this rule string reach mdlCommon; any other type returns without touching
		// anything.
		if (mdlBillType.IsInBillTypeByID(env, lBillTypeID, "0:0:-1:1;0:1:-1:1;0:3:-1:1;0:4:-1:1;0:0:0;0:13:-1;0:14:0")) {
			mdlCommon.CMidEntry_B_SetToManageBySaleOut(env, oUIDoc.getBillDoc(), lBillID, sStockType.getValue());
		}
	}

	// 设置关联的出库类型预留的待检单
	public static void SetToManageBySaleOutReserve(BillViewer oUIDoc, EnumStockType sStockType) throws Throwable {
		final Env env = App.getEnv(oUIDoc);
		final int lBillID = oUIDoc.getBillDoc().getBillID();
		if (lBillID < 0) {
			return;
		}
		final int lBillTypeID = VariantConvertor.toInt(oUIDoc.getValue("BillTypeID"));
		// Same type rule as SetToManageBySaleOut, so this variant acts on exactly the bills that
		// method handles.
		if (mdlBillType.IsInBillTypeByID(env, lBillTypeID, "0:0:-1:1;0:1:-1:1;0:3:-1:1;0:4:-1:1;0:0:0;0:13:-1;0:14:0")) {
			// Mirrors the delete in SetStockOutByStockInReserve, but matches on the OStockID
			// warehouse of this bill's details instead of IStockID.
			String sSQL = "delete FROM SCM_ToManage WHERE" + " exists (SELECT SBD.BillDtlID"
					+ " FROM SCM_StockBillDtl SBD" + " WHERE SBD.BillDtlID=StockBillID"
					+ " and exists (SELECT CP.ID FROM CP_WareHouse CP WHERE CP.ID=SBD.OStockID and CP.WareHouseType in ("
					+ sStockType + "))" + " and SBD.BillID=" + lBillID + ")";
			BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);
		}
	}

	/**
	 * Passes -1, which the overload below turns into the ID>-1 filter instead of a single account
	 * wrap.
	 */
	public static Boolean GetToManageUse(Env env) throws Throwable {
		return GetToManageUse(env, -1);
	}

	public static Boolean GetToManageUse(Env env, int lCorpAwID) throws Throwable {
		Boolean breVal = false;
		// When the CorporationAccountWrap metadata has no ToManage field, the query is skipped and
		// false is returned, so the column is never selected on a schema that lacks it.
		if (BillUIHelp.getBillMetaData().MetaTables.Item("CorporationAccountWrap").getLinkedTable().MetaFields
				.exists("ToManage")) {
			String sSQL = "";
			if (lCorpAwID < 0) { // 主账套的待检参数设置
				// ID>-1 can match several account wraps; the flag is then read from whichever row
				// the result is positioned on after the query.
				sSQL = "select ToManage from CP_CorporationAccountWrap where ID>-1";
			} else { // 指定账套的待检参数设置
				sSQL = "select ToManage from CP_CorporationAccountWrap where ID=" + lCorpAwID;
			}
			BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
			// Only the value 1 counts as enabled; any other value leaves the result false.
			if (oRst.bkGetInt("ToManage") == 1) {
				breVal = true;
			}
		}
		return breVal;
	}

	/**
	 * Checks metadata only, with no database access: true exactly when the WareHouse table
	 * declares a WareHouseType field.
	 */
	public static Boolean GetWareHouseTypeExist() {
		Boolean breVal = false;
		if (BillUIHelp.getBillMetaData().MetaTables.Item("WareHouse").getLinkedTable().MetaFields
				.exists("WareHouseType")) {
			breVal = true;
		}
		return breVal;
	}

	// 根据出入库类型判断单据状态
	public static void CheckStatusByStockType(BillViewer oUIDoc, EnumStockType sStockType) throws Throwable {
		int lBillID = oUIDoc.getBillDoc().getBillID();
		if (lBillID < 0) {
			return;
		}
		final int lBillTypeID = VariantConvertor.toInt(oUIDoc.getValue("BillTypeID"));
		String sErr = "";
		String sSQL = "";
		BKRowSet rstBill;
		int l = 0;
		final Env env = App.getEnv(oUIDoc);
		// Types in this first rule string follow details by IStockID; the else branch runs the
		// same query shape by OStockID for the second rule string.
		if (mdlBillType.IsInBillTypeByID(env, lBillTypeID, "0:3:1:3;0:4:1:3;0:1:1;0:10:1:0;0:11:1:0")) {
			// Walks from this bill's details in the chosen warehouse types, through SCM_ToManage
			// (StockBillID to ISBDetailID), to invoice details whose DSourceID is that
			// ISBDetailID, and returns the distinct number, type and row of each linked stock
			// detail; any row at all means it is already invoiced.
			sSQL = "select distinct h.No,h.BillTypeID,d.RowNo1 from SCM_StockBill h "
					+ "join SCM_StockBillDtl d on h.BillID=D.BillID "
					+ "where BillDtlID in (select DSourceID from SCM_InvoiceDtl where DSourceID in "
					+ "(select ISBDetailID from SCM_ToManage WHERE StockBillID in " + "(SELECT BillDtlID "
					+ "FROM SCM_StockBillDtl WHERE " + "IStockID in (SELECT ID FROM CP_WareHouse WHERE WareHouseType in (" + sStockType
					+ ")) and BillID=" + lBillID + ")))";
			rstBill = BillMidLib.MBillContext_DBQuery(sSQL, env);
			if (rstBill.bkSize() > 0) {
				// Fields are read from the current row before bkNext advances, so the loop relies
				// on the result starting on its first row; each hit adds one line with type name,
				// bill number and row number.
				for (l = 0; l < rstBill.bkSize(); l++) {
					sErr = sErr + mdlBillType.GetBillTypeByID(env, rstBill.bkGetInt("BillTypeId")) + "："
							+ rstBill.bkGetString("No") + "-" + rstBill.bkGetString("RowNo1") + "\r\n";
					rstBill.bkNext();
				}
			}
		} else {
			// A type in neither rule string leaves sErr empty, so the method returns without
			// error.
			if (mdlBillType.IsInBillTypeByID(env, lBillTypeID, "0:0:-1:1;0:1:-1:1;0:3:-1:1;0:4:-1:1;0:0:0;0:13:-1;0:14:0")) {
				sSQL = "select distinct h.No,h.BillTypeID,d.RowNo1 from SCM_StockBill h "
						+ "join SCM_StockBillDtl d on h.BillID=D.BillID "
						+ "where BillDtlID in (select DSourceID from SCM_InvoiceDtl where DSourceID in "
						+ "(select ISBDetailID from SCM_ToManage WHERE StockBillID in " + "(SELECT BillDtlID "
						+ "FROM SCM_StockBillDtl WHERE " + "OStockID in (SELECT ID FROM CP_WareHouse WHERE WareHouseType in (" + sStockType
						+ ")) and BillID=" + lBillID + ")))";
				rstBill = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if (rstBill.bkSize() > 0) {
					for (l = 0; l < rstBill.bkSize(); l++) {
						sErr = sErr + mdlBillType.GetBillTypeByID(env, rstBill.bkGetInt("BillTypeId")) + "："
								+ rstBill.bkGetString("No") + "-" + rstBill.bkGetString("RowNo1") + "\r\n";
						rstBill.bkNext();
					}
				}
			}
		}
		// All offending rows are gathered before a single BKError is thrown, so the user sees the
		// whole list at once.
		if (sErr.length() > 0) {
			throw new BKError("单据不能操作，因为还有以下相关联的单据明细已开发票：" + "\r\n" + sErr);
		}
	}

	// 根据出入库类型（预留）判断单据状态
	public static void CheckStatusByStockTypeReserve(BillViewer oUIDoc, EnumStockType sStockType) throws Throwable {
		int lBillID = oUIDoc.getBillDoc().getBillID();
		if (lBillID < 0) {
			return;
		}
		final int lBillTypeID = VariantConvertor.toInt(oUIDoc.getValue("BillTypeID"));
		String sErr = "";
		String sSQL = "";
		BKRowSet rstBill;
		int l = 0;
		final Env env = App.getEnv(oUIDoc);
		// Only types outside the first rule string and inside the second are checked; every other
		// type falls through with sErr empty and no error.
		if (!mdlBillType.IsInBillTypeByID(env, lBillTypeID, "0:3:1:3;0:4:1:3;0:1:1;0:10:1:0;0:11:1:0")) {
			if (mdlBillType.IsInBillTypeByID(env, lBillTypeID, "0:0:-1:1;0:1:-1:1;0:3:-1:1;0:4:-1:1;0:0:0;0:13:-1;0:14:0")) {
				// For each ISBDetailID linked to this bill's OStockID details, BasicQty sums this
				// bill's HookQty in SCM_ToManage, HookQty (TMI) is the signed net over all linked
				// stock rows, and ibqty is what invoices below status 12 of the selected type drew
				// from that detail. A row is returned when BasicQty exceeds HookQty minus ibqty.
				// For example, BasicQty 30, net 100 and invoiced 80 give UnHookQty 20, and 30 > 20
				// is reported.
				sSQL = "select SBTM.No,SBTM.BillTypeID,SBTM.RowNo1,SBTM.BasicQty,COALESCE(TMI.HookQty,0) as HookQty,COALESCE(ib.basicqty, 0) AS ibqty,COALESCE(TMI.HookQty,0)-COALESCE(ib.basicqty, 0) as UnHookQty from"
						// 待检挂账数量(去重)
						+ "(select SB.No,SB.BillTypeID,SB.RowNo1,TM.ISBDetailID,TM.HookQty as BasicQty"
						+ " from (select ISBDetailID,SUM(HookQty) as HookQty from SCM_ToManage"
						+ " where StockBillID in(SELECT BillDtlID FROM SCM_StockBillDtl WHERE OStockID in (SELECT ID FROM CP_WareHouse WHERE WareHouseType in (" + sStockType
						+ ")) and BillID=" + lBillID + ")"
						+ " group by ISBDetailID)"
						+ " TM left join"
						+ " (SELECT h.No,h.BillTypeID,d.RowNo1,d.BillDtlID"
						+ " FROM SCM_StockBill h join SCM_StockBillDtl d on h.BillID=d.BillID) SB"
						+ " on SB.BillDtlID=TM.ISBDetailID) SBTM "
						// 对应操作单据明细已开发票数量
						+ " LEFT JOIN (SELECT dsourceid, SUM(basicqty) AS basicqty "
						+ " FROM scm_invoicedtl "
						+ " WHERE billid IN" + " (SELECT billid "
						+ " FROM scm_invoice "
						+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=2 and Essence=-1) "
						+ "AND status < 12 ) "
						+ "GROUP BY dsourceid) AS ib " + "ON SBTM.ISBDetailID = ib.dsourceid"
						// 退货冲销数量
						+ " left join "
						+ " (select ISBDetailID,Sum(-(HookQty*SBBT.Essence)) as HookQty"
						// 待检挂账退货基数，如果中途变更待检单明细，会将原先的挂账数量错认为退货取消挂账
						// 比如，待检需求数量500，挂账数量500，此时变更为300，则退货基数为-200,
						// 此时如果假设有没开发票的入库单明细销售退货-100，则退货挂账变更到300
						+ " from (select StockBillID,ISBDetailID,HookQty from SCM_ToManage where StockBillID<>ISBDetailID) TM left join "
						// 查询出入库数据
						+ " (select SB.BillDtlID,case when (BT.Essence=0 and SB.WareHouseType in(1,2)) then -1 when (BT.Essence=0 and SB.WareHouseType in(3)) then 1 else BT.Essence end as Essence"
						+ " from (select d.BillDtlID,h.BillTypeID,WH.WareHouseType"
						+ " from SCM_StockBill h join SCM_StockBillDtl d on d.BillID=h.BillID"
						+ " join CP_WareHouse WH on d.OStockID=WH.ID where h.Status<12) SB"
						+ " join CP_BillType BT on BT.ID=SB.BillTypeID) SBBT on TM.StockBillID=SBBT.BillDtlID"
						+ " group by TM.ISBDetailID) TMI on TMI.ISBDetailID=SBTM.ISBDetailID" 
						// 过滤操作数量大于未挂账数量的
						+ " where SBTM.BasicQty>COALESCE(TMI.HookQty, 0) -COALESCE(ib.basicqty, 0)";
				// In TMI each SCM_ToManage row with StockBillID<>ISBDetailID adds
				// -(HookQty*Essence) from its stock bill below status 12. An Essence of 0 becomes
				// -1 when the OStockID warehouse's WareHouseType is 1 or 2 and 1 when it is 3, so
				// HookQty 100 adds 100 under Essence -1 and subtracts 100 under Essence 1. Rows
				// with no matching stock bill yield null, which SUM skips.
				rstBill = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if (rstBill.bkSize() > 0) {
					// Each report line carries the operation, hooked, invoiced and unhooked
					// quantities exactly as the query computed them.
					for (l = 0; l < rstBill.bkSize(); l++) {
						sErr = sErr + mdlBillType.GetBillTypeByID(env, rstBill.bkGetInt("BillTypeId")) + "："
								+ rstBill.bkGetString("No") + "-" + rstBill.bkGetString("RowNo1") + "，操作数量："
								+ rstBill.bkGetString("BasicQty") + "，消耗数量："
								+ rstBill.bkGetString("HookQty") + "，开票数量："
								+ rstBill.bkGetString("ibqty") + "，未挂账数量："
								+ rstBill.bkGetString("UnHookQty") + "\r\n";
						rstBill.bkNext();
					}
				}
			}
		}
		if (sErr.length() > 0) {
			throw new BKError("单据不能操作，因为还有以下相关联的单据明细已开发票，并且操作数量大于未挂账数量：" + "\r\n" + sErr);
		}
	}
	
	// 根据出入库类型判断审批时单据状态
		public static void CheckLastAuditByStockType(BillViewer oUIDoc, EnumStockType sStockType) throws Throwable {
			int lBillID = oUIDoc.getBillDoc().getBillID();
			if (lBillID < 0) {
				return;
			}
			final Env env = App.getEnv(oUIDoc);
			final int lBillTypeID = VariantConvertor.toInt(oUIDoc.getValue("BillTypeID"));
			String sErr = "";
			String sSQL = "";
			// Stock types other than estToManage and estConsignmentStock compare each detail
			// directly with the stock detail it was sourced from; those two go through
			// SCM_ToManage and sum quantities per linked detail.
			BKRowSet rstBill;
			// 采购、委外是直接入上游待检单
			if (sStockType != EnumStockType.estToManage && sStockType != EnumStockType.estConsignmentStock) {
				//单据类型：采购入库(普通单据)、委外入库(普通单据)
				if (mdlBillType.IsInBillTypeByID(env, lBillTypeID, "0:3:1:3;0:4:1:3")) {
					// SBR is this bill's details in the given warehouse types, SB the upstream
					// detail named by each DSourceID with its BasicQty as HookQty, and ib the
					// invoiced quantity with status exactly 10 drawn on that source. A row is
					// reported when BasicQty exceeds HookQty minus ibqty, e.g. 50 against 100 - 60
					// = 40. A detail with no upstream match gets HookQty 0, so any positive
					// quantity is reported.
					sSQL = "select SB.No,SB.BillTypeID,SB.RowNo1,SBR.BasicQty,COALESCE(SB.HookQty,0) as HookQty,COALESCE(ib.basicqty, 0) AS ibqty,COALESCE(SB.HookQty,0)-COALESCE(ib.basicqty, 0) as UnHookQty from "
							+ "(SELECT DSourceID,BasicQty FROM SCM_StockBillDtl WHERE IStockID IN (SELECT ID FROM CP_WareHouse "
							+ "WHERE WareHouseType in (" + sStockType + ")) and BillID=" + lBillID + ") SBR "
							+ "left join "
							// 关联采购/委外出库单(出入对比，所以普通单据操作数量存在负数)
							+ "(SELECT h.No,h.BillTypeID,d.RowNo1,d.BillDtlID,d.BasicQty as HookQty "
							+ "FROM SCM_StockBill h join SCM_StockBillDtl d on h.BillID=d.BillID) "
							+ "SB on SB.BillDtlID=SBR.DSourceID "
							// 累计开发票数量
							+ " LEFT JOIN (SELECT dsourceid, SUM(basicqty) AS basicqty "
							+ " FROM scm_invoicedtl "
							+ " WHERE billid IN" + " (SELECT billid "
							+ " FROM scm_invoice "
							+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=1 and Essence=1) "
							+ "AND status = 10 ) "
							+ "GROUP BY dsourceid) AS ib " + "ON SBR.DSourceID = ib.dsourceid" 
							// 过滤审核数量大于未挂账数量的
							+ " where SBR.BasicQty>COALESCE(SB.HookQty, 0) -COALESCE(ib.basicqty, 0)";
					rstBill = BillMidLib.MBillContext_DBQuery(sSQL, env);
					if (rstBill.bkSize() > 0) {
						for (int l = 0; l < rstBill.bkSize(); l++) {
							sErr = sErr + mdlBillType.GetBillTypeByID(env, rstBill.bkGetInt("BillTypeId")) + "："
									+ rstBill.bkGetString("No") + "-" + rstBill.bkGetString("RowNo1") + "，操作数量："
									+ rstBill.bkGetString("BasicQty") + "，消耗数量："
									+ rstBill.bkGetString("HookQty") + "，开票数量："
									+ rstBill.bkGetString("ibqty") + "，未挂账数量："
									+ rstBill.bkGetString("UnHookQty") + "\r\n";
							rstBill.bkNext();
						}
					}
				//单据类型：销售出库(普通单据)
				} else if (mdlBillType.IsInBillTypeByID(env, lBillTypeID, "0:1:1")) {
					// Here the source first hops through SCM_SReturnDtl: the detail named by this
					// bill's DSourceID supplies its own DSourceID, and that detail is the one
					// compared and looked up for invoices. A source with no SCM_SReturnDtl row
					// gives a null DSourceID, so HookQty and ibqty fall back to 0.
					sSQL = "select SB.No,SB.BillTypeID,SB.RowNo1,SBR.BasicQty,COALESCE(SB.HookQty,0) as HookQty,COALESCE(ib.basicqty, 0) AS ibqty,COALESCE(SB.HookQty,0)-COALESCE(ib.basicqty, 0) as UnHookQty from "
							+ "(select SSR.DSourceID,SBR.BasicQty from "
							+ "(SELECT DSourceID,BasicQty FROM SCM_StockBillDtl WHERE IStockID IN (SELECT ID FROM CP_WareHouse "
							+ "WHERE WareHouseType in (" + sStockType + ")) and BillID=" + lBillID + ") SBR "
							+ "left join "
							// 找到关联的出库单
							+ "SCM_SReturnDtl SSR on SBR.DSourceID=SSR.BillDtlID) SBR "
							+ "left join "
							// 关联销售出库单(出入对比，所以普通单据操作数量存在负数)
							+ "(SELECT h.No,h.BillTypeID,d.RowNo1,d.BillDtlID,d.BasicQty as HookQty "
							+ "FROM SCM_StockBill h join SCM_StockBillDtl d on h.BillID=d.BillID) "
							+ "SB on SB.BillDtlID=SBR.DSourceID "
							// 累计开发票数量
							+ " LEFT JOIN (SELECT dsourceid, SUM(basicqty) AS basicqty "
							+ " FROM scm_invoicedtl "
							+ " WHERE billid IN" + " (SELECT billid "
							+ " FROM scm_invoice "
							+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=1 and Essence=1) "
							+ "AND status = 10 ) "
							+ "GROUP BY dsourceid) AS ib " + "ON SBR.DSourceID = ib.dsourceid" 
							// 过滤审核数量大于未挂账数量的
							+ " where SBR.BasicQty>COALESCE(SB.HookQty, 0) -COALESCE(ib.basicqty, 0)";
					rstBill = BillMidLib.MBillContext_DBQuery(sSQL, env);
					if (rstBill.bkSize() > 0) {
						for (int l = 0; l < rstBill.bkSize(); l++) {
							sErr = sErr + mdlBillType.GetBillTypeByID(env, rstBill.bkGetInt("BillTypeId")) + "："
									+ rstBill.bkGetString("No") + "-" + rstBill.bkGetString("RowNo1") + "，操作数量："
									+ rstBill.bkGetString("BasicQty") + "，消耗数量："
									+ rstBill.bkGetString("HookQty") + "，开票数量："
									+ rstBill.bkGetString("ibqty") + "，未挂账数量："
									+ rstBill.bkGetString("UnHookQty") + "\r\n";
							rstBill.bkNext();
						}
					}
				}
			} else {
				//单据类型：采购入库(普通单据)、委外入库(普通单据)，上游需要是有待检的物料
				if (mdlBillType.IsInBillTypeByID(env, lBillTypeID, "0:3:1:3;0:4:1:3")) {
					// SCM_ToManage rows whose StockBillID is one of this bill's sources are
					// grouped by ISBDetailID, and BasicQty sums this bill's quantities in each
					// group; it is an inner join, so a source with no SCM_ToManage row is never
					// reported. The rest matches CheckStatusByStockTypeReserve except that only
					// invoices with status exactly 10 count.
					sSQL = "select SBTM.No,SBTM.BillTypeID,SBTM.RowNo1,SBTM.BasicQty,COALESCE(TMI.HookQty,0) as HookQty,COALESCE(ib.basicqty, 0) AS ibqty,COALESCE(TMI.HookQty,0)-COALESCE(ib.basicqty, 0) as UnHookQty from"
							// 待检挂账数量(去重)
							+ "(select SB.No,SB.BillTypeID,SB.RowNo1,TM.ISBDetailID,TM.HookQty as BasicQty"
							+ " from (SELECT ISBDetailID, SUM(SBR.BasicQty) as HookQty"
							+ " from (SELECT DSourceID,BasicQty FROM SCM_StockBillDtl WHERE IStockID IN (SELECT ID FROM CP_WareHouse WHERE WareHouseType in (" + sStockType + ")) and BillID=" + lBillID + ") SBR"
							+ " join SCM_ToManage TM on SBR.DSourceID=TM.StockBillID group by ISBDetailID)"
							+ " TM left join"
							+ " (SELECT h.No,h.BillTypeID,d.RowNo1,d.BillDtlID"
							+ " FROM SCM_StockBill h join SCM_StockBillDtl d on h.BillID=d.BillID) SB"
							+ " on SB.BillDtlID=TM.ISBDetailID) SBTM "
							// 对应操作单据明细已开发票数量
							+ " LEFT JOIN (SELECT dsourceid, SUM(basicqty) AS basicqty "
							+ " FROM scm_invoicedtl "
							+ " WHERE billid IN" + " (SELECT billid "
							+ " FROM scm_invoice "
							+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=2 and Essence=-1) "
							+ "AND status = 10 ) "
							+ "GROUP BY dsourceid) AS ib " + "ON SBTM.ISBDetailID = ib.dsourceid"
							// 退货冲销数量
							+ " left join "
							+ " (select ISBDetailID,Sum(-(HookQty*SBBT.Essence)) as HookQty"
							// 待检挂账退货基数，如果中途变更待检单明细，会将原先的挂账数量错认为退货取消挂账
							// 比如，待检需求数量500，挂账数量500，此时变更为300，则退货基数为-200,
							// 此时如果假设有没开发票的入库单明细销售退货-100，则退货挂账变更到300
							+ " from (select StockBillID,ISBDetailID,HookQty from SCM_ToManage where StockBillID<>ISBDetailID) TM left join "
							// 查询出入库数据
							+ " (select SB.BillDtlID,case when (BT.Essence=0 and SB.WareHouseType in(1,2)) then -1 when (BT.Essence=0 and SB.WareHouseType in(3)) then 1 else BT.Essence end as Essence"
							+ " from (select d.BillDtlID,h.BillTypeID,WH.WareHouseType"
							+ " from SCM_StockBill h join SCM_StockBillDtl d on d.BillID=h.BillID"
							+ " join CP_WareHouse WH on d.OStockID=WH.ID where h.Status<12) SB"
							+ " join CP_BillType BT on BT.ID=SB.BillTypeID) SBBT on TM.StockBillID=SBBT.BillDtlID"
							+ " group by TM.ISBDetailID) TMI on TMI.ISBDetailID=SBTM.ISBDetailID" 
							// 过滤操作数量大于未挂账数量的
							+ " where SBTM.BasicQty>COALESCE(TMI.HookQty, 0) -COALESCE(ib.basicqty, 0)";
					rstBill = BillMidLib.MBillContext_DBQuery(sSQL, env);
					if (rstBill.bkSize() > 0) {
						for (int l = 0; l < rstBill.bkSize(); l++) {
							sErr = sErr + mdlBillType.GetBillTypeByID(env, rstBill.bkGetInt("BillTypeId")) + "："
									+ rstBill.bkGetString("No") + "-" + rstBill.bkGetString("RowNo1") + "，操作数量："
									+ rstBill.bkGetString("BasicQty") + "，消耗数量："
									+ rstBill.bkGetString("HookQty") + "，开票数量："
									+ rstBill.bkGetString("ibqty") + "，未挂账数量："
									+ rstBill.bkGetString("UnHookQty") + "\r\n";
							rstBill.bkNext();
						}
					}
				//单据类型：销售出库(普通单据)，上游需要是有待检的物料
				} else if (mdlBillType.IsInBillTypeByID(env, lBillTypeID, "0:1:1")) {
					// Same as the branch above, but each source is first resolved through
					// SCM_SReturnDtl; an unmatched return detail gives a null DSourceID, which the
					// inner join to SCM_ToManage then drops.
					sSQL = "select SBTM.No,SBTM.BillTypeID,SBTM.RowNo1,SBTM.BasicQty,COALESCE(TMI.HookQty,0) as HookQty,COALESCE(ib.basicqty, 0) AS ibqty,COALESCE(TMI.HookQty,0)-COALESCE(ib.basicqty, 0) as UnHookQty from"
							// 待检挂账数量(去重)
							+ "(select SB.No,SB.BillTypeID,SB.RowNo1,TM.ISBDetailID,TM.HookQty as BasicQty"
							+ " from (SELECT ISBDetailID, SUM(SBSR.BasicQty) as HookQty"
							+ " from (select SSR.DSourceID,SBR.BasicQty from "
							+ "(SELECT DSourceID,BasicQty FROM SCM_StockBillDtl WHERE IStockID IN (SELECT ID FROM CP_WareHouse "
							+ "WHERE WareHouseType in (" + sStockType + ")) and BillID=" + lBillID + ") SBR "
							+ "left join "
							// 找到关联的出库单
							+ "SCM_SReturnDtl SSR on SBR.DSourceID=SSR.BillDtlID) SBSR"
							+ " join SCM_ToManage TM on SBSR.DSourceID=TM.StockBillID group by ISBDetailID)"
							+ " TM left join"
							+ " (SELECT h.No,h.BillTypeID,d.RowNo1,d.BillDtlID"
							+ " FROM SCM_StockBill h join SCM_StockBillDtl d on h.BillID=d.BillID) SB"
							+ " on SB.BillDtlID=TM.ISBDetailID) SBTM "
							// 对应操作单据明细已开发票数量
							+ " LEFT JOIN (SELECT dsourceid, SUM(basicqty) AS basicqty "
							+ " FROM scm_invoicedtl "
							+ " WHERE billid IN" + " (SELECT billid "
							+ " FROM scm_invoice "
							+ " WHERE billtypeid in(select ID from CP_Billtype where BillClass=1 and BussType=2 and Essence=-1) "
							+ "AND status = 10 ) "
							+ "GROUP BY dsourceid) AS ib " + "ON SBTM.ISBDetailID = ib.dsourceid"
							// 退货冲销数量
							+ " left join "
							+ " (select ISBDetailID,Sum(-(HookQty*SBBT.Essence)) as HookQty"
							// 待检挂账退货基数，如果中途变更待检单明细，会将原先的挂账数量错认为退货取消挂账
							// 比如，待检需求数量500，挂账数量500，此时变更为300，则退货基数为-200,
							// 此时如果假设有没开发票的入库单明细销售退货-100，则退货挂账变更到300
							+ " from (select StockBillID,ISBDetailID,HookQty from SCM_ToManage where StockBillID<>ISBDetailID) TM left join "
							// 查询出入库数据
							+ " (select SB.BillDtlID,case when (BT.Essence=0 and SB.WareHouseType in(1,2)) then -1 when (BT.Essence=0 and SB.WareHouseType in(3)) then 1 else BT.Essence end as Essence"
							+ " from (select d.BillDtlID,h.BillTypeID,WH.WareHouseType"
							+ " from SCM_StockBill h join SCM_StockBillDtl d on d.BillID=h.BillID"
							+ " join CP_WareHouse WH on d.OStockID=WH.ID where h.Status<12) SB"
							+ " join CP_BillType BT on BT.ID=SB.BillTypeID) SBBT on TM.StockBillID=SBBT.BillDtlID"
							+ " group by TM.ISBDetailID) TMI on TMI.ISBDetailID=SBTM.ISBDetailID" 
							// 过滤操作数量大于未挂账数量的
							+ " where SBTM.BasicQty>COALESCE(TMI.HookQty, 0) -COALESCE(ib.basicqty, 0)";
					rstBill = BillMidLib.MBillContext_DBQuery(sSQL, env);
					if (rstBill.bkSize() > 0) {
						for (int l = 0; l < rstBill.bkSize(); l++) {
							sErr = sErr + mdlBillType.GetBillTypeByID(env, rstBill.bkGetInt("BillTypeId")) + "："
									+ rstBill.bkGetString("No") + "-" + rstBill.bkGetString("RowNo1") + "，操作数量："
									+ rstBill.bkGetString("BasicQty") + "，消耗数量："
									+ rstBill.bkGetString("HookQty") + "，开票数量："
									+ rstBill.bkGetString("ibqty") + "，未挂账数量："
									+ rstBill.bkGetString("UnHookQty") + "\r\n";
							rstBill.bkNext();
						}
					}
				}
			}
			// At most one branch runs per call, so the message lists rows from a single query.
			if (sErr.length() > 0) {
				throw new BKError("单据不能审批，因为还有以下源单所对应的相关联库存单据明细已开发票，并且操作数量大于未挂账数量：" + "\r\n" + sErr);
			}
		}
		
		
		public static Boolean GetConsignmentStockUse(Env env) throws Throwable {
			return GetConsignmentStockUse(env, -1);
		}

		public static Boolean GetConsignmentStockUse(Env env, int lCorpAwID) throws Throwable {
			Boolean breVal = false;
			// Same pattern as GetToManageUse on the ConsignmentStock field: false when the field
			// is not declared, otherwise true only when the value read is 1.
			if (BillUIHelp.getBillMetaData().MetaTables.Item("CorporationAccountWrap").getLinkedTable().MetaFields
					.exists("ConsignmentStock")) {
				String sSQL = "";
				if (lCorpAwID < 0) { // 主账套的代销参数设置
					sSQL = "select ConsignmentStock from CP_CorporationAccountWrap where ID>-1";
				} else { // 指定账套的代销参数设置
					sSQL = "select ConsignmentStock from CP_CorporationAccountWrap where ID=" + lCorpAwID;
				}
				BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if (oRst.bkGetInt("ConsignmentStock") == 1) {
					breVal = true;
				}
			}
			return breVal;
		}
		
		/**
		 * -1 selects the ID>-1 filter in the overload below, as in GetToManageUse.
		 */
		public static Boolean GetCommissionSaleUse(Env env) throws Throwable {
			return GetCommissionSaleUse(env, -1);
		}

		public static Boolean GetCommissionSaleUse(Env env, int lCorpAwID) throws Throwable {
			Boolean breVal = false;
			// Same pattern again on the CommissionSale field, with the same multi-row caveat for
			// the ID>-1 filter.
			if (BillUIHelp.getBillMetaData().MetaTables.Item("CorporationAccountWrap").getLinkedTable().MetaFields
					.exists("CommissionSale")) {
				String sSQL = "";
				if (lCorpAwID < 0) { // 主账套的代销参数设置
					sSQL = "select CommissionSale from CP_CorporationAccountWrap where ID>-1";
				} else { // 指定账套的代销参数设置
					sSQL = "select CommissionSale from CP_CorporationAccountWrap where ID=" + lCorpAwID;
				}
				BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if (oRst.bkGetInt("CommissionSale") == 1) {
					breVal = true;
				}
			}
			return breVal;
		}
		
		//单据保存时，判断库存明细的仓库仓位是否和上游库存单据明细的仓库仓位一致
		public static void CheckSaveByStockType(BillViewer oUIDoc, String sStockType) throws Throwable {
			// Unlike the other checks, sStockType is a plain string of warehouse types and the
			// bill ID is never tested; the rows come from the viewer's own data row set.
			String sErr = "";

			final Env env = App.getEnv(oUIDoc);
			final int lBillTypeID = VariantConvertor.toInt(oUIDoc.getValue("BillTypeID"));
			if (!mdlBillType.IsInBillTypeByID(env, lBillTypeID, ":::3")) {
				return;
			}
			BKRowSet oRst = oUIDoc.getBillDoc().rstData();
			// The row set status is captured before the cursor moves and written back after the
			// loop, so the walk leaves that status as it found it.
			String sRstStatus = oRst.getRowSetStatus();
			oRst.bkFirst();
			final int lCorpAwID = VariantConvertor.toInt(oUIDoc.getValue("CorpAwID"));
			String sSQL;
			BKRowSet rstStockBill;
			BKRowSet rstWareHouse;
			int lIStockID;

			// All warehouses of the bill's account wrap are loaded once, and each detail row then
			// filters this result instead of querying per row.
			sSQL = "select ID,Code,Name,WareHouseType from CP_WareHouse where ID>-1 and CORPAWID=" + lCorpAwID;
			rstWareHouse = BillMidLib.MBillContext_DBQuery(sSQL, env);
			for (int i = 0; i < oRst.bkSize(); i++) {
				lIStockID = oRst.bkGetInt("IStockID");
				// If filtering by the row's IStockID leaves no rows, the warehouse is not in this
				// account wrap and the row is reported as having none.
				rstWareHouse.setFilter("ID=" + lIStockID);
				if (rstWareHouse.bkSize() > 0) {
					rstWareHouse.bkFirst();
					int lInStockType = rstWareHouse.bkGetInt("WareHouseType");
					// StringUtil.instr is a substring test on the type's text, with 0 or more
					// taken as found, so with sStockType "1,3" a warehouse of type 3 is checked
					// and one of type 2 is not.
					if (StringUtil.instr(sStockType, VariantConvertor.toString(lInStockType)) >= 0) {
						int lDsourceID = oRst.bkGetInt("DSourceID");
						// A positive DSourceID means the row has a source; zero or a negative
						// value is reported, since a warehouse of a listed type requires one.
						if (lDsourceID > 0) {
							// The union returns the stock detail named by the SCM_SReturnDtl row's
							// DSourceID and the detail whose own ID equals DSourceID, so either
							// kind of source finds its upstream row; each such row's OStockID must
							// equal this row's IStockID.
							sSQL = "select SB.BillTypeId,SB.RowNo1,SB.OStockID,WH.Code,WH.Name from "
									+ "(select h.BillTypeID,d.RowNo1,d.OStockID from "
									+ "SCM_StockBill h join SCM_StockBillDtl d on h.BillID=d.BillID where BillDtlID in("
									+ "(select DSourceID from SCM_SReturnDtl where BillDtlID =(" + lDsourceID + ") "
									+ "union select BillDtlID as DSourceID from SCM_StockBillDtl where BillDtlID="
									+ lDsourceID + "))) SB "
									+ "left join CP_WareHouse WH on SB.OStockID=WH.ID";
							rstStockBill = BillMidLib.MBillContext_DBQuery(sSQL, env);
							for (int j = 0; j < rstStockBill.bkSize(); j++) {
								// Every mismatching upstream row adds its own line, naming both
								// bills' row numbers and both warehouses' codes and names.
								if (lIStockID != rstStockBill.bkGetInt("OStockID")) {
									sErr = sErr + mdlBillType.GetBillTypeByID(env, lBillTypeID) + "，明细("
											+ oRst.bkGetString("RowNo1") + ")的仓库仓位是:" + rstWareHouse.bkGetString("Code")
											+ " " + rstWareHouse.bkGetString("Name") + "，与对应的"
											+ mdlBillType.GetBillTypeByID(env, rstStockBill.bkGetInt("BillTypeId")) + "，明细("
											+ rstStockBill.bkGetString("RowNo1") + ")的仓库仓位:"
											+ rstStockBill.bkGetString("Code") + " " + rstStockBill.bkGetString("Name")
											+ "不一致。" + "\r\n";
								}
								rstStockBill.bkNext();
							}
						} else {
							sErr = sErr + mdlBillType.GetBillTypeByID(env, lBillTypeID) + "，明细("
									+ oRst.bkGetString("RowNo1") + ")的仓库仓位是:" + rstWareHouse.bkGetString("Code")
									+ " " + rstWareHouse.bkGetString("Name") + "，此仓库仓位需要来源单据。" + "\r\n";
						}
					}
				} else {
					sErr = sErr + mdlBillType.GetBillTypeByID(env, lBillTypeID) + "，明细("
							+ oRst.bkGetString("RowNo1") + ")，没有对应的仓库仓位。" + "\r\n";
				}
				// bkNext sits outside every branch, so each detail row is visited once whichever
				// case applied.
				oRst.bkNext();
			}
			oRst.setRowSetStatus(sRstStatus);

			// Errors from all rows are collected first and raised together in one BKError after
			// the status restore.
			if (sErr.length() > 0) {
				throw new BKError("单据不能保存，因为还有以下原因：" + "\r\n" + sErr);
			}
		}
}
