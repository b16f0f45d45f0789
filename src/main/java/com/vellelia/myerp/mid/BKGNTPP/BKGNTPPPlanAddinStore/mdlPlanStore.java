/*
 * Saves a whole plan: PlanStoreFull sets the head's storage name from the plan code, then the
 * detail table is checked or created, changed detail rows are written, and the head row is written
 * last. If any step throws, pPlanStoreCancel deletes the head, detail and log rows for the head's
 * bill ID and then throws BKError 9, so a failed save never returns normally. A successful save
 * returns with the written detail rows marked untouched.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinStore;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GData;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EPlanEditStatus;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.CPlanDetailORM;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanConfig;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanHead;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CPlanDetailFile;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel.CPlanInfo;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class mdlPlanStore {

	//** 全量复写计划数据 */
	public static void PlanStoreFull(MBillContext context, CPlanInfo oPlanInfo) throws Throwable {
		// The head is changed in place, and its storage name, for example PP_PlanMRPDetail for
		// plan code MRP, is the detail table that CheckTable, the detail save and the cleanup all
		// use.
		TPlanHead pPlanHead = oPlanInfo.getPlanHead();
		TPlanConfig pPlanConfig = oPlanInfo.getPlanConfig();

		// 存储器
		pPlanHead.setSStorage("PP_Plan" + pPlanConfig.getSCode() + "Detail");
		oPlanInfo.setPlanHead(pPlanHead);

		// 存储计划数据
		pPlanStoreData(context, pPlanConfig, pPlanHead, oPlanInfo.getPlanDetailFile());

	}

	///* 存储计划数据 */
	private static void pPlanStoreData(MBillContext context, TPlanConfig pPlanConfig, TPlanHead pPlanHead,
			CPlanDetailFile oPlanDetails) throws Throwable {
		// Order matters: the table must exist before rows go in, and the head is written only
		// after every detail row, so any exception from these three steps sends control to the
		// cleanup.
		try {
			// 存储计划明细表格
			modSavePlanData.CheckTable(context, pPlanConfig, pPlanHead);

			// 保存明细
			if (!pPlanStoreDetail(context, pPlanConfig, pPlanHead, oPlanDetails)) {
				// 需要撤销
				pPlanStoreCancel(context, pPlanConfig, pPlanHead);
				// 退出
				return;
			}

			// 存储计划头
			modSavePlanData.SaveHead(context, pPlanConfig, pPlanHead);
			return;
		} catch (Throwable t) {
			// 异常，撤销保存数据
			pPlanStoreCancel(context, pPlanConfig, pPlanHead);
			throw t;
		}
	}

	///* 撤销保存数据 */
	private static void pPlanStoreCancel(MBillContext context, TPlanConfig pPlanConfig, TPlanHead pPlanHead)
			throws Throwable {
		String sSQL = "";
		// Error messages from the three deletes are collected here, joined by CRLF; failures with
		// messages A and C leave A, CRLF, C.
		String sExceptions = "";

		// 清除计划头数据
		try {
			// Each delete has its own try, so a failure in one still lets the later ones run; the
			// head table is named from the plan code, not from the storage name.
			sSQL = "Delete From PP_Plan%sHead Where BillID = %d";
			sSQL = GUtil.UtlSPrintf(sSQL, pPlanConfig.getSCode(), pPlanHead.getNBillID());
			GData.DBExecSql(context, sSQL);

		} catch (Throwable t) {
			if (sExceptions.length() > 0) {
				sExceptions = sExceptions + "\r\n";
			}
			sExceptions = sExceptions + t.getMessage();
		}
		// 清除计划明细数据
		try {
			sSQL = "Delete From %s Where BillID = %d";
			sSQL = GUtil.UtlSPrintf(sSQL, pPlanHead.getSStorage(), pPlanHead.getNBillID());
			GData.DBExecSql(context, sSQL);

		} catch (Throwable t) {
			if (sExceptions.length() > 0) {
				sExceptions = sExceptions + "\r\n";
			}
			sExceptions = sExceptions + t.getMessage();
		}
		// 清除计划日志数据
		try {
			// The log table is matched on PlanID, using the head's bill ID as the plan ID.
			sSQL = "Delete From PP_Plan%sLog Where PlanID = %d";
			sSQL = GUtil.UtlSPrintf(sSQL, pPlanConfig.getSCode(), pPlanHead.getNBillID());
			GData.DBExecSql(context, sSQL);

		} catch (Throwable t) {
			if (sExceptions.length() > 0) {
				sExceptions = sExceptions + "\r\n";
			}
			sExceptions = sExceptions + t.getMessage();
		}

		// Cleanup always ends by throwing BKError 9: with the collected messages when any delete
		// failed, otherwise with the plain cancel message.
		if (sExceptions.length() > 0) {
			throw new BKError(9, "mdlPlanStore.pPlanStoreCancel",
					GError.ErrPack(context.T("Plan data was canceled with some error information, the internal error is [%s]."),
							sExceptions));
		}
		throw new BKError(9, "mdlPlanStore.pPlanStoreCancel", context.T("Plan data canceled."));
	}

	///* 存储计划明细数据 */
	private static Boolean pPlanStoreDetail(MBillContext context, TPlanConfig pPlanConfig, TPlanHead pPlanHead,
			CPlanDetailFile oPlanDetails) throws Throwable {
		try {
			TPlanDetail pPlanDetail;
			int nDetailIndex, nTotalCount;
			CPlanDetailORM mapDetail;
			String sTable, sSQL;

			// 获取计划明细数量
			nTotalCount = oPlanDetails.size();

			// 保存计划明细
			mapDetail = new CPlanDetailORM();
			// Every row goes to the storage table set by PlanStoreFull, and one ORM instance
			// builds the SQL for all rows.
			sTable = pPlanHead.getSStorage();
			for (nDetailIndex = 0; nDetailIndex < nTotalCount; nDetailIndex++) {
				// 当前行
				pPlanDetail = oPlanDetails.get(nDetailIndex);

				// 生成sql
				sSQL = "";
				// The status is reset to untouched before the SQL runs, so a row whose write fails
				// is already marked untouched. Untouched rows are skipped; any other status aborts
				// the whole save with 25102. An empty list saves nothing.
				if (pPlanDetail.getNEditStatus() == EPlanEditStatus.PES_MODIFIED) {
					// 修改
					pPlanDetail.setNEditStatus(EPlanEditStatus.PES_UNTOUCHED);
					sSQL = mapDetail.GetUpdateSql(sTable, pPlanDetail);

				} else if (pPlanDetail.getNEditStatus() == EPlanEditStatus.PES_CREATED) {// 新增
					pPlanDetail.setNEditStatus(EPlanEditStatus.PES_UNTOUCHED);
					// 增加
					sSQL = mapDetail.GetInsertSql(context, sTable, pPlanDetail);
				} else if (pPlanDetail.getNEditStatus() == EPlanEditStatus.PES_UNTOUCHED) {
					continue;
				} else {// 无效状态

					throw new BKError(
							25102, "MPlanData.SaveDetail", GError.ErrPack("Invalid edit status [%d].", pPlanDetail.getNEditStatus()));

				}

				// 保存
				GData.DBExecSql(context, sSQL);
			}

		} catch (Throwable t) {
			throw t;
		}
		// Reached once every row is written or skipped; write failures come back as exceptions,
		// not as false.
		return true;
	}

}
