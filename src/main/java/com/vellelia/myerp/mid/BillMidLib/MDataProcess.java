/*
 * Runs configured data-process rules against a bill document and writes the changed rows back to
 * their source tables. It logs every change in SCM_DataProcessHistory so that the change can later
 * be reversed. It also computes BOM levels so a cost-calculation process can run level by level.
 * operation picks the action. DataProcess walks groups, then filtered rows, then the first
 * matching condition of each row; it runs that condition's triggers and finally stores changed
 * rows together with one history row each. CancelDataProcess and CancelLatestDataProcess replay
 * history rows to restore old values or delete inserted rows. GetDataProcessIDbyFilter looks up
 * history IDs for given source detail IDs. Nearly every step works on the view rowset at index
 * GetTableCount() and repeatedly changes and restores its filter and bookmark.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaDataProcess;
import com.vellelia.myerp.billmeta.BillMetaDataProcessCondition;
import com.vellelia.myerp.billmeta.BillMetaDataProcessConditions;
import com.vellelia.myerp.billmeta.BillMetaDataProcessDtl;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.IMidSubOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Stateless sub-operation: all working state lives in the BillDocument, the context and
 * RefParameter holders passed between the static methods.
 */
public class MDataProcess implements IMidSubOperation {

	private static final long serialVersionUID = 1L;

	/**
	 * Column aliases given to the V_ItemBom query in pPlanCost_Level; the BOM filters in
	 * pPlanCost_Level_Calc and pHasBom depend on them.
	 */
	private static final String STR_FLD_PWULIAO = "PWuliao";

	private static final String STR_FLD_CWULIAO = "CWuliao";

	private static final String STR_FLD_DIDIAN = "Didian";

	/**
	 * Number of changed-field slots per history row; each slot is the column triple MgtFldKeyN,
	 * OldValueN, NewValueN with N from 0 to 7.
	 */
	protected static final Integer LNG_CHANGE_FLD_COUNT = 8;

	protected static final String STR_FLD_ID = "ID";

	protected static final String STR_FLD_OPERATORID = "OperatorID";

	protected static final String STR_FLD_OPERATORTIME = "OperatorTime";

	protected static final String STR_FLD_SRCBILLDTLID = "SrcBillDtlID";

	protected static final String STR_FLD_SRCBILLID = "SrcBillID";

	protected static final String STR_FLD_SOURCEBILLKEY = "SourceBillKey";

	protected static final String STR_FLD_TABLEINDEX = "TableIndex";

	protected static final String STR_FLD_MGTTABLEKEY = "MgtTableKey";

	protected static final String STR_FLD_BILLMGTKEY = "BillMgtKey";

	protected static final String STR_FLD_DATAPROCESSKEY = "DataProcessKey";

	protected static final String STR_FLD_DATAPROCESSDTLKEY = "DataProcessDtlKey";

	protected static final String STR_FLD_DATAPROCESSID = "DataProcessID";

	/**
	 * Prefixes for the numbered slot columns; the slot index is appended, so slot 2 reads
	 * MgtFldKey2, OldValue2 and NewValue2.
	 */
	protected static final String STR_FLD_MGTFLDKEY = "MgtFldKey";

	protected static final String STR_FLD_BILLFLDKEY = "BillFldKey";

	protected static final String STR_FLD_OLDVALUE = "OldValue";

	protected static final String STR_FLD_NEWVALUE = "NewValue";

	protected static final String STR_FLD_SOURCESIGN = "SourceSign";

	/**
	 * 0 when the source row was updated and 1 when it was inserted; cancellation restores old
	 * values for 0 and deletes the row for 1.
	 */
	protected static final String STR_FLD_ACTIONSIGN = "ActionSign";

	/**
	 * Shared by every history row written during one pDataProcess run, so CancelLatestDataProcess
	 * can undo a whole run at once.
	 */
	protected static final String STR_FLD_WHOLEPROCESSID = "WholeProcessID";

	/**
	 * Material column of the view rowset; also copied into the history row when the view has it.
	 */
	protected static final String STR_FLD_MATERIALID = "wuliao";

	@Override
	public void operation(MBillContext context, BillDocument oSrcData, int billTgtDataIndex, String sOptKey) throws Throwable {
		// The option string carries both the action key and its parameter text; for DataProcess
		// the parameter is the data-process key.
		Opt opt = new Opt(sOptKey);// Para为数据处理的key
		String sPara = opt.getParas();
		String optKey = opt.getOptKey();
		if (optKey.equalsIgnoreCase("DataProcess")) {
			MDataProcess.pDataProcess(context, oSrcData, sPara);
		} else if (optKey.equalsIgnoreCase("CostCalc")) {
			MDataProcess.pPlanCost(context, oSrcData);
		} else if (optKey.equalsIgnoreCase("CancelDataProcess")) {
			pCancelDataProcess(context, oSrcData, sPara);
		} else if (optKey.equalsIgnoreCase("CancelLatestDataProcess")) {
			pCancelLatestDataProcess(context, oSrcData, sPara);
		} else if (optKey.equalsIgnoreCase("GetDataProcessIDbyFilter")) {
			pGetDataProcessIDbyFilter(context, oSrcData, sPara);
		} else {
			// An unrecognised action key fails instead of being ignored.
			throw new Exception("The call is out! Please check the call to MDataProcess.");
		}
	}

	// ----------------------------------------------------------------
	// 数据处理
	// ----------------------------------------------------------------
	/**
	 * @param context
	 * @param oData
	 * @param sDataProcessKey
	 */
	private static void pDataProcess(MBillContext context, BillDocument oData, String sDataProcessKey) throws Throwable {
		// 获取数据处理信息
		BillMetaDataProcess oDP = oData.getMetaTable().getParentMetaData().getDataProcessCollection().Item(sDataProcessKey);
		// The data-process configuration is looked up by key in the parent metadata of the
		// document's table.
		if (oDP == null) {
			throw new BKError("没有找到" + sDataProcessKey + "对应的算法配置，请检查BillMeta中配置!");
		}

		// 检查单据
		if (!oData.getMetaTable().Key.equalsIgnoreCase(oDP.MgtTableKey)) {
			// A process may only run on the management table it was configured for.
			throw new BKError(12345, "", "数据处理" + oDP.Key + "的源数据不对");
		}

		// 获取同一个BillMetaData中最大的更新幅度
		RefParameter<Integer> refmWholeProcessID = new RefParameter<Integer>();
		// 0 means no run ID yet; pSaveHistory_AppendData requests a real ID when it stores the
		// first history row and writes it back through this holder.
		refmWholeProcessID.setValue(0);

		// Detail steps run in collection order and share the same run ID.
		for (BillMetaDataProcessDtl oDPD : oDP.values()) {
			pDataProcess_Dtl(context, oData, oDP, oDPD, refmWholeProcessID);
		}
	}

