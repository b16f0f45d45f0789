/*
 * Maps plan head, plan configuration and plan detail records between database rows and the
 * TPlanHead, TPlanConfig and TPlanDetail objects. Reading copies one BKRowSet row into an object
 * column by column through its setters. Writing works the other way. The insert and update
 * builders first pass the object's quoted string fields through GUtil.UtlFixSqlValue and write the
 * results back into the object. They then fill a fixed SQL template with the table name and the
 * field values by way of GUtil.UtlSPrintf and return the text. The class keeps no state of its own
 * beyond constant templates; all changes land on the objects passed in.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GData;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.ELoadTactics;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EPlanEditStatus;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanConfig;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanHead;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class mdlAutoCode {
	// 生成加载和回写SQL语句
	public static final String SQL_SELECT_PP_PLANHEAD = "Select BillID,CorpID,BillType,SubType,SourceType,SourceID,InnerCode,OuterCode,BillDeptID,BillUserID,BillPeriod,BillTime,CreateByID,CreateTime,UpdateByID,UpdateTime,AuditByID,AuditTime,Status,StatusOpt,EditStatus,Notes,ForeignNotes,Storage,TimeSliceBegin,TimeSliceEnd,DateValidity,DateExpiry From PP_PlanHead";
	/**
	 * The column names here match, one for one, the forty-one names AutoCodeReadRstToTPlanConfig
	 * reads, so a row set loaded with this query has every column that method asks for. The head
	 * query above plays the same part for AutoCodeReadRstToTPlanHead.
	 */
	public static final String SQL_SELECT_PP_PLANCONFIG = "Select ID,CorpID,Code,Name,ForeignName,CreateByID,CreateTime,UpdateByID,UpdateTime,Status,NodeType,Notes,ForeignNotes,MainDriver,StorageType,IsVirtual,LoadTactics,DemandMethod,SupplyMethod,SmoothMethod,PreProcess1,PreProcess2,PreProcess3,PostProcess1,PostProcess2,PostProcess3,AddinDemand,AddinSupply,AddinSmooth,AddinSerialCode,AddinLeadTime,AddinCheckItem,AddinCalcItem,AddinCalcDemand,AddinCalcTable,AddinCalcDetail,AddinItemExplode,AddinPlanStore,AddinPushdown,TimeSect,PlanPeriod From PP_PlanConfig";
	// 生成保存完整SQL语句
	public static final String SQL_DYN_INSERT_PP_PLANHEAD = "Insert Into %s (BillID,CorpID,BillType,SubType,SourceType,SourceID,InnerCode,OuterCode,BillDeptID,BillUserID,BillPeriod,BillTime,CreateByID,CreateTime,UpdateByID,UpdateTime,AuditByID,AuditTime,Status,StatusOpt,EditStatus,Notes,ForeignNotes,Storage,TimeSliceBegin,TimeSliceEnd,DateValidity,DateExpiry) Values (%d,%d,%d,%d,%d,%d,'%s','%s',%d,%d,%d,'%s',%d,'%s',%d,'%s',%d,'%s',%d,'%s',%d,'%s','%s','%s',%d,%d,%d,%d)";
	/**
	 * The first %s takes the table name, and the remaining placeholders pair in order with the
	 * forty columns listed. BatchNo is the only value inside single quotes. Moving or adding a
	 * column means changing the column list, its placeholder and its argument in
	 * AutoCodeGetDynInsertSqlFromTPlanDetail together.
	 */
	public static final String SQL_DYN_INSERT_PP_PLANDETAIL = "Insert Into %s (BillDtlID,BillID,SourceType,SourceID,RowNo,Status,EditStatus,ItemID,ItemAttrID,BatchNo,AuxID1,AuxID2,AuxID3,AuxID4,ItemLevel,TimeSliceIndex,DemandDateBegin,DemandDateEnd,InitialStock,RequirementORD,RequirementMPS,RequirementMRP,RequirementFRC,RequirementAll,Requirement,ArrivalOfGoods,ArrivalOfGoodsOld,NetRequirement,PlannedInFix,PlannedInDyn,PlannedIn,PlannedInNew,PlannedOut,PlannedOutNew,TimeInAdvance,EstimatedStock,ExecuteDate,ExecuteAmount,ExecuteAdvise,RealizeAmount) Values (%d,%d,%d,%d,%d,%d,%d,%d,%d,'%s',%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d)";
	/**
	 * Uses the same twenty-eight columns, in the same order and with the same quoting, as the head
	 * insert template, so both builders pass an identical argument list after the table name.
	 */
	public static final String SQL_DYN_UPDATE_PP_PLANHEAD = "Update %s Set BillID = %d,CorpID = %d,BillType = %d,SubType = %d,SourceType = %d,SourceID = %d,InnerCode = '%s',OuterCode = '%s',BillDeptID = %d,BillUserID = %d,BillPeriod = %d,BillTime = '%s',CreateByID = %d,CreateTime = '%s',UpdateByID = %d,UpdateTime = '%s',AuditByID = %d,AuditTime = '%s',Status = %d,StatusOpt = '%s',EditStatus = %d,Notes = '%s',ForeignNotes = '%s',Storage = '%s',TimeSliceBegin = %d,TimeSliceEnd = %d,DateValidity = %d,DateExpiry = %d";
	/**
	 * Lists the same forty columns as the detail insert template, but its builder fills the first
	 * value from the object's BillDtlID rather than from a freshly drawn ID.
	 */
	public static final String SQL_DYN_UPDATE_PP_PLANDETAIL = "Update %s Set BillDtlID = %d,BillID = %d,SourceType = %d,SourceID = %d,RowNo = %d,Status = %d,EditStatus = %d,ItemID = %d,ItemAttrID = %d,BatchNo = '%s',AuxID1 = %d,AuxID2 = %d,AuxID3 = %d,AuxID4 = %d,ItemLevel = %d,TimeSliceIndex = %d,DemandDateBegin = %d,DemandDateEnd = %d,InitialStock = %d,RequirementORD = %d,RequirementMPS = %d,RequirementMRP = %d,RequirementFRC = %d,RequirementAll = %d,Requirement = %d,ArrivalOfGoods = %d,ArrivalOfGoodsOld = %d,NetRequirement = %d,PlannedInFix = %d,PlannedInDyn = %d,PlannedIn = %d,PlannedInNew = %d,PlannedOut = %d,PlannedOutNew = %d,TimeInAdvance = %d,EstimatedStock = %d,ExecuteDate = %d,ExecuteAmount = %d,ExecuteAdvise = %d,RealizeAmount = %d";
	// TPlanHead
	public static void AutoCodeFixSqlValueTPlanHead(TPlanHead pData) {
		// The ten strings fixed here are exactly the ten values placed inside single quotes in the
		// head templates; the integer fields go in through %d and are not touched. Each result
		// goes back through its setter, so after any build call the caller's object holds the
		// adjusted strings, not the originals.
		pData.setSInnerCode(GUtil.UtlFixSqlValue(pData.getSInnerCode()));
		pData.setSOuterCode(GUtil.UtlFixSqlValue(pData.getSOuterCode()));
		pData.setSBillTime(GUtil.UtlFixSqlValue(pData.getSBillTime()));
		pData.setSCreateTime(GUtil.UtlFixSqlValue(pData.getSCreateTime()));
		pData.setSUpdateTime(GUtil.UtlFixSqlValue(pData.getSUpdateTime()));
		pData.setSAuditTime(GUtil.UtlFixSqlValue(pData.getSAuditTime()));
		pData.setSStatusOpt(GUtil.UtlFixSqlValue(pData.getSStatusOpt()));
		pData.setSNotes(GUtil.UtlFixSqlValue(pData.getSNotes()));
		pData.setSForeignNotes(GUtil.UtlFixSqlValue(pData.getSForeignNotes()));
		pData.setSStorage(GUtil.UtlFixSqlValue(pData.getSStorage()));
	}

	/**
	 * Copies the current row into pData by column name, so the row set must carry every column of
	 * SQL_SELECT_PP_PLANHEAD. No navigation call is made here, so the caller positions the row set
	 * first. If a later read throws, the Throwable passes straight out and pData is left partly
	 * filled with the columns already set.
	 */
	public static void AutoCodeReadRstToTPlanHead(BKRowSet rstData, TPlanHead pData) throws Throwable {
		pData.setNBillID(rstData.bkGetInt("BillID"));
		pData.setNCorpID(rstData.bkGetInt("CorpID"));
		pData.setNBillType(rstData.bkGetInt("BillType"));
		pData.setNSubType(rstData.bkGetInt("SubType"));
		pData.setNSourceType(rstData.bkGetInt("SourceType"));
		pData.setNSourceID(rstData.bkGetInt("SourceID"));
		pData.setSInnerCode(rstData.bkGetString("InnerCode"));
		pData.setSOuterCode(rstData.bkGetString("OuterCode"));
		pData.setNBillDeptID(rstData.bkGetInt("BillDeptID"));
		pData.setNBillUserID(rstData.bkGetInt("BillUserID"));
		pData.setNBillPeriod(rstData.bkGetInt("BillPeriod"));
		pData.setSBillTime(rstData.bkGetString("BillTime"));
		pData.setNCreateByID(rstData.bkGetInt("CreateByID"));
		pData.setSCreateTime(rstData.bkGetString("CreateTime"));
		pData.setNUpdateByID(rstData.bkGetInt("UpdateByID"));
		pData.setSUpdateTime(rstData.bkGetString("UpdateTime"));
		pData.setNAuditByID(rstData.bkGetInt("AuditByID"));
		pData.setSAuditTime(rstData.bkGetString("AuditTime"));
		pData.setNStatus(rstData.bkGetInt("Status"));
		pData.setSStatusOpt(rstData.bkGetString("StatusOpt"));
		// EditStatus is read as an integer code and turned into the enum by
		// EPlanEditStatus.valueOf(int). What happens for a code the enum does not know is decided
		// there, not here.
		pData.setNEditStatus(EPlanEditStatus.valueOf(rstData.bkGetInt("EditStatus")));
		pData.setSNotes(rstData.bkGetString("Notes"));
		pData.setSForeignNotes(rstData.bkGetString("ForeignNotes"));
		pData.setSStorage(rstData.bkGetString("Storage"));
		pData.setNTimeSliceBegin(rstData.bkGetInt("TimeSliceBegin"));
		pData.setNTimeSliceEnd(rstData.bkGetInt("TimeSliceEnd"));
		pData.setNDateValidity(rstData.bkGetInt("DateValidity"));
		pData.setNDateExpiry(rstData.bkGetInt("DateExpiry"));
	}

	// TPlanConfig
	public static void AutoCodeReadRstToTPlanConfig(BKRowSet rstData, TPlanConfig pData) throws Throwable {
		// Follows the same pattern as the head reader. The row set must expose all forty-one
		// columns of SQL_SELECT_PP_PLANCONFIG, and a failing read leaves pData partly filled.
		pData.setNID(rstData.bkGetInt("ID"));
		pData.setNCorpID(rstData.bkGetInt("CorpID"));
		pData.setSCode(rstData.bkGetString("Code"));
		pData.setSName(rstData.bkGetString("Name"));
		pData.setSForeignName(rstData.bkGetString("ForeignName"));
		pData.setNCreateByID(rstData.bkGetInt("CreateByID"));
		pData.setSCreateTime(rstData.bkGetString("CreateTime"));
		pData.setNUpdateByID(rstData.bkGetInt("UpdateByID"));
		pData.setSUpdateTime(rstData.bkGetString("UpdateTime"));
		pData.setNStatus(rstData.bkGetInt("Status"));
		pData.setNNodeType(rstData.bkGetInt("NodeType"));
		pData.setSNotes(rstData.bkGetString("Notes"));
		pData.setSForeignNotes(rstData.bkGetString("ForeignNotes"));
		pData.setSMainDriver(rstData.bkGetString("MainDriver"));
		pData.setNStorageType(rstData.bkGetInt("StorageType"));
		pData.setNIsVirtual(rstData.bkGetInt("IsVirtual"));
		// LoadTactics is stored as an integer code and converted through
		// ELoadTactics.valueOf(int), the same way EditStatus is handled for the head.
		pData.setNLoadTactics(ELoadTactics.valueOf(rstData.bkGetInt("LoadTactics")));
		pData.setNDemandMethod(rstData.bkGetInt("DemandMethod"));
		pData.setNSupplyMethod(rstData.bkGetInt("SupplyMethod"));
		pData.setNSmoothMethod(rstData.bkGetInt("SmoothMethod"));
		pData.setSPreProcess1(rstData.bkGetString("PreProcess1"));
		pData.setSPreProcess2(rstData.bkGetString("PreProcess2"));
		pData.setSPreProcess3(rstData.bkGetString("PreProcess3"));
		pData.setSPostProcess1(rstData.bkGetString("PostProcess1"));
		pData.setSPostProcess2(rstData.bkGetString("PostProcess2"));
		pData.setSPostProcess3(rstData.bkGetString("PostProcess3"));
		pData.setSAddinDemand(rstData.bkGetString("AddinDemand"));
		pData.setSAddinSupply(rstData.bkGetString("AddinSupply"));
		pData.setSAddinSmooth(rstData.bkGetString("AddinSmooth"));
		pData.setSAddinSerialCode(rstData.bkGetString("AddinSerialCode"));
		pData.setSAddinLeadTime(rstData.bkGetString("AddinLeadTime"));
		pData.setSAddinCheckItem(rstData.bkGetString("AddinCheckItem"));
		pData.setSAddinCalcItem(rstData.bkGetString("AddinCalcItem"));
		pData.setSAddinCalcDemand(rstData.bkGetString("AddinCalcDemand"));
		pData.setSAddinCalcTable(rstData.bkGetString("AddinCalcTable"));
		pData.setSAddinCalcDetail(rstData.bkGetString("AddinCalcDetail"));
		pData.setSAddinItemExplode(rstData.bkGetString("AddinItemExplode"));
		pData.setSAddinPlanStore(rstData.bkGetString("AddinPlanStore"));
		pData.setSAddinPushdown(rstData.bkGetString("AddinPushdown"));
		pData.setNTimeSect(rstData.bkGetInt("TimeSect"));
		pData.setNPlanPeriod(rstData.bkGetInt("PlanPeriod"));
	}

	// TPlanDetail
	public static void AutoCodeFixSqlValueTPlanDetail(TPlanDetail pData) {
		// BatchNo is the only quoted value in both detail templates, so it is the only detail
		// field passed through UtlFixSqlValue. A new string column would need a line here as well
		// as quotes in the templates.
		pData.setSBatchNo(GUtil.UtlFixSqlValue(pData.getSBatchNo()));
	}

	// TPlanHead
	public static String AutoCodeGetDynInsertSqlFromTPlanHead(String sTable, TPlanHead pFields) {
		// Fixing runs before formatting so that the quoted values placed in the text are the
		// adjusted ones. It also rewrites pFields in place, so the caller sees the changed strings
		// afterwards.
		AutoCodeFixSqlValueTPlanHead(pFields);
		// sTable fills the first %s, and the twenty-eight getters then follow the column order of
		// the template. For example, sTable "PP_PlanHead" gives text beginning "Insert Into
		// PP_PlanHead (BillID,...". One argument out of place shifts every later value into the
		// wrong column.
		return GUtil.UtlSPrintf(SQL_DYN_INSERT_PP_PLANHEAD, sTable, pFields.getNBillID(), pFields.getNCorpID(),
				pFields.getNBillType(), pFields.getNSubType(), pFields.getNSourceType(), pFields.getNSourceID(),
				pFields.getSInnerCode(), pFields.getSOuterCode(), pFields.getNBillDeptID(), pFields.getNBillUserID(),
				pFields.getNBillPeriod(), pFields.getSBillTime(), pFields.getNCreateByID(), pFields.getSCreateTime(),
				pFields.getNUpdateByID(), pFields.getSUpdateTime(), pFields.getNAuditByID(), pFields.getSAuditTime(),
				pFields.getNStatus(), pFields.getSStatusOpt(), pFields.getNEditStatus(), pFields.getSNotes(),
				pFields.getSForeignNotes(), pFields.getSStorage(), pFields.getNTimeSliceBegin(),
				pFields.getNTimeSliceEnd(), pFields.getNDateValidity(), pFields.getNDateExpiry());
	}

	/**
	 * Takes the same arguments in the same order as the insert builder, because both templates
	 * list the columns identically. A change to one argument list must be mirrored in the other
	 * and in both templates.
	 */
	public static String AutoCodeGetDynUpdateSqlFromTPlanHead(String sTable, TPlanHead pFields) {
		AutoCodeFixSqlValueTPlanHead(pFields);
		return GUtil.UtlSPrintf(SQL_DYN_UPDATE_PP_PLANHEAD, sTable, pFields.getNBillID(), pFields.getNCorpID(),
				pFields.getNBillType(), pFields.getNSubType(), pFields.getNSourceType(), pFields.getNSourceID(),
				pFields.getSInnerCode(), pFields.getSOuterCode(), pFields.getNBillDeptID(), pFields.getNBillUserID(),
				pFields.getNBillPeriod(), pFields.getSBillTime(), pFields.getNCreateByID(), pFields.getSCreateTime(),
				pFields.getNUpdateByID(), pFields.getSUpdateTime(), pFields.getNAuditByID(), pFields.getSAuditTime(),
				pFields.getNStatus(), pFields.getSStatusOpt(), pFields.getNEditStatus(), pFields.getSNotes(),
				pFields.getSForeignNotes(), pFields.getSStorage(), pFields.getNTimeSliceBegin(),
				pFields.getNTimeSliceEnd(), pFields.getNDateValidity(), pFields.getNDateExpiry());
	}

	// TPlanDetail
	public static String AutoCodeGetDynInsertSqlFromTPlanDetail(MBillContext context, String sTable, TPlanDetail pFields)
			throws Throwable {
		// This builder needs the bill context and declares Throwable only because of the
		// GData.DBAutoID call below; the string fixing itself takes no context.
		AutoCodeFixSqlValueTPlanDetail(pFields);
		// The BillDtlID value comes from GData.DBAutoID(context, "PP_PLAN"), not from
		// pFields.getNBillDtlID(). The object's own BillDtlID is neither read nor updated, so
		// after the call it does not hold the value written into the text. Every other value
		// follows the column order, with BatchNo as the tenth and only quoted one.
		return GUtil.UtlSPrintf(SQL_DYN_INSERT_PP_PLANDETAIL, sTable,
				GData.DBAutoID(context, "PP_PLAN"), pFields.getNBillID(), pFields.getNSourceType(),
				pFields.getNSourceID(), pFields.getNRowNo(), pFields.getNStatus(), pFields.getNEditStatus(),
				pFields.getNItemID(), pFields.getNItemAttrID(), pFields.getSBatchNo(), pFields.getNAuxID1(),
				pFields.getNAuxID2(), pFields.getNAuxID3(), pFields.getNAuxID4(), pFields.getNItemLevel(),
				pFields.getNTimeSliceIndex(), pFields.getNDemandDateBegin(), pFields.getNDemandDateEnd(),
				pFields.getCInitialStock(), pFields.getCRequirementORD(), pFields.getCRequirementMPS(),
				pFields.getCRequirementMRP(), pFields.getCRequirementFRC(), pFields.getCRequirementAll(),
				pFields.getCRequirement(), pFields.getCArrivalOfGoods(), pFields.getCArrivalOfGoodsOld(),
				pFields.getCNetRequirement(), pFields.getCPlannedInFix(), pFields.getCPlannedInDyn(),
				pFields.getCPlannedIn(), pFields.getCPlannedInNew(), pFields.getCPlannedOut(),
				pFields.getCPlannedOutNew(), pFields.getCTimeInAdvance(), pFields.getCEstimatedStock(),
				pFields.getNExecuteDate(), pFields.getCExecuteAmount(), pFields.getNExecuteAdvise(),
				pFields.getCRealizeAmount());
	}

	/**
	 * Unlike the detail insert, this builder takes no context and declares no checked exception,
	 * since every value, BillDtlID included, is read from pFields.
	 */
	public static String AutoCodeGetDynUpdateSqlFromTPlanDetail(String sTable, TPlanDetail pFields) {
		AutoCodeFixSqlValueTPlanDetail(pFields);
		// The forty values after the table name run in column order and start with the object's
		// BillDtlID and BillID. BatchNo is again the tenth value and the only quoted one.
		return GUtil.UtlSPrintf(SQL_DYN_UPDATE_PP_PLANDETAIL, sTable, pFields.getNBillDtlID(), pFields.getNBillID(),
				pFields.getNSourceType(), pFields.getNSourceID(), pFields.getNRowNo(), pFields.getNStatus(),
				pFields.getNEditStatus(), pFields.getNItemID(), pFields.getNItemAttrID(), pFields.getSBatchNo(),
				pFields.getNAuxID1(), pFields.getNAuxID2(), pFields.getNAuxID3(), pFields.getNAuxID4(),
				pFields.getNItemLevel(), pFields.getNTimeSliceIndex(), pFields.getNDemandDateBegin(),
				pFields.getNDemandDateEnd(), pFields.getCInitialStock(), pFields.getCRequirementORD(),
				pFields.getCRequirementMPS(), pFields.getCRequirementMRP(), pFields.getCRequirementFRC(),
				pFields.getCRequirementAll(), pFields.getCRequirement(), pFields.getCArrivalOfGoods(),
				pFields.getCArrivalOfGoodsOld(), pFields.getCNetRequirement(), pFields.getCPlannedInFix(),
				pFields.getCPlannedInDyn(), pFields.getCPlannedIn(), pFields.getCPlannedInNew(),
				pFields.getCPlannedOut(), pFields.getCPlannedOutNew(), pFields.getCTimeInAdvance(),
				pFields.getCEstimatedStock(), pFields.getNExecuteDate(), pFields.getCExecuteAmount(),
				pFields.getNExecuteAdvise(), pFields.getCRealizeAmount());
	}
}
