/*
 * Static helpers fill and lock a bill's stock and stock-state fields, and create, close, reopen or
 * remove the stock bills generated from the open bill. The field-filling methods read per-item
 * storage defaults from CP_MATERIALAW and bill-type settings through mdlBillType. They write
 * results either directly with setValue or by evaluating SetFldValueAndCheck and SETENABLE
 * expressions on the BillViewer. The removal methods first find generated SCM_StockBill rows
 * through their details' DSourceID. They then delete SCM_InventoryHook links, then details, and
 * headers last. SQL is built by concatenating the integer arguments and the current bill ID.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;

public class mdlStock {

	/**
	 * Reads the item's in and out storage for the company unit. The CASE turns either one into -1
	 * when StockMananged is not 1. IStockID gets the in storage only when CheckEssence with 1
	 * passes for the bill type, and OStockID gets the out storage only when CheckEssence with -1
	 * passes; otherwise each gets -1. Both state fields are reset to -1. With no matching row the
	 * fields are left untouched, and the result is always true.
	 */
	public static Boolean GetStorageID(BillViewer oUIDoc, int BillTypeID,
			int CorpAwID, int ItemID) throws Throwable {
		String sSQL = "SELECT (CASE StockMananged WHEN 1 THEN InStorage ELSE -1 END) AS InStorage,"
				+ " (CASE StockMananged WHEN 1 THEN OutStorage ELSE -1 END) AS OutStorage"
				+ " FROM CP_MATERIALAW WHERE CorpAwID=" + CorpAwID
				+ " AND ItemID=" + ItemID;

		Env env = App.getEnv(oUIDoc);
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		// Only the first row is used.
		if (oRst.bkSize() > 0) {
			oRst.bkFirst();
			// 只有单据类型支持入库/出库时才填入相应仓库
			oUIDoc.setValue("IStockID", true, false,
					mdlBillType.CheckEssence(env, BillTypeID, 1) ? oRst
							.bkGetInt("InStorage") : -1);
			oUIDoc.setValue("IStockState", true, false, -1);
			oUIDoc.setValue("OStockID", true, false,
					mdlBillType.CheckEssence(env, BillTypeID, -1) ? oRst
							.bkGetInt("OutStorage") : -1);
			oUIDoc.setValue("OStockState", true, false, -1);
		}
		return true;
	}

	/**
	 * sStockAndState names the target fields: either one "stock:state" group, or two groups
	 * "inStock:inState|outStock:outState". When LevelStock is 2, the bill-type defaults DefStock
	 * and DefState are written. Otherwise the material row's storages and default states are
	 * written. Afterwards EnableStock decides whether those fields are editable. A string with any
	 * other group count writes and enables nothing.
	 */
	public static Boolean SetStockAndState(BillViewer oUIDoc, int BillTypeID,
			int CorpAwID, int ItemID, String sStockAndState) throws Throwable {
		Env env = App.getEnv(oUIDoc);
		int DefStock = mdlBillType.GetDefStockByID(env, BillTypeID);
		int DefState = mdlBillType.GetDefStateByID(env, BillTypeID);
		int EnableStock = mdlBillType.GetEnableStockByID(env, BillTypeID);
		int LevelStock = mdlBillType.GetLevelStockByID(env, BillTypeID);

		EnumEssenceMode eEssence = mdlBillType.GetEssenceByID(env, BillTypeID);
		String[] asStockAndState = StringUtil.split(sStockAndState, "|");
		String[] asIOStockAndState = null;
		String[] asIStockAndState = null;
		String[] asOStockAndState = null;

		// For example, "A:B" gives asIOStockAndState {A,B}, and "A:B|C:D" gives in {A,B} and out
		// {C,D}. Indexes 0 and 1 of each group are read below, so each group needs two names.
		if (asStockAndState.length == 1) {
			asIOStockAndState = StringUtil.split(asStockAndState[0], ":");
		} else if (asStockAndState.length == 2) {
			asIStockAndState = StringUtil.split(asStockAndState[0], ":");
			asOStockAndState = StringUtil.split(asStockAndState[1], ":");
		}

		if (LevelStock == 2) // 按单子层级显示
		{
			if (asStockAndState.length == 1) {
				// A single pair at bill level always gets the defaults, whatever the essence.
				oUIDoc.evaluateUIExp("SetFldValueAndCheck("
						+ asIOStockAndState[0] + "," + DefStock + ")");
				oUIDoc.evaluateUIExp("SetFldValueAndCheck("
						+ asIOStockAndState[1] + "," + DefState + ")");
			} else if (asStockAndState.length == 2) {
				// With two pairs, the side matching the essence gets the defaults and the other
				// side gets -1. For eemBoth, all four fields become -1.
				if (eEssence == EnumEssenceMode.eemIn) {
					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asIStockAndState[0] + "," + DefStock + ")");
					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asIStockAndState[1] + "," + DefState + ")");
					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asOStockAndState[0] + "," + -1 + ")");
					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asOStockAndState[1] + "," + -1 + ")");
				} else if (eEssence == EnumEssenceMode.eemOut) {
					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asIStockAndState[0] + "," + -1 + ")");
					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asIStockAndState[1] + "," + -1 + ")");
					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asOStockAndState[0] + "," + DefStock + ")");
					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asOStockAndState[1] + "," + DefState + ")");
				} else if (eEssence == EnumEssenceMode.eemBoth) {
					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asIStockAndState[0] + "," + -1 + ")");
					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asIStockAndState[1] + "," + -1 + ")");
					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asOStockAndState[0] + "," + -1 + ")");
					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asOStockAndState[1] + "," + -1 + ")");
				}
			}
		} else // 按单子行层级显示
		{
			// 按库存管理、行业务性质显示
			String sSQL = "SELECT (CASE StockMananged WHEN 1 THEN InStorage ELSE -1 END) AS InStorage,"
					+ "(CASE StockMananged WHEN 1 THEN DefIStockState ELSE -1 END) AS DefIStockState,"
					+ " (CASE StockMananged WHEN 1 THEN OutStorage ELSE -1 END) AS OutStorage,"
					+ "(CASE StockMananged WHEN 1 THEN DefOStockState ELSE -1 END) AS DefOStockState" + " FROM CP_MATERIALAW"
					+ " WHERE CorpAwID=" + CorpAwID + " AND ItemID=" + ItemID;

			BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
			// No material row returns at once, which also skips the enable/disable step at the
			// end.
			if (oRst.bkSize() == 0) {
				return true;
			} else {
				oRst.bkFirst();
				int lIStock = oRst.bkGetInt("InStorage");
				int lIState = oRst.bkGetInt("DefIStockState");
				int lOStock = oRst.bkGetInt("OutStorage");
				int lOState = oRst.bkGetInt("DefOStockState");

				if (asStockAndState.length == 1) {
					// With a single pair, the essence chooses the in or the out storage/state from
					// the row. eemBoth clears both fields to -1.
					if (eEssence == EnumEssenceMode.eemIn) {
						oUIDoc.evaluateUIExp("SetFldValueAndCheck("
								+ asIOStockAndState[0] + "," + lIStock + ")");
						oUIDoc.evaluateUIExp("SetFldValueAndCheck("
								+ asIOStockAndState[1] + "," + lIState + ")");
					} else if (eEssence == EnumEssenceMode.eemOut) {
						oUIDoc.evaluateUIExp("SetFldValueAndCheck("
								+ asIOStockAndState[0] + "," + lOStock + ")");
						oUIDoc.evaluateUIExp("SetFldValueAndCheck("
								+ asIOStockAndState[1] + "," + lOState + ")");
					} else if (eEssence == EnumEssenceMode.eemBoth) {
						oUIDoc.evaluateUIExp("SetFldValueAndCheck("
								+ asIOStockAndState[0] + "," + -1 + ")");
						oUIDoc.evaluateUIExp("SetFldValueAndCheck("
								+ asIOStockAndState[1] + "," + -1 + ")");
					}
				} else if (asStockAndState.length == 2) {

					// With two pairs, each side is filled from the row only if CheckEssence passes
					// for its direction, 1 for in and -1 for out. Otherwise that side gets -1.
					Boolean bIStock = mdlBillType.CheckEssence(env, BillTypeID, 1);
					Boolean bOStock = mdlBillType.CheckEssence(env, BillTypeID, -1);

					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asIStockAndState[0] + ","
							+ (bIStock ? lIStock : -1) + ")");
					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asIStockAndState[1] + ","
							+ (bIStock ? lIState : -1) + ")");
					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asOStockAndState[0] + ","
							+ (bOStock ? lOStock : -1) + ")");
					oUIDoc.evaluateUIExp("SetFldValueAndCheck("
							+ asOStockAndState[1] + ","
							+ (bOStock ? lOState : -1) + ")");
				}
			}
		}

		// 是否使能
		if (EnableStock == 0) {
			// Only EnableStock 0 locks the fields; any other value unlocks the same fields that
			// were filled above.
			if (asStockAndState.length == 1) {
				oUIDoc.evaluateUIExp("SETENABLE(" + asIOStockAndState[0]
						+ ",False)");
				oUIDoc.evaluateUIExp("SETENABLE(" + asIOStockAndState[1]
						+ ",False)");
			} else if (asStockAndState.length == 2) {
				oUIDoc.evaluateUIExp("SETENABLE(" + asIStockAndState[0]
						+ ",False)");
				oUIDoc.evaluateUIExp("SETENABLE(" + asIStockAndState[1]
						+ ",False)");
				oUIDoc.evaluateUIExp("SETENABLE(" + asOStockAndState[0]
						+ ",False)");
				oUIDoc.evaluateUIExp("SETENABLE(" + asOStockAndState[1]
						+ ",False)");
			}
		} else {
			if (asStockAndState.length == 1) {
				oUIDoc.evaluateUIExp("SETENABLE(" + asIOStockAndState[0]
						+ ",True)");
				oUIDoc.evaluateUIExp("SETENABLE(" + asIOStockAndState[1]
						+ ",True)");
			} else if (asStockAndState.length == 2) {
				oUIDoc.evaluateUIExp("SETENABLE(" + asIStockAndState[0]
						+ ",True)");
				oUIDoc.evaluateUIExp("SETENABLE(" + asIStockAndState[1]
						+ ",True)");
				oUIDoc.evaluateUIExp("SETENABLE(" + asOStockAndState[0]
						+ ",True)");
				oUIDoc.evaluateUIExp("SETENABLE(" + asOStockAndState[1]
						+ ",True)");
			}
		}
		return true;
	}

	// 由仓库取仓库状态
	public static int GetStateFromStock(Env env, int lStock) throws Throwable {

		// A stock ID below 0 means no warehouse, so -1 is returned without a query.
		int lState = -1;
		if (lStock > -1) {
			// The LEFT JOIN still yields a row for a warehouse that has no CP_WAREHOUSESTOCK
			// entry. Without any row at all the state stays -1.
			String sSQL = "SELECT d.StockState from CP_WAREHOUSE h"
					+ " LEFT JOIN CP_WAREHOUSESTOCK D ON h.ID=D.ID"
					+ " WHERE h.ID=" + lStock;

			BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
			if (oRst.bkSize() <= 0) {
				lState = -1;
			} else {
				oRst.bkFirst();
				lState = oRst.bkGetInt(1);
			}
		}
		return lState;
	}

	/**
	 * Delegates creation of the in and out dummy stock bills for the current bill document to the
	 * middle-tier entry, and returns its success flag.
	 */
	public static Boolean CreateDummyStock(BillViewer oUIDoc,
			int lDummyInTypeID, int lDummyOutTypeID) {

		Boolean bSuccess = false;
		bSuccess = mdlCommon.CMidEntry_B_CreateDummyStock(App
				.getEnv(oUIDoc), oUIDoc.getBillDoc(),
				lDummyInTypeID, lDummyOutTypeID);
		return bSuccess;
	}

	/**
	 * Undoes the dummy stock bills. It matches stock bills of BillClass 0, BussType 7 and Essence
	 * 1 or -1 whose details are sourced from this bill's SCM_ReceiveConfirmDtl lines. It returns
	 * true whether or not anything was found.
	 */
	public static Boolean CreateDummyStockReserve(BillViewer oUIDoc)
			throws Throwable {
		Env env = App.getEnv(oUIDoc);
		int lBillID = oUIDoc.getBillDoc().getBillID();
		String sWhere = "h.billtypeid in(select ID from CP_Billtype where BillClass=0 and BussType=7 and (Essence=1 or Essence=-1))"
				+ " and d.DSourceID in(select BillDtlID from SCM_ReceiveConfirmDtl where BillId ="
				+ lBillID + ")";
		String sSQL = "select h.BillId from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID where "
				+ sWhere;
		BKRowSet rstDummyStock = BillMidLib.MBillContext_DBQuery(sSQL,
				App.getEnv(oUIDoc));
		if (rstDummyStock.bkSize() > 0) {
			// The hook delete selects its detail IDs through SCM_StockBillDtl. It must therefore
			// run before the details are deleted, or it would match nothing.
			sSQL = "delete from SCM_InventoryHook where OSBDetailID in (select d.BillDtlID from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID where "
					+ sWhere + ")";
			BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);

			sSQL = "delete from SCM_StockBillDtl where BillDtlID in (select a.BillDtlID from (select d.BillDtlID from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID where "
					+ sWhere + ") a)";
			BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);

			// rstDummyStock was read before the deletes, so it still holds the header IDs. It has
			// one row per matching detail, so a bill can appear more than once.
			mdlChargeBack.DeleteSQLByBillID("SCM_StockBill", rstDummyStock, env);
		}
		return true;
	}

	/**
	 * Sets Status to 12 on the same set of generated stock bills that CreateDummyStockReserve
	 * matches.
	 */
	public static void SetDummyStockStatusClosed(BillViewer oUIDoc)
			throws Throwable {
		Env env = App.getEnv(oUIDoc);
		int lBillID = oUIDoc.getBillDoc().getBillID();
		String sWhere = "h.billtypeid in(select ID from CP_Billtype where BillClass=0 and BussType=7 and (Essence=1 or Essence=-1))"
				+ " and d.DSourceID in(select BillDtlID from SCM_ReceiveConfirmDtl where BillId ="
				+ lBillID + ")";
		String sSQL = "update SCM_StockBill set Status=12 where BillID in (select a.BillID from (select h.BillId from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID where "
				+ sWhere + ") a)";
		BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);
	}

	/**
	 * Sets Status to 10 on that same set of stock bills, the counterpart of the Status 12 update.
	 */
	public static void SetDummyStockStatusClosedReserve(BillViewer oUIDoc)
			throws Throwable {
		Env env = App.getEnv(oUIDoc);
		int lBillID = oUIDoc.getBillDoc().getBillID();
		String sWhere = "h.billtypeid in(select ID from CP_Billtype where BillClass=0 and BussType=7 and (Essence=1 or Essence=-1))"
				+ " and d.DSourceID in(select BillDtlID from SCM_ReceiveConfirmDtl where BillId ="
				+ lBillID + ")";
		String sSQL = "update SCM_StockBill set Status=10 where BillID in(select a.BillID from (select h.BillId from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID where "
				+ sWhere + ") a)";
		BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);
	}

	/**
	 * Delegates creation of the overage and shortage stock bills for this stock-taking bill. It
	 * passes the two bill type IDs and returns the middle tier's result.
	 */
	public static boolean CreateStockTaking(BillViewer oUIDoc,
			int lOverageTypeID, int lShortageTypeID) throws Throwable {
		return mdlCommon.CMidEntry_B_CreateStockTaking(
				App.getEnv(oUIDoc), oUIDoc
						.getBillDoc(), lOverageTypeID, lShortageTypeID);
	}

	/**
	 * Returns false when no stock bill detail is sourced from this bill's SCM_StockTakingListDtl
	 * lines. Otherwise it either throws or removes the generated bills and returns true.
	 */
	public static boolean CreateStockTakingReserve(BillViewer oUIDoc)
			throws Throwable {
		// 判断是否有下游单据出库，如有不得弃审
		// step1: 取盘点明细单ID
		// step2: 从SCM_InventoryHook中查是否有ISBDetailID＝上面的BillDtlID
		// step3：如没有，则删除盘点单
		Env env =App.getEnv(oUIDoc);
		int lBillID = oUIDoc.getBillDoc().getBillID();
		BKRowSet rst = BillMidLib
				.MBillContext_DBQuery(
						"select BillDtlID from SCM_StockBillDtl where DSourceID in (select BillDtlID from SCM_StockTakingListDtl where BillId ="
								+ lBillID + ")", env);
		String sWhere = "";
		if (rst.bkSize() > 0) {
			rst.bkFirst();
			// The loop builds a comma-prefixed list, for example ",5,7" for IDs 5 and 7.
			// StringUtil.mid then cuts it and parentheses are added for the IN clauses below.
			for (int i = 0; i < rst.bkSize(); i++) {
				sWhere = sWhere + "," + rst.bkGetInt(1);
				rst.bkNext();
			}
			sWhere = "(" + StringUtil.mid(sWhere, 1) + ")";
			String sSQL = "select ISBDetailID from SCM_InventoryHook where ISBDetailID in "
					+ sWhere;
			BKRowSet rstOverageOut = BillMidLib.MBillContext_DBQuery(sSQL, env);
			if (rstOverageOut.bkSize() > 0) {
				// Throwing here happens before any delete, so nothing is removed when an overage
				// detail already has an outbound hook.
				throw new BKError(12345,"BillBaseUI.mdlStock.CreateStockTakingReserve","对应的盘盈单已有出库操作无法取消复核。");
			} else {
				sSQL = "select distinct BillId from SCM_StockBillDtl where BillDtlID in "
						+ sWhere;
				BKRowSet rstStockTaking = BillMidLib.MBillContext_DBQuery(sSQL,
						env);

				// Deletes in the same order as CreateDummyStockReserve: hooks by OSBDetailID, then
				// details, then the distinct headers.
				if (rstStockTaking.bkSize() > 0) {
					sSQL = "delete from SCM_InventoryHook where OSBDetailID in "
							+ sWhere;
					BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);

					sSQL = "delete from SCM_StockBillDtl where BillDtlID in "
							+ sWhere;
					BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);

					mdlChargeBack.DeleteSQLByBillID("SCM_StockBill",
							rstStockTaking, env);

				}
			}
			return true;
		} else {
			return false;
		}
	}
}