	/**
	 * @param context
	 * @param oData
	 * @param oDP
	 * @param oDPD
	 * @param RefmWholeProcessID
	 */
	private static void pDataProcess_Dtl(MBillContext context, BillDocument oData, BillMetaDataProcess oDP,
			BillMetaDataProcessDtl oDPD, RefParameter<Integer> RefmWholeProcessID) throws Throwable {
		
		// The rowset after the last base table is the combined view; each of its rows points back
		// to a base-table row.
		BKRowSet rstV = oData.getRst(oData.getMetaTable().GetTableCount());
		if (rstV.bkSize() == 0) {
			return;
		}

		// 分组
		HashSet<String> colGroupFilter = pDataProcess_Dtl_GetGroupCol(context.getDBM(), rstV, (String) MBillCommon.midExpEval(context,
				oDPD.GroupFldKeys, false, ""));

		// RowSet排序
		String sSort = (String) MBillCommon.midExpEval(context, oDPD.Sort, false, "");
		// Sorting happens after the group keys are collected, but HashSet iteration order does not
		// follow this sort.
		rstV.bkSort(sSort);

		// 行处理
		if (colGroupFilter.size() > 0) {
			// One pass per distinct group; each pass narrows the view to rows with the same group
			// field values.
			Iterator<String> iter = colGroupFilter.iterator();
			while (iter.hasNext()) {
				String groupFilter = iter.next();
				pDataProcess_Dtl_Filter(context, oData, oDP, oDPD, groupFilter, RefmWholeProcessID);
			}
		} else {
			// Only reached if the group set is empty; when no group fields are configured, the set
			// already holds one empty filter.
			pDataProcess_Dtl_Filter(context, oData, oDP, oDPD, "", RefmWholeProcessID);
		}

		// Recover structure							
		rstV.setFilter("");
	}

	/**
	 * @param dbm
	 * @param rst
	 * @param sGroupFlds
	 */
	private static HashSet<String> pDataProcess_Dtl_GetGroupCol(DBManager dbm, BKRowSet rst, String sGroupFlds) throws Throwable {
		// 分组
		String[] asGroupFld = StringUtil.splitEx2(sGroupFlds, ",;");
		// Group field names may be separated by the characters "," and ";" given to splitEx2.
		Integer lCount = asGroupFld.length;

		HashSet<String> col = new HashSet<String>();

		if (rst.bkSize() == 0) {
			return col;
		}

		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			String sFilter = "";
			for (Integer index = 0; index < lCount; index++) {
				// For fields Didian and wuliao, a row yields "Didian=<v1> And wuliao=<v2>"; each
				// value text comes from getFldDataPartForBKRowSet.
				sFilter += " And " + asGroupFld[index] + "=" + dbm.getFldDataPartForBKRowSet(rst, asGroupFld[index], false);
			}
			// Removes the leading " And "; with no group fields every row yields "", so the set
			// holds one empty filter.
			if (sFilter.length() > 0)
				sFilter = sFilter.substring(" And ".length());
			if (!col.contains(sFilter)) {
				col.add(sFilter);
			}
			rst.bkNext();
		}

