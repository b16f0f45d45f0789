/*
 * Creates and fills the tables behind a plan. CheckTable probes the detail table named by the
 * head's storage name and, when the probe fails, creates it with a primary key and three indexes,
 * probing again after each attempt. SaveHead writes one head row to the table PP_Plan plus the
 * plan code plus Head. SaveDetail writes detail rows to the storage table. Both build update or
 * insert SQL from the edit status through the ORM classes. The storage name must be set on the
 * head before CheckTable or SaveDetail, since both read it.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinStore;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GData;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EPlanEditStatus;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.CPlanDetailORM;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.CPlanHeadORM;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanConfig;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanHead;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class modSavePlanData {

	//** 检查计划表格 */
	public static void CheckTable(MBillContext context, TPlanConfig pPlanConfig, TPlanHead pPlanHead) throws Throwable {
		// Counts creation attempts; at most 10 are made, each followed by a fresh probe, and error
		// 25129 is thrown if the table still cannot be seen. A failing create statement throws
		// straight out of the loop, so retries happen only when creation runs without error yet
		// the probe still fails.
		int nCreateCount = 0;

		// 判断表格是否存在
		if (pTableExist(context, pPlanHead.getSStorage())) {
			// 表格已经存在
			return;
		}

		// 表格不存在
		while (nCreateCount < 10) {
			// 创建表格
			pCreatePlanTable(context, pPlanHead.getSStorage());
			// 准备下次循环
			nCreateCount = (nCreateCount) + 1;

			// 判断表格是否存在
			if (pTableExist(context, pPlanHead.getSStorage())) {
				// 表格已经存在
				return;
			}
		}
		// 无法创建
		throw new BKError(
				25129, "MPlanData.CheckTable", GError.ErrPack("Can't create plan table [%s].", pPlanHead.getSStorage()));

	}

	///* 表格是否存在 */
	private static Boolean pTableExist(MBillContext context, String sTableName) {
		try {
			// The probe runs a count over the whole table; any error from the query, not only a
			// missing table, reads as absent.
			String sSQL = "Select Count(*) From " + sTableName;
			GData.DBQuery(context, sSQL);

			return true;
		} catch (Throwable t) {
			return false;
		}

	}

	///* 创建计划表格 */
	private static void pCreatePlanTable(MBillContext context, String sTableName) throws Throwable {
		String sShortName, sSqlTable, sSqlIndex;

		// The short name is the table name cut by StringUtil.mid at 7, the length of the PP_Plan
		// prefix; the table, its key constraint and its three indexes are all named from it.
		try {
			// 计算计划代码名称
			sShortName = StringUtil.mid(sTableName, 7);

			// 创建表格
			sSqlTable = GUtil.UtlSPrintf("Create Table PP_Plan%s (", sShortName);
			// Every column is Not Null with a default: -1 for the ID columns, 0 for the other
			// integers and amounts, and an empty string for BatchNo, so an insert that omits a
			// column gets that default.
			sSqlTable = sSqlTable + "BillDtlID             Integer                         Not Null Default -1,";
			sSqlTable = sSqlTable + "BillID                Integer                         Not Null Default -1,";// 单据ID
			sSqlTable = sSqlTable + "SourceType            Integer                         Not Null Default 0,";// 来源类型
			sSqlTable = sSqlTable + "SourceID              Integer                         Not Null Default -1,";// 来源ID
			sSqlTable = sSqlTable + "RowNo                 Integer                         Not Null Default 0,";// 序号
			sSqlTable = sSqlTable + "Status                Integer                         Not Null Default 0,";// 状态
			sSqlTable = sSqlTable + "EditStatus            Integer                         Not Null Default 0,";// 编辑状态
			sSqlTable = sSqlTable + "ItemID                Integer                         Not Null Default -1,";// 物料ID
			sSqlTable = sSqlTable + "ItemAttrID            Integer                         Not Null Default -1,";// 物料属性编号
			sSqlTable = sSqlTable + "BatchNo               Varchar(32)                     Not Null Default '',";// 批号
			sSqlTable = sSqlTable + "AuxID1                Integer                         Not Null Default -1,";// 分类维度1
			sSqlTable = sSqlTable + "AuxID2                Integer                         Not Null Default -1,";
			sSqlTable = sSqlTable + "AuxID3                Integer                         Not Null Default -1,";
			sSqlTable = sSqlTable + "AuxID4                Integer                         Not Null Default -1,";
			sSqlTable = sSqlTable + "ItemLevel             Integer                         Not Null Default 0,";// 物料级别
			sSqlTable = sSqlTable + "TimeSliceIndex        Integer                         Not Null Default 0,";// 时段序号
			sSqlTable = sSqlTable + "DemandDateBegin       Integer                         Not Null Default 0,";// 需求日期
			sSqlTable = sSqlTable + "DemandDateEnd         Integer                         Not Null Default 0,";// 需求日期
			// Quantities use Decimal(18, 4): up to 14 digits before the point and 4 after.
			sSqlTable = sSqlTable + "InitialStock          Decimal(18, 4)                  Not Null Default 0,";// 期初
			sSqlTable = sSqlTable + "RequirementORD        Decimal(18, 4)                  Not Null Default 0,";// 独立需求
			sSqlTable = sSqlTable + "RequirementMPS        Decimal(18, 4)                  Not Null Default 0,";
			sSqlTable = sSqlTable + "RequirementMRP        Decimal(18, 4)                  Not Null Default 0,";
			sSqlTable = sSqlTable + "RequirementFRC        Decimal(18, 4)                  Not Null Default 0,";
			sSqlTable = sSqlTable + "RequirementAll        Decimal(18, 4)                  Not Null Default 0,";
			sSqlTable = sSqlTable + "Requirement           Decimal(18, 4)                  Not Null Default 0,";
			sSqlTable = sSqlTable + "ArrivalOfGoods        Decimal(18, 4)                  Not Null Default 0,";// 期初在途量
			sSqlTable = sSqlTable + "ArrivalOfGoodsOld     Decimal(18, 4)                  Not Null Default 0,";// 期初在途量
			sSqlTable = sSqlTable + "NetRequirement        Decimal(18, 4)                  Not Null Default 0,";// 需求净量
			sSqlTable = sSqlTable + "PlannedInFix          Decimal(18, 4)                  Not Null Default 0,";// 计划内固定量
			sSqlTable = sSqlTable + "PlannedInDyn          Decimal(18, 4)                  Not Null Default 0,";// 计划内动态量
			sSqlTable = sSqlTable + "PlannedIn             Decimal(18, 4)                  Not Null Default 0,";// 计划内量
			sSqlTable = sSqlTable + "PlannedInNew          Decimal(18, 4)                  Not Null Default 0,";// 最终的计划照应量
			sSqlTable = sSqlTable + "PlannedOut            Decimal(18, 4)                  Not Null Default 0,";// 计划出量
			sSqlTable = sSqlTable + "PlannedOutNew         Decimal(18, 4)                  Not Null Default 0,";
			sSqlTable = sSqlTable + "TimeInAdvance         Decimal(18, 4)                  Not Null Default 0,";// 提前期覆盖量
			sSqlTable = sSqlTable + "EstimatedStock        Decimal(18, 4)                  Not Null Default 0,";// 预计库存
			sSqlTable = sSqlTable + "ExecuteDate           Integer                         Not Null Default 0,";// 建议日期
			sSqlTable = sSqlTable + "ExecuteAmount         Decimal(18, 4)                  Not Null Default 0,";
			sSqlTable = sSqlTable + "ExecuteAdvise         Integer                         Not Null Default 0,";// 建议类型
			// Each column line ends with a comma, so the key constraint appended next must stay
			// the last item before the closing bracket.
			sSqlTable = sSqlTable + "RealizeAmount         Decimal(18, 4)                  Not Null Default 0,";// 已执行量
			sSqlTable = sSqlTable + "";
			// BillDtlID is the primary key, so two detail rows with the same BillDtlID cannot both
			// be stored.
			sSqlTable = sSqlTable + GUtil.UtlSPrintf("Constraint PKPlan%s Primary Key (BillDtlID)", sShortName);
			sSqlTable = sSqlTable + "";
			sSqlTable = sSqlTable + ")";

			// 创建
			GData.DBExecSql(context, sSqlTable);

			// 建立第一个索引 - BillID
			sSqlIndex = GUtil.UtlSPrintf("Create Index FKPlan%s1 On PP_Plan%s (BillID)", sShortName, sShortName);
			// Indexes are built only after the table statement succeeds; if one fails, the table
			// stays without the later indexes, and since the probe then finds the table,
			// CheckTable will not build them again.
			GData.DBExecSql(context, sSqlIndex);
			// 建立第二个索引 - SourceID
			sSqlIndex = GUtil.UtlSPrintf("Create Index FKPlan%s2 On PP_Plan%s (SourceID)", sShortName, sShortName);
			GData.DBExecSql(context, sSqlIndex);
			// 建立第三个索引 - ItemID
			sSqlIndex = GUtil.UtlSPrintf("Create Index FKPlan%s3 On PP_Plan%s (ItemID)", sShortName, sShortName);
			GData.DBExecSql(context, sSqlIndex);

		} catch (Throwable t) {
			throw t;
		}
	}

	//*** 存储计划头 */
	public static void SaveHead(MBillContext context, TPlanConfig pPlanConfig, TPlanHead pPlanHead) throws Throwable {
		try {
			CPlanHeadORM mapHead;
			String sTable, sSQL;

			// 保存计划头
			mapHead = new CPlanHeadORM();
			// The head table is named from the plan code, unlike the detail table, which comes
			// from the head's storage name.
			sTable = "PP_Plan" + pPlanConfig.getSCode() + "Head";
			sSQL = "";
			// Modified heads are updated and created heads inserted; any other status, untouched
			// included, throws 25102. The head's status is not reset after the write, unlike the
			// detail rows.
			if (pPlanHead.getNEditStatus() == EPlanEditStatus.PES_MODIFIED) {
				// 修改
				sSQL = mapHead.GetUpdateSql(sTable, pPlanHead);

			} else if (pPlanHead.getNEditStatus() == EPlanEditStatus.PES_CREATED) {// 新增
				// 增加
				sSQL = mapHead.GetInsertSql(sTable, pPlanHead);

			} else {// 无效状态

				throw new BKError(
						25102, "MPlanData.SaveHead", GError.ErrPack("Invalid edit status [%d].", pPlanHead.getNEditStatus()));
			}
			// 保存
			GData.DBExecSql(context, sSQL);

		} catch (Throwable t) {
			throw t;
		}
	}

	///* 存储计划明细 */
	public static void SaveDetail(MBillContext context, TPlanConfig pPlanConfig, TPlanHead pPlanHead,
			TPlanDetail[] aPlanDetails, int nDetailCount) throws Throwable {
		try {
			TPlanDetail pPlanDetail;
			int nDetailIndex;
			CPlanDetailORM mapDetail;
			String sTable, sSQL;

			// The count is capped at the array length, e.g. 3 rows with nDetailCount 5 writes 3; a
			// count of 0 or below writes nothing.
			if (aPlanDetails.length < nDetailCount) {
				nDetailCount = aPlanDetails.length;
			}

			mapDetail = new CPlanDetailORM();
			sTable = pPlanHead.getSStorage();
			for (nDetailIndex = 0; nDetailIndex < nDetailCount; nDetailIndex++) {
				// 当前行
				pPlanDetail = aPlanDetails[nDetailIndex];

				// 生成sql
				sSQL = "";
				// Status is set to untouched before the SQL is built and run, so a row whose write
				// throws is already marked untouched.
				if (pPlanDetail.getNEditStatus() == EPlanEditStatus.PES_MODIFIED) {
					// 修改
					pPlanDetail.setNEditStatus(EPlanEditStatus.PES_UNTOUCHED);
					sSQL = mapDetail.GetUpdateSql(sTable, pPlanDetail);

				} else if (pPlanDetail.getNEditStatus() == EPlanEditStatus.PES_CREATED) {// 新增
					pPlanDetail.setNEditStatus(EPlanEditStatus.PES_UNTOUCHED);
					// 增加
					sSQL = mapDetail.GetInsertSql(context, sTable, pPlanDetail);
				} else {// 无效状态

					// Unlike the store routine's loop, untouched rows are not skipped here: any
					// status other than modified or created, untouched included, aborts with
					// 25102, leaving the rows before it already written.
					throw new BKError(
							25102, "MPlanData.SaveDetail", GError.ErrPack("Invalid edit status [%d].", pPlanDetail.getNEditStatus()));
				}
				// 保存
				GData.DBExecSql(context, sSQL);
			}

		} catch (Throwable t) {
			throw t;
		}
	}

}