		return col;
	}

	/**
	 * @param context
	 * @param oData
	 * @param oDP
	 * @param oDPD
	 * @param sGroupFilter
	 * @param RefmWholeProcessID
	 */
	private static void pDataProcess_Dtl_Filter(MBillContext context, BillDocument oData, BillMetaDataProcess oDP,
			BillMetaDataProcessDtl oDPD, String sGroupFilter, RefParameter<Integer> RefmWholeProcessID) throws Throwable {
		// The group filter is combined with the step's evaluated DataFilter expression.
		BKRowSet rstV = oData.getRst(oData.getMetaTable().GetTableCount());
		
		String sFilter = sGroupFilter;
		if (oDPD.DataFilter.length() > 0) {
			sFilter = MBillCommon.comBineFilter(sFilter, (String) MBillCommon.midExpEval(context, oDPD.DataFilter, false, ""));
		}
		// Set Filter
		rstV.setFilter(sFilter);
		if (rstV.bkSize() == 0)
			return;

		// Get Bookmark Array
		rstV.bkFirst();
		// Bookmarks are taken before processing because each condition step changes the view's
		// filter and position; the list keeps the row set stable.
		Vector<BKBookmark> bkmks = rstV.getAllBookmark();
		for (BKBookmark bkmk : bkmks) {
			rstV.setBookMark(bkmk);
			pDataProcess_Dtl_Filter_Condition(context, oData, oDP, oDPD, sGroupFilter, RefmWholeProcessID);
		}
	}

	/**
	 * @param context
	 * @param oData
	 * @param oDP
	 * @param oDPD
	 * @param sGroupFilter
	 * @param RefmWholeProcessID
	 */
	private static void pDataProcess_Dtl_Filter_Condition(MBillContext context, BillDocument oData, BillMetaDataProcess oDP,
			BillMetaDataProcessDtl oDPD, String sGroupFilter, RefParameter<Integer> RefmWholeProcessID) throws Throwable {
		//取条件
		DBManager dbm = context.getDBM();
		BillMetaDataProcessConditions oConditions = oDPD.BillMetaDataProcessConditions;
		Boolean bCondition = false;
		BillMetaDataProcessCondition oCondition = null;
		// Conditions are evaluated in order against the current row, and only the first one that
		// is true is used.
		for (Integer lCondition = 0; lCondition < oConditions.Count(); lCondition++) {
			oCondition = oConditions.Item(lCondition);
			if (((Boolean) (MBillCommon.midExpEval(context, oCondition.Condition, false, "")))) {
				bCondition = true;
				break;
			}
		}

		// 满足不了条件
		if (!bCondition)
			return;
		
		BKRowSet rstV = oData.getRst(oData.getMetaTable().GetTableCount());

		// The current row is the master row; triggers and the master history record refer back to
		// it.
		BKBookmark vOldBkmk = rstV.getBookMark();
		Vector<BKBookmark> avBKmk = null;
		// Find
		if (oCondition.Find.length() > 0) {
			// Find selects the related rows the triggers act on, limited to the current group.
			String sFilter = MBillCommon.comBineFilter(sGroupFilter,
					(String) MBillCommon.midExpEval(context, oCondition.Find, false, "数据处理的Filter计算"));
			rstV.setFilter(sFilter);
			if (rstV.bkSize() == 0) {
				//within Filter case,without select BillDtl must execute noFoundTriggers,e.g.create new billdtl
				if(oCondition.noFoundTriggers!=null){
					// With no match, the filter is cleared and the master row restored before
					// noFoundTriggers run, so those triggers see the master row.
					rstV.setFilter(null);
					rstV.setBookMark(vOldBkmk);// to Master

					pDataProcess_Dtl_Filter_Condition_Triggers(context, oData, oCondition.noFoundTriggers);	
					// The Find filter is applied again so that rows the noFoundTriggers created
					// and that now match are picked up below.
					rstV.setFilter(sFilter);
				}
			}

			// Bookmarks of the found rows are saved before the filter is cleared, because the
			// triggers run with the master row current.
			if (rstV.bkSize() > 0) {
				// 获取满足条件的Bookmarks
				avBKmk = rstV.getAllBookmark();

				// Recovery Condition
				rstV.setFilter(null);
				rstV.setBookMark(vOldBkmk);// to Master

				//go through all BillDtl
				for (BKBookmark bkmk : avBKmk) {
					// The condition is checked again before each found row, since earlier triggers
					// may have changed the values it reads; once it is false, the remaining rows
					// are skipped.
					if(!(Boolean) (MBillCommon.midExpEval(context, oCondition.Condition, false, ""))){
						break;
					}
					// Exposes the found row to the trigger formulas while the view itself stays on
					// the master row.
					oData.vFindBkmk = bkmk;
					// 执行Trigger
					pDataProcess_Dtl_Filter_Condition_Triggers(context, oData, oCondition.vTrigger);
				}
			}
		} else {
			// Without Find, the triggers run once, on the master row only.
			rstV.setFilter(null);
			// 执行Trigger
			pDataProcess_Dtl_Filter_Condition_Triggers(context, oData, oCondition.vTrigger);
		}

		rstV.setFilter(null);
		// 保存更新内容
		RefParameter<Integer> reflDataProcessID = new RefParameter<Integer>();
		RefParameter<BKRowSet> rstDataProcessHistory = new RefParameter<BKRowSet>();
		// The master row is stored first with SourceSign 1; the holders for data-process ID and
		// history rowset are shared with the calls below.
		pDataProcess_Dtl_Filter_Condition_Store(context, oData, vOldBkmk, oDP, oDPD,
				reflDataProcessID, rstDataProcessHistory, true, RefmWholeProcessID);

		if (avBKmk != null) {
			for (BKBookmark bkmk : avBKmk) {
				// Found rows are stored with SourceSign 0 under the same data-process ID.
				pDataProcess_Dtl_Filter_Condition_Store(context, oData, bkmk, oDP,
						oDPD, reflDataProcessID, rstDataProcessHistory, false, RefmWholeProcessID);
			}
		}

		// All history rows from this condition call are inserted together; nothing is inserted if
		// no row changed.
		pSaveHistory_Commit(dbm, rstDataProcessHistory.getValue());
		// 恢复
		rstV.setFilter(null);
		rstV.setBookMark(vOldBkmk);
	}

	/**
	 * @param context
	 * @param oData
	 * @param aTrigger
	 */
	private static void pDataProcess_Dtl_Filter_Condition_Triggers(MBillContext context, BillDocument oData,
			TBillFieldTrigger[] aTrigger) throws Throwable {
		Object vTriggerValue;
		// Triggers run in array order, so later triggers see values written by earlier ones.
		Integer lCount = aTrigger.length;

		MBillFormula exp = context.getMidExp();

		for (Integer index = 0; index < lCount; index++) {
			// A trigger with a target field writes its result; one without a target is evaluated
			// only for its side effects.
			if (aTrigger[index].TgtFldKey.length() > 0) {
				vTriggerValue = exp.evaluate(aTrigger[index].Trigger, "数据处理计算Trigger");
				// The result "<>" is not written directly to the target field.
				if (!"<>".equals(vTriggerValue)) {
					oData.SetFieldValueByKey(aTrigger[index].TgtFldKey, vTriggerValue);
				} else {
					// A target key ending in "|" with the result "<>" writes to the key without
					// the "|", but only when the ExFilter variable selects at least one view row.
					if (StringUtil.right(aTrigger[index].TgtFldKey, 1).equals("|")) {
						String sKey = aTrigger[index].TgtFldKey;
						String sFilter = exp.evaluateString("GetVariable(ExFilter)");

						sKey = StringUtil.left(sKey, StringUtil.len(sKey) - 1);
						BKRowSet rstV = oData.getRst(oData.getMetaTable().GetTableCount());
						// The rowset status is backed up and restored so that the temporary
						// ExFilter filter does not disturb the caller's filter and position.
						String sRstStatusBak = rstV.getRowSetStatus();
						rstV.setFilter(sFilter);
						if (rstV.bkSize() > 0) {
							oData.SetFieldValueByKey(sKey, vTriggerValue);
						}
						rstV.setRowSetStatus(sRstStatusBak);
					}
				}
			} else {
				exp.evaluate(aTrigger[index].Trigger, "数据处理计算Trigger");
			}
		}
	}

	/**
	 * @param context
	 * @param oData
	 * @param vrstVBkmk
	 * @param oDP
	 * @param oDPD
	 * @param lDPID
	 * @param rstDPHistory
	 * @param bSourceData
	 * @param RefmWholeProcessID
	 */
	private static void pDataProcess_Dtl_Filter_Condition_Store(MBillContext context, BillDocument oData, BKBookmark vrstVBkmk,
			BillMetaDataProcess oDP, BillMetaDataProcessDtl oDPD, RefParameter<Integer> lDPID, RefParameter<BKRowSet> rstDPHistory,
			Boolean bSourceData, RefParameter<Integer> RefmWholeProcessID) throws Throwable {
		DBManager dbm = context.getDBM();
		
		BKRowSet rstV = oData.getRst(oData.getMetaTable().GetTableCount());
		// Positions the view on the row to store; this is the master row or one of the found rows.
		rstV.setBookMark(vrstVBkmk);

		// Rows left unchanged by the triggers produce neither SQL nor history.
		if (rstV.rowUpdated()) {
			// TblExIdx and BkmkEx in the view row locate the matching row in its base-table
			// rowset.
			int tableIndex = rstV.bkGetInt("TblExIdx");
			BKRowSet rstTable = oData.getRst(tableIndex);
			rstTable.setBookMark(rstV.bkGetBookmark("BkmkEx"));
			String tableName = oData.getMetaTable().PropItems.Item(tableIndex).TableName;
			boolean isInsert = false;
			// The base-table row's status decides between UPDATE and INSERT; any other status
			// throws.
			if (rstTable.rowUpdated()) {
				dbm.genAUpdateSQL(rstTable, tableName).executeUpdate();
			} else if (rstTable.rowInserted()) {
				dbm.genAInsertSQL(rstTable, tableName).executeUpdate();
				isInsert = true;
			} else {
				throw new RuntimeException("不应该出现的状态");
			}
			// The base-table change is accepted first; history is appended while the view row
			// still holds its pending change, so original and current values can be compared.
			rstTable.bkUpdateRow();
			// Save数据处理更新履历
			pSaveHistory_AppendData(context, rstV, oDP, oDPD, lDPID, rstDPHistory, bSourceData, RefmWholeProcessID, isInsert);

			// The view row is accepted only after its change has been recorded in history.
			rstV.bkUpdateRow();
		}
	}

	// --------------------------------------------------------------
	// 保存处理履历的构建与调用
	// --------------------------------------------------------------
	/**
	 * 插入一行到数据处理履历数据表
	 * 
	 * @param rstV
	 * @param oDP
	 * @param oDPD
	 * @param lDPID
	 * @param refRstDPHistory
	 * @param bSourceData
	 * @param RefmWholeProcessID
	 */
	private static void pSaveHistory_AppendData(MBillContext context, BKRowSet rstV, BillMetaDataProcess oDP,
			BillMetaDataProcessDtl oDPD, RefParameter<Integer> lDPID, RefParameter<BKRowSet> refRstDPHistory, Boolean bSourceData,
			RefParameter<Integer> RefmWholeProcessID, boolean isInsert) throws Throwable {
		DBManager dbm = context.getDBM();

		// 打开表并加空行
		BKRowSet rstDPHistory = refRstDPHistory.getValue();
		// The first call creates an empty history rowset with only the table structure ("where
		// 1=2"); later calls reuse it through the holder.
		if (rstDPHistory == null) {
			// 履历信息对象
			// 空表
			String sSQL = InitDataProcessHistory.loadHistorySQL(context) + " where 1=2";
			rstDPHistory = InitDataProcessHistory.Instance.getResultSetFirst(context, sSQL);
		}

		// 检查更新幅度ID
		if (RefmWholeProcessID.getValue() == 0) {
			// The run ID is requested only once per pDataProcess run and then reused.
			RefmWholeProcessID.setValue(SysAutoNumber.requestID(context, "Bill", 1));
		}
		// 检查数据处理ID
		if (rstDPHistory.bkSize() == 0) {
			// A new data-process ID is requested only while the history rowset is still empty, so
			// all rows appended in one condition call share it.
			lDPID.setValue(SysAutoNumber.requestID(context, "Bill", 1));
		}

		// 获取MetaData
		BillMetaData oMetaData = context.getBillMetaData();
		BillMetaLinkedTable oTable = oMetaData.MetaTables.Item(oDP.MgtTableKey).getLinkedTable();
		// View table indices past the base tables map to bill-management entries; with
		// GetTableCount() 2 and TblExIdx 4, the entry is MetaBillMgts.Item(1).
		BillMetaBillMgt oBillMgt = oTable.MetaBillMgts.Item(rstV.bkGetInt("TblExIdx") - oTable.GetTableCount() - 1);

		// 赋值
		// 行信息
		rstDPHistory.bkInsertRow();
		rstDPHistory.bkUpdateInt(STR_FLD_ID, SysAutoNumber.requestID(context, "Bill", 1));
		rstDPHistory.bkUpdateInt(STR_FLD_OPERATORID, context.getEnv().getOperatorID());
		rstDPHistory.bkUpdateObject(STR_FLD_OPERATORTIME, DateUtil.getCurrTime());
		// View columns 1 and 2 are taken as the source detail ID and the source bill ID.
		rstDPHistory.bkUpdateObject(STR_FLD_SRCBILLDTLID, rstV.bkGetObject(1));
		rstDPHistory.bkUpdateObject(STR_FLD_SRCBILLID, rstV.bkGetObject(2));

		// 来源单据KEY
		rstDPHistory.bkUpdateObject(STR_FLD_SOURCEBILLKEY, oBillMgt.SrcBillKey);
		// Table Index
		rstDPHistory.bkUpdateInt(STR_FLD_TABLEINDEX, oBillMgt.PrimeTableIndex);
		// 单据表KEY
		rstDPHistory.bkUpdateObject(STR_FLD_MGTTABLEKEY, oTable.Key);
		// 来源单据表KEY
		rstDPHistory.bkUpdateObject(STR_FLD_BILLMGTKEY, oBillMgt.Key);
		// 数据处理KEY
		rstDPHistory.bkUpdateObject(STR_FLD_DATAPROCESSKEY, oDP.Key);
		// 数据处理明细KEY
		rstDPHistory.bkUpdateObject(STR_FLD_DATAPROCESSDTLKEY, oDPD.Key);
		// 数据处理ID
		rstDPHistory.bkUpdateInt(STR_FLD_DATAPROCESSID, lDPID.getValue());

		// 是否来源数据
		rstDPHistory.bkUpdateInt(STR_FLD_SOURCESIGN, (bSourceData ? 1 : 0));
		// 更新幅度ID
		rstDPHistory.bkUpdateInt(STR_FLD_WHOLEPROCESSID, RefmWholeProcessID.getValue());
		// 行动更新=0，行动插入=1
		rstDPHistory.bkUpdateInt(STR_FLD_ACTIONSIGN, (isInsert ? 1 : 0));

		// The material column is optional in the view.
		if (rstV.existColumn(STR_FLD_MATERIALID)) {
			rstDPHistory.bkUpdateObject(STR_FLD_MATERIALID, rstV.bkGetObject(STR_FLD_MATERIALID));
		}

		// 找出变化的项目
		int lChangeFld = 0;
		// The last two view columns are not compared.
		int lFldCount = rstV.getMetaData().getColumnCount() - 2;
		for (int lFld = 0; lFld < lFldCount; lFld++) {

			// Rowset columns are 1-based, so loop index 0 reads column 1.
			if (CommonUtils.compare(rstV.bkGetOriginalValue(lFld + 1), rstV.bkGetObject(lFld + 1)) != 0) {
				// A ninth changed column throws, because the history row has only eight slots.
				if (lChangeFld == LNG_CHANGE_FLD_COUNT) {
					throw new BKError(12345, "", "数据处理目前只支持8个字段的值变化," + "如果你确实有此需求," + "请和开发组联系.");
				}

				String sFldName = rstV.getColumnName(lFld + 1);
				rstDPHistory.bkUpdateString(STR_FLD_MGTFLDKEY + lChangeFld, sFldName);
				// The old value is stored as the text getFldDataPartForBKRowSet returns with its
				// flag set to true; the new value is stored as plain text.
				String oldValue = dbm.getFldDataPartForBKRowSet(rstV, sFldName, true);
				rstDPHistory.bkUpdateString(STR_FLD_OLDVALUE + lChangeFld, oldValue);
				String newValue = VariantConvertor.toString(rstV.bkGetObject(lFld + 1));
				rstDPHistory.bkUpdateString(STR_FLD_NEWVALUE + lChangeFld, newValue);

				lChangeFld = lChangeFld + 1;
			}
		}
		// A stored row must differ in at least one column; otherwise the whole step fails.
		if (lChangeFld == 0) {
			throw new BKError(12345, "", "没有字段的值发生变化.");
		}
		// 不足8个的补上-
		for (int index = lChangeFld; index < LNG_CHANGE_FLD_COUNT; index++) {
			// Unused slots get "-" in MgtFldKey; cancellation stops at the first "-". For example,
			// 3 changes fill slots 0 to 2 and mark slots 3 to 7.
			rstDPHistory.bkUpdateObject(STR_FLD_MGTFLDKEY + index, "-");
		}

		// Hands the lazily created rowset back so the next call and pSaveHistory_Commit reuse it.
		refRstDPHistory.setValue(rstDPHistory);
	}

	/**
	 * 保存到数据库
	 * 
	 * @param rstDPHistory
	 */
	private static void pSaveHistory_Commit(DBManager dbm, BKRowSet rstDPHistory) throws Throwable {
		// null means no row changed in this condition call.
		if (rstDPHistory == null)
			return;

		// 保存到数据库
		DBCommands sSQLS = new DBCommands(dbm);
		// Generates one INSERT per buffered history row and runs them together.
		dbm.genInsertSQLs(rstDPHistory, "SCM_DataProcessHistory", sSQLS, false, null);
		sSQLS.executeUpdate();
	}

	/**
	 * 数据处理初始化
	 * 
	 * @param context
	 */
	public static void init(IContext context) throws Throwable {
		// Prepares the history table through InitDataProcessHistory.
		InitDataProcessHistory.Instance.runInitDatabase(context);
	}

	// ----------------------------------------------------------------
	// 计算金额
	// ----------------------------------------------------------------
	/**
	 * @param context
	 * @param oData
	 */
	private static void pPlanCost(MBillContext context, BillDocument oData) throws Throwable {
		// The deepest BOM level comes first, so lower-level items are costed before the items
		// built from them.
		Integer lMaxLevel = pPlanCost_Level(context, oData);

		for (Integer lLevel = lMaxLevel; lLevel >= 0; lLevel--) {
			// Sets the variable WuliaoLevelN for the current level; with a maximum level of 2, the
			// CostCalc process runs for levels 2, 1 and 0.
			context.getMidExp().evaluate("AddVariable(WuliaoLevel" + lLevel + ")", "");
			MBillOperation.MidSubOperationWC(context, oData, "DataProcess(CostCalc)", false);
		}
	}

	/**
	 * @param context
	 * @param oData
	 * @return 物料层次标注
	 */
	private static Integer pPlanCost_Level(MBillContext context, BillDocument oData) throws Throwable {
		//取物料
		DBManager dbm = context.getDBM();

		// An empty view yields level 0, so CostCalc still runs once.
		BKRowSet rstV = oData.getRst(oData.getMetaTable().GetTableCount());
		if (rstV.bkSize() == 0)
			return 0;

		HashMap<String, Integer> dicWuliaoDidian = new HashMap<String, Integer>();
		rstV.bkFirst();

		while (!rstV.bkIsAfterLast()) {
			// Each distinct material and location pair starts at level 0.
			String sKey = pGetKey(rstV.bkGetInt(STR_FLD_MATERIALID), rstV.bkGetInt(STR_FLD_DIDIAN));

			if (!dicWuliaoDidian.containsKey(sKey)) {
				dicWuliaoDidian.put(sKey, 0);
			}
			rstV.bkNext();
		}

		// 准备Bom数据
		String sSQL = "select didian as Didian, ItemID PWuliao, ChildID CWuliao from V_ItemBom";
		// The full BOM view is loaded once and then filtered in memory for each parent.
		BKRowSet rstBom = dbm.getResultSet(sSQL);

		// Fills the map with levels and returns the largest one.
		Integer lRet = pPlanCost_Level_Calc(dicWuliaoDidian, rstBom);

		rstV.bkFirst();
		while (!rstV.bkIsAfterLast()) {
			String sKey = pGetKey(rstV.bkGetInt(STR_FLD_MATERIALID), rstV.bkGetInt(STR_FLD_DIDIAN));

			// Writes each row's level into AuxInt1 and saves all view rows in one batch.
			rstV.bkUpdateObject("AuxInt1", dicWuliaoDidian.get(sKey));
			rstV.bkNext();
		}
		rstV.bkUpdateBatch();

		return lRet;
	}

	/**
	 * @param dicWuliaoDidian HashTable
	 * @param rstBom
	 * @return 物料层次标注
	 */
	private static Integer pPlanCost_Level_Calc(HashMap<String, Integer> dicWuliaoDidian, BKRowSet rstBom) throws Throwable {
		// Explicit stack for a depth-first walk; pushes are limited to the array size.
		Integer MAX_STACK_DEPTH = 1024;
		Integer[] aItemStack = new Integer[MAX_STACK_DEPTH];
		Integer[] aDidian = new Integer[MAX_STACK_DEPTH];
		Integer[] aItemLevel = new Integer[MAX_STACK_DEPTH];
		RefParameter<Integer> reflPWuliao = new RefParameter<Integer>();
		RefParameter<Integer> reflPDidian = new RefParameter<Integer>();
		

		// 计算树
		// for each element in the dictionary
		Iterator<String> keySet = dicWuliaoDidian.keySet().iterator();
		// The keys are copied into a list so that child pairs found during the walk are appended
		// and later visited as roots too.
		ArrayList<String> dicWuliaoDidianKey = new ArrayList<String>();
		while (keySet.hasNext()) {
			dicWuliaoDidianKey.add(keySet.next());
		}
		Integer lPWuliao, lPDidian;
		// size() is read on every pass, so keys appended inside the loop are included.
		for (Integer index = 0; index < dicWuliaoDidianKey.size(); index++) {
			String sDicKey = dicWuliaoDidianKey.get(index);
			//从key分析出物料和地点
			pSplitKey(sDicKey, reflPWuliao, reflPDidian);
			lPWuliao = reflPWuliao.getValue();
			lPDidian = reflPDidian.getValue();
			
			//是否为叶子节点
			rstBom.setFilter(STR_FLD_PWULIAO + "=" + lPWuliao + " and " + STR_FLD_DIDIAN + "=" + lPDidian);
			// An item with no BOM rows as parent is a leaf and starts no walk.
			if (rstBom.bkSize() == 0)
				continue;

			// 入栈
			Integer nStackDepth = 0;
			// The root is pushed at level 0; its children get level 1.
			aItemStack[nStackDepth] = lPWuliao;
			aDidian[nStackDepth] = lPDidian;
			aItemLevel[nStackDepth] = 0;
			nStackDepth += 1;

			// 不停地入栈,知道发现叶子(没有BOM结构).
			while (nStackDepth > 0) {
				// Pops the top entry; any null slot is read as 0.
				nStackDepth--;

				// 出栈
				if (aItemStack[nStackDepth] == null)
					aItemStack[nStackDepth] = 0;
				if (aDidian[nStackDepth] == null)
					aDidian[nStackDepth] = 0;
				if (aItemLevel[nStackDepth] == null)
					aItemLevel[nStackDepth] = 0;

				lPWuliao = aItemStack[nStackDepth];
				lPDidian = aDidian[nStackDepth];
				// Children of the popped item sit one level below it; after A→B→C from root A, B
				// gets 1 and C gets 2.
				Integer nItemLevel = aItemLevel[nStackDepth] + 1;

				rstBom.setFilter(STR_FLD_PWULIAO + "=" + lPWuliao + " and " + STR_FLD_DIDIAN + "=" + lPDidian);
				// A popped item without BOM rows ends the walk for this root.
				if (rstBom.bkSize() == 0)
					break;

				// for each subelement in rstBom
				rstBom.bkFirst();
				while (!rstBom.bkIsAfterLast()) {
					// get the sub item
					Integer lCWuliao = rstBom.bkGetInt(STR_FLD_CWULIAO);
					Integer lCDidian = rstBom.bkGetInt(STR_FLD_DIDIAN);
					String sKey = pGetKey(lCWuliao, lCDidian);
					Integer nSubItemLevel;
					// An unseen child is added at level 0 and appended to the root list.
					if (dicWuliaoDidian.containsKey(sKey)) {
						nSubItemLevel = dicWuliaoDidian.get(sKey);
					} else {
						nSubItemLevel = 0;
						dicWuliaoDidian.put(sKey, 0);
						dicWuliaoDidianKey.add(sKey);
					}

					// 源项如果被计算过,且计算的值比上次大,则替换
					// 不是上次的父子关系
					if (nSubItemLevel < nItemLevel) {
						// A level is raised only when the new path is deeper; an item listed as
						// its own child throws.
						if (lCWuliao.equals(lPWuliao) && lCDidian.equals(lPDidian)) {
							throw new BKError(12345, "", pGetKey(lCWuliao, lCDidian) + "的BOM重复");
						}

						// Levels only grow, so each item keeps the longest path found from any
						// root.
						dicWuliaoDidian.put(pGetKey(lCWuliao, lCDidian), nItemLevel);
						// pHasBom restores the BOM rowset status so that this loop over the
						// parent's children continues where it was.
						if (pHasBom(rstBom, lCWuliao, lCDidian)) {
							// The push reuses the slot just popped and the slots above it.
							aItemStack[nStackDepth] = lCWuliao;
							aDidian[nStackDepth] = lCDidian;
							aItemLevel[nStackDepth] = nItemLevel;
							nStackDepth += 1;

							// 上限检查
							if (nStackDepth > MAX_STACK_DEPTH) {
								throw new BKError(12345, "CBomInfo.CalcLevel", pGetKey(lCWuliao, lCDidian) + "堆栈溢出");
							}
						}
					}

					rstBom.bkNext();
				}
			}
		}

		// 取最大层次
		// for each element
		Integer nMaxLevel = 0;
		// The largest level over all known pairs, including components added during the walk.
		keySet = dicWuliaoDidian.keySet().iterator();
		while (keySet.hasNext()) {
			Integer dicValue = dicWuliaoDidian.get(keySet.next());
			if (dicValue > nMaxLevel)
				nMaxLevel = dicValue;
		}
		return nMaxLevel;
	}

	private static String pGetKey(Integer lWuliao, Integer lDidian) {
		// Material 15 at location 3 gives "15_3"; pSplitKey reverses this.
		return lWuliao + "_" + lDidian;
	}

	private static void pSplitKey(String sKey, RefParameter<Integer> reflWuliao, RefParameter<Integer> reflDidian) {
		// Expects exactly one "_" separating two integers; parseInt throws on anything else.
		String[] astr = StringUtil.split(sKey, "_");

		reflWuliao.setValue(Integer.parseInt(astr[0]));
		reflDidian.setValue(Integer.parseInt(astr[1]));
	}

	private static Boolean pHasBom(BKRowSet rstBom, Integer lWuliao, Integer lDidian) throws Throwable {
		// Saves the filter and position, tests whether the item has children, then restores them.
		String sRstStatus = rstBom.getRowSetStatus();

		rstBom.setFilter(STR_FLD_PWULIAO + "=" + lWuliao + " and " + STR_FLD_DIDIAN + "=" + lDidian);
		Boolean bRet = rstBom.bkSize() > 0;
		rstBom.setRowSetStatus(sRstStatus);

		return bRet;
	}

	// ----------------------------------------------------------------
	// 清除数据处理的历史
	// ----------------------------------------------------------------

	/**
	 * @param context
	 * @param oData
	 * @param sPara
	 */
	private static void pCancelLatestDataProcess(MBillContext context, BillDocument oData, String sPara) throws Throwable {
		// The optional first parameter limits the search to one management table key.
		String[] asPara = StringUtil.split(sPara, ",");
		String sCostMgtKey = "";
		if (asPara.length > 0)
			sCostMgtKey = asPara[0];

		// Single quotes are doubled so the key stays inside its SQL string literal.
		String sCostMgtKeyWhere = (sCostMgtKey.length() > 0) ? (" where MgtTableKey='" + sCostMgtKey.replace("'", "''") + "'"/*- select the last bill that kind of data process to be cancelled first */) : "";

		// - 获取数据处理ID
		String sSQL = "select distinct(" + STR_FLD_DATAPROCESSID + ")  " + " from SCM_DataProcessHistory " + " where "
				+ STR_FLD_WHOLEPROCESSID + " In (select Max(" + STR_FLD_WHOLEPROCESSID + ") from SCM_DataProcessHistory "
				+ sCostMgtKeyWhere + ") order by " + STR_FLD_DATAPROCESSID + " DESC";
		// Selects every data-process ID of the highest run ID, optionally among that table's rows,
		// highest ID first.
		BKRowSet rsttemp = context.getDBM().getResultSet(sSQL);
		if (rsttemp.bkSize() > 0)
			rsttemp.bkFirst();
		while (!rsttemp.bkIsAfterLast()) {
			// Each ID is cancelled without a table restriction, so all history rows of that ID are
			// reversed.
			pCancelDataProcess_One(context, rsttemp.bkGetInt(1), "");
			rsttemp.bkNext();
		}
	}

	/**
	 * @param context
	 * @param oData
	 * @param sPara
	 */
	private static void pCancelDataProcess(MBillContext context, BillDocument oData, String sPara) throws Throwable {
		String[] asPara = StringUtil.split(sPara, ",");
		// The first parameter names the paraDictionary entry that holds the IDs; the optional
		// second parameter restricts the cancel to one management table key.
		String sDataProcessIDKey = asPara[0];
		String sCostMgtKey = "";
		if (asPara.length > 1) {
			sCostMgtKey = asPara[1];
		}

		// A missing dictionary entry means nothing to cancel.
		if (!oData.paraDictionary.exists(sDataProcessIDKey))
			return;

		String sDPIDs = oData.paraDictionary.get(sDataProcessIDKey);

		RefParameter<Integer[]> refalDPID = new RefParameter<Integer[]>();
		// Returns the count and fills the array through the holder; only the first count entries
		// are used.
		Integer lCount = BillHelper.getLongArrayFromStr(sDPIDs, refalDPID);
		Integer[] alDPID = refalDPID.getValue();

		for (Integer index = 0; index < lCount; index++)
			pCancelDataProcess_One(context, alDPID[index], sCostMgtKey);
	}

	/**
	 * @param context
	 * @param lDPID
	 * @param sCostMgtKey
	 */
	private static void pCancelDataProcess_One(MBillContext context, Integer lDPID, String sCostMgtKey) throws Throwable {
		DBManager dbm = context.getDBM();
		// 读取MetaData
		BillMetaData oMetaData = context.getBillMetaData();

		// The optional key filter limits which history rows are reversed for this ID.
		String sCostMgtKeyWhere = (sCostMgtKey.length() > 0) ? (" and MgtTableKey='" + sCostMgtKey.replace("'", "''") + "'") : "";

		String sSQL = InitDataProcessHistory.loadHistorySQL(context) + " where " + STR_FLD_DATAPROCESSID + "=" + lDPID
				+ sCostMgtKeyWhere;

		BKRowSet rstHistory = InitDataProcessHistory.Instance.getResultSetFirst(context, sSQL);
		// With no history rows, nothing is reversed and nothing is deleted.
		if (rstHistory.bkSize() == 0)
			return;

		rstHistory.bkFirst();
		while (!rstHistory.bkIsAfterLast()) {
			// 来源单据表名
			String sSrcTableName = pGetSrcBillTableName(context, rstHistory.bkGetString(STR_FLD_MGTTABLEKEY),
					rstHistory.bkGetString(STR_FLD_BILLMGTKEY));

			// 来自单据管理中的SrcKey
			BillMetaLinkedTable oMgtTbl = oMetaData.MetaTables.Item(rstHistory.bkGetString(STR_FLD_MGTTABLEKEY)).getLinkedTable();
			// The primary field of the management view table is mapped to the source column that
			// identifies the detail row.
			String sPrimaryFldKey = oMgtTbl.PropItems.Item(oMgtTbl.GetTableCount()).GetPrimaryField().Key;
			RefParameter<String> refsSrcKeyFldKey = new RefParameter<String>();
			String sSrcKeyFld = pGetSrcBillFldDBColumn(context, rstHistory.bkGetString(STR_FLD_MGTTABLEKEY),
					rstHistory.bkGetString(STR_FLD_BILLMGTKEY), sPrimaryFldKey, false, refsSrcKeyFldKey);// 只返回Key

			String sql, sCheckSQL;
			// ActionSign 0 means the row was updated, so old values are restored; otherwise the
			// inserted row is deleted.
			boolean isUpdate = rstHistory.bkGetInt(STR_FLD_ACTIONSIGN) == 0;

			// 执行撤销
			sCheckSQL = "select * from " + sSrcTableName + " where " + sSrcKeyFld + "=" + rstHistory.bkGetInt(STR_FLD_SRCBILLDTLID);
			// The check query starts from the detail row ID; each recorded field adds a condition
			// requiring its current value to equal the recorded new value.
			if (isUpdate) {
				sql = "update " + sSrcTableName + " set ";
			} else {
				sql = "delete from " + sSrcTableName;
			}
			;
			BillMetaLinkedTable metaTable = null;
			BillMetaField oField = null;
			for (int index = 0; index < LNG_CHANGE_FLD_COUNT; index++) {
				// A "-" slot ends the list of changed fields.
				if (rstHistory.bkGetObject(STR_FLD_MGTFLDKEY + index).equals("-"))
					break;

				// 单据表Key
				RefParameter<String> refsSrcFldKey = new RefParameter<String>();

				// 来自单据管理中的SrcKey
				String sSrcFldName = pGetSrcBillFldDBColumn(context, rstHistory.bkGetString(STR_FLD_MGTTABLEKEY),
						rstHistory.bkGetString(STR_FLD_BILLMGTKEY), rstHistory.bkGetString(STR_FLD_MGTFLDKEY + index), false,
						refsSrcFldKey);// 返回对应 

				// Field metadata from the source bill gives the scale and SQL type used to format
				// the stored values.
				String sMetaKey = rstHistory.bkGetString(STR_FLD_SOURCEBILLKEY);
				metaTable = context.getMetaTable(sMetaKey);
				oField = metaTable.MetaFields.Item(refsSrcFldKey.getValue());
				// Only updates build a SET list; a delete needs only the check.
				if (isUpdate) {
					sql = sql
							+ sSrcFldName
							+ "="
							+ context.getDBM().getFldDataPart(oField.DecScale, UtilSQL.FieldType2SqlType(oField.FieldType),
									rstHistory.bkGetObject(STR_FLD_OLDVALUE + index)) + ", ";
				}
				sCheckSQL = sCheckSQL
						+ " and "
						+ sSrcFldName
						+ "="
						+ context.getDBM().getFldDataPart(oField.DecScale, UtilSQL.FieldType2SqlType(oField.FieldType),
								rstHistory.bkGetObject(STR_FLD_NEWVALUE + index)) + " ";
			}
			// 检查数据是否正确
			// 返回结果集作为判断
			int lRstCount = dbm.getResultSet(sCheckSQL).bkSize();
			// Exactly one matching row must exist; otherwise the source row no longer holds the
			// values this process wrote, and the cancel fails.
			if (lRstCount != 1) {
				throw new BKError(12345, "", "数据处理取消时,数据不一致." + sCheckSQL);
			}
			// 更新实际单据表
			if (isUpdate)
				sql = StringUtil.left(sql, sql.length() - 2);
			// The trailing ", " is removed from the SET list before the WHERE clause is added.
			sql = sql + " where " + sSrcKeyFld + "=" + rstHistory.bkGetInt(STR_FLD_SRCBILLDTLID);
			dbm.executeUpdate(sql);

			// Each history row is deleted once its reversal has run.
			sSQL = "delete from SCM_DataProcessHistory where " + STR_FLD_ID + "=" + rstHistory.bkGetInt(STR_FLD_ID);
			dbm.executeUpdate(sSQL);

			rstHistory.bkNext();
		}

		// 删除Process
		sSQL = "Delete from SCM_DataProcessHistory" + " where " + STR_FLD_DATAPROCESSID + "=" + lDPID;
		// The final delete has no table-key condition, so it also removes history rows of this ID
		// that the key filter skipped.
		dbm.executeUpdate(sSQL);
	}

	/**
	 * @param context
	 * @param sMgtKey
	 * @param sBillMgtKey
	 * @return 单据表名
	 */
	private static String pGetSrcBillTableName(MBillContext context, String sMgtKey, String sBillMgtKey) throws Throwable {
		// 获得表名
		BillMetaTableCollection oTables = context.getBillMetaData().MetaTables;
		// The bill-management entry names the source bill and which of its tables is the primary
		// one.
		BillMetaBillMgt oBillMgt = oTables.Item(sMgtKey).getLinkedTable().MetaBillMgts.Item(sBillMgtKey);
		String sTableName = oTables.Item(oBillMgt.SrcBillKey).getLinkedTable().PropItems.Item(oBillMgt.PrimeTableIndex).TableName;
		return sTableName;
	}

	/**
	 * @param context
	 * @param sMgtKey
	 * @param sBillMgtKey
	 * @param sMgtFldKey
	 * @param bSrcFldKey
	 * @param sSrcFldKey .Empty
	 * @return 对应DBColumnName
	 */
	private static String pGetSrcBillFldDBColumn(MBillContext context, String sMgtKey, String sBillMgtKey, String sMgtFldKey,
			Boolean bSrcFldKey, RefParameter<String> sSrcFldKey) throws Throwable {
		// 打开单据
		BillMetaLinkedTable oMgtTable = context.getMetaTable(sMgtKey);
		// An unknown bill-management key returns "" and leaves the out value unset.
		if (!oMgtTable.MetaBillMgts.exists(sBillMgtKey)) {
			return "";
		}
		BillMetaBillMgt oBillMgt = oMgtTable.MetaBillMgts.Item(sBillMgtKey);

		// 获取对应字段
		RefParameter<String[]> refasSrcFld = new RefParameter<String[]>();
		RefParameter<String[]> refasTgtFld = new RefParameter<String[]>();

		// Array
		RefParameter<BillMetaField[]> refaoSrcFld = new RefParameter<BillMetaField[]>();
		RefParameter<BillMetaField[]> refaoTgtFld = new RefParameter<BillMetaField[]>();
		RefParameter<BillMetaMgtField[]> refaoMgtFld = new RefParameter<BillMetaMgtField[]>();
		// Fills parallel arrays of source and target field keys and metadata, and returns their
		// common length.
		Integer lCount = oBillMgt.getFieldKeys(context.getEnv(), oMgtTable, refasSrcFld, refasTgtFld, refaoSrcFld, refaoTgtFld,
				refaoMgtFld);// 返回字段个数
		String[] asSrcFld = refasSrcFld.getValue();
		String[] asTgtFld = refasTgtFld.getValue();
		// Array
		BillMetaField[] aoSrcFld = refaoSrcFld.getValue();
		BillMetaField[] aoTgtFld = refaoTgtFld.getValue();
		BillMetaMgtField[] aoMgtFld = refaoMgtFld.getValue();

		// 寻找对应字段
		Integer lFld = 0;
		// Case-insensitive linear search; the flag chooses whether the given key is compared with
		// source keys or target keys.
		while (lFld < lCount) {
			if (bSrcFldKey) {
				if (asSrcFld[lFld].equalsIgnoreCase(sMgtFldKey)) {
					break;
				}
			} else {
				if (asTgtFld[lFld].equalsIgnoreCase(sMgtFldKey)) {
					break;
				}
			}
			lFld++;
		}
		// On a match, the source field key is returned through the holder and the source DB column
		// name as the result.
		if (lFld < lCount) {
			// sSrcFldKey为来源的字段名
			sSrcFldKey.setValue(aoSrcFld[lFld].Key);
			return aoSrcFld[lFld].DBColumnName;
		}
		// 没有找到
		return "";
	}

	/*****************************************************************************************************************
	 * 根据条件获得数据处理ID Filter,"ID的列表", "数据处理ID的列表" [, "SrcBillDtlID如果被发现,用于存放符合条件的的ID","复核表的XML"]
	 ****************************************************************************************************************/
	private static void pGetDataProcessIDbyFilter(MBillContext context, BillDocument oSrcDoc, String sPara) throws Throwable {
		// 变量初始化
		ArrayList<String> aPara = StringUtil.sPlitSparse(sPara);
		// Parameters by index: 0 is the ID list or a formula, 1 is the result key for data-process
		// IDs, 3 is the result key for source detail IDs, and 4 is set to "false" to match only
		// direct IDs.
		String sDataProcessID = "";
		String sBillDtlID = ""; // 数据处理记录反查的来源数据列表
		String sSQL = "";
		String sID;

		// ID, Filter, 结果ID列表, 状态表XML, BillDtlID列表, 更新范围限定
		if (BillNormal.IsFormula(aPara.get(0))) {
			// A formula parameter is evaluated without its first character.
			sID = (String) context.getMidExp().evaluate(aPara.get(0).substring(1), "");
		} else {
			sID = aPara.get(0);
		}

		// An empty ID text skips the queries and stores empty results.
		if (sID.length() > 0) {
			// 获取数据处理ID
			String sFilter = STR_FLD_SRCBILLDTLID + " in (" + pToIDList(sID) + ")";
			// 更新幅度内的所有数据处理结果
			boolean bConsiderWholeProcessID = true;
			// By default, every data-process ID sharing a run ID with a matching row is returned,
			// so a whole run is cancelled together.
			if (aPara.size() > 4) {
				// 仅考虑DataProcessID
				bConsiderWholeProcessID = !(aPara.get(4).equalsIgnoreCase("false"));
			}
			if (bConsiderWholeProcessID) {
				sSQL = "select distinct(" + STR_FLD_DATAPROCESSID + ")  " + " from SCM_DataProcessHistory " + " where "
						+ STR_FLD_WHOLEPROCESSID + " In (select " + STR_FLD_WHOLEPROCESSID + " from SCM_DataProcessHistory where "
						+ sFilter + ") order by " + STR_FLD_DATAPROCESSID + " DESC";
			} else {
				sSQL = "select distinct(" + STR_FLD_DATAPROCESSID + ") from SCM_DataProcessHistory  " + " where " + sFilter
						+ " order by " + STR_FLD_DATAPROCESSID + " DESC";
			}
			BKRowSet rsttemp = context.getDBM().getResultSet(sSQL);
			if (rsttemp.bkSize() > 0)
				rsttemp.bkFirst();

			while (!rsttemp.bkIsAfterLast()) {
				// IDs are joined with ";" in descending order; for example, 42 and 40 give
				// "42;40".
				sDataProcessID += ";" + rsttemp.bkGetInt(1);
				rsttemp.bkNext();
			}
			if (sDataProcessID.length() > 0) {
				sDataProcessID = sDataProcessID.substring(1);
			} else {
				// Matching rows are required once IDs were given.
				throw new BKError(12345, "", "没有符合取消勾稽条件的记录.");
			}
			// 更新记录
			// 反查来源
			if (aPara.size() > 3) {
				// The ";" list is converted back to commas for the IN clause.
				sSQL = "select distinct(" + STR_FLD_SRCBILLDTLID + ")  " + " from SCM_DataProcessHistory " + " where "
						+ STR_FLD_DATAPROCESSID + " In (" + sDataProcessID.replaceAll(";", ",") + ")";

				BKRowSet rst = context.getDBM().getResultSet(sSQL);
				if (rst.bkSize() > 0)
					rst.bkFirst();
				while (!rst.bkIsAfterLast()) {
					// Source detail IDs are joined with "$".
					sBillDtlID = sBillDtlID + "$" + rst.bkGetInt(1);
					rst.bkNext();
				}
				if (sBillDtlID.length() > 0)
					sBillDtlID = sBillDtlID.substring(1);
			}
		}
		// 返回结果
		oSrcDoc.paraDictionary.put(aPara.get(1), sDataProcessID);
		// The detail list is stored only when its result key was passed.
		if (aPara.size() > 3)
			oSrcDoc.paraDictionary.put(aPara.get(3), sBillDtlID);
	}

	/**
	 * @param sIDs 逗号分隔的ID列表
	 * @return 由整数ID重新组成的列表
	 */
	private static String pToIDList(String sIDs) {
		// Rebuilds a comma list from parsed numbers, so " 12, 7" becomes "12,7"; a non-numeric or
		// empty piece throws NumberFormatException.
		StringBuilder sb = new StringBuilder();
		for (String s : sIDs.split(",")) {
			if (sb.length() > 0)
				sb.append(',');
			// Only digits, with an optional sign, reach the SQL text, because each piece must
			// parse as a long.
			sb.append(Long.parseLong(s.trim()));
		}
		return sb.toString();
	}

}
