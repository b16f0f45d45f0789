package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.IMidSubOperation;
import com.vellelia.myerp.uicontroldesign.bill.prop.EBillProperty;
import com.vellelia.myerp.workflow.mid.base.AdvanceStartHelper;
import com.vellelia.myerp.workflow.mid.base.InternalRecheckSplitData;
import com.vellelia.myerp.workflow.mid.document.DocumentRelationHelper;
import java.sql.Timestamp;
import java.sql.Types;
import javax.sql.rowset.RowSetMetaDataImpl;

public class MBillDoc implements IMidSubOperation {
	
	private static void pLoadData(MBillContext context, BillDocument oSrcData, String[] paras, boolean bAllData)
			throws Throwable {
		BillMetaData metaData = context.getBillMetaData();
		BillDocument oBillData = oSrcData;
		BillMetaLinkedTable oTable = oBillData.getMetaTable();
		DebugUtil.debug(">LoadData... " + oTable.Key);
		
		//100%头表没有DicID，其他只读表的DICID名称等于主表的名称
		BillMetaFieldCollection oDicFlds = null;
		if (oTable.TableType != EBillTableType.ebttBill) { //只读表取数无DICID
			oDicFlds = new BillMetaFieldCollection();
		}
		int tableCount = oTable.GetTableCount();
		int nGrid = -1;
		int nCurPage = 0;
		int nPageCount = 0; //前台传过来的缓冲行数
		int nShowRowCount = 0; //双向视图时，数据表格当前显示行数
		String sDETAIL = paras[0];
		
		if (paras.length > 1)
			nGrid = VarUtil.toInt(paras[1]);
		if (paras.length > 2)
			nCurPage = VarUtil.toInt(paras[2]);
		if (paras.length > 3)
			nPageCount = VarUtil.toInt(paras[3]);
		if (paras.length > 4)
			nShowRowCount = VarUtil.toInt(paras[4]);
		
		for (int lTableIndex = 1; lTableIndex <= tableCount; lTableIndex++) {
			BillMetaTablePropItem tablePropItem = oTable.PropItems.Item(lTableIndex);
			int tableType = tablePropItem.TableType;
			if (tablePropItem.RetrieveFromMid && !tablePropItem.isDelayLoad
					&& (tableType == 0 || tableType == 2)) {
				pLoadTableData(context, metaData, oSrcData, oDicFlds, nGrid, lTableIndex, tablePropItem, sDETAIL,
						bAllData, nCurPage, nPageCount, nShowRowCount);
			}
		}
		// 取单据维度的锁
		oSrcData.setBillID(0);
		//是否已取数时已锁单据，可选配置项目
		if (!oTable.getParentMetaData().UseVersionNumberAsLockNum) {
			if (oTable.TableType == EBillTableType.ebttBill) {
				//新增时，未指定过滤设置
				if (oBillData.getTableFilter(0).length() > 0) {
					BillLockNumber.loadLockNum(context, oBillData);
				} else {
					DebugUtil.debug("load bill document , first table filter is empty,current bill id is "
							+ oBillData.getBillID() + ", load num lock is not done.");
				}
			} else if (oTable.TableType == EBillTableType.ebttMultiBill && oTable.SaveByLock) {
				BillLockNumber.loadLockNumMap(context, oBillData);
			}
		}
		// 如果有自身映射，且是按BillID查询（新增则跳过）
		if (oTable.TableType == EBillTableType.ebttBill && oTable.getBillHasMapEdge()
				&& oBillData.getTableFilter(0).length() > "BillID".length()
				&& oBillData.getTableFilter(0).substring(0, "BillID".length()).equalsIgnoreCase("BillID")) {
			loadMapData(context, oBillData, null); //查询
		}
		// 若是工作流，则取工作流表数据
		DocumentRelationHelper.loadWorkflowData(context, oBillData);
		
		//取服务型的数据
		
		for (int lTableIndex = 1; lTableIndex <= tableCount; lTableIndex++) {
			BillMetaTablePropItem tablePropItem = oTable.PropItems.Item(lTableIndex);
			if (tablePropItem.RetrieveFromMid && tablePropItem.TableType == 1) {
				pLoadDataService(context, oSrcData, tablePropItem, lTableIndex);
			}
		}
	}
	
	private static void pLoadDataService(MBillContext context, BillDocument oSrcData,
			BillMetaTablePropItem tablePropItem, int lTableIndex) throws Throwable {
		Object o = context.evaluate(tablePropItem.TableName, "执行服务");
		if (o != null) {
			BKRowSet rst = (BKRowSet) o;
			rst.bkFirst();

			oSrcData.setRst(lTableIndex, rst);//重新设置到TableRst里
		}
	}
	
	public static BKRowSet loadRfcHeadRst(MBillContext context, BillDocument oSrcData, int nTableIndex)
			throws Throwable {
		DBManager dbm = context.getDBM();
		BillMetaData metaData = BillMetaUtil.getBillMetaData();
		BillDocument oBillData = oSrcData;
		BillMetaLinkedTable oTable = oBillData.getMetaTable();
		String sRightsFilter = "";
		String sBillRightsFilter = "";
		
		// 100%头表没有DicID，其他只读表的DICID名称等于主表的名称
		BillMetaFieldCollection oDicFlds = null;
		if (oTable.TableType != EBillTableType.ebttBill) { // 只读表取数无DICID
			oDicFlds = new BillMetaFieldCollection();
		}
		String sTableFilter = null;
		BillMetaTablePropItem tablePropItem = oTable.PropItems.Item(nTableIndex);
		DebugUtil.debug(">tableName=" + tablePropItem.TableName);
		if (StringUtil.isBlankOrNull(tablePropItem.TableName))
			return null;
		String sTemp = getLoadDataSQL(context, oTable, oDicFlds, nTableIndex);
		
		if (!(oTable.TableType == EBillTableType.ebttMultiBill && oTable.WithoutFilter)
				&& !(oTable.TableType == EBillTableType.ebttReport && oTable.WithoutFilter)
				&& oBillData.getTableFilter(1).length() > 0)
			sTableFilter = oBillData.getTableFilter(1);
		
		String sWhereClause = pLoadData_GetWhereClause(context, oTable, nTableIndex);
		// 单据权限
		sBillRightsFilter = pLoadData_BillRightsFilter(context, oTable, nTableIndex);
		
		boolean bMoreRst = false;
		int lViewLineCount = metaData.ViewLinesCount;
		// 数据权限
		sRightsFilter = null;
		if (oTable.TableType == EBillTableType.ebttView || oTable.TableType == EBillTableType.ebttBill
				|| oTable.TableType == EBillTableType.ebttMultiBill) {
			sRightsFilter = ItemUtil.getItemDBRightsFilter(context, oTable, nTableIndex, false, "");
		}
		String sSQL;
		if (oTable.TableType == EBillTableType.ebttView && oTable.ShowOneLine) {
			sSQL = sTemp + " "
					+ dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause, "RowNo = 1", sRightsFilter });
		} else {
			sSQL = sTemp + " "
					+ dbm.SQLWhereClause(new String[] { sTableFilter, sWhereClause, sRightsFilter, sBillRightsFilter });
		}
		// 通用排序
		String sSort = oSrcData.GetNeedSortSQL(nTableIndex);
		if (sSort != null && sSort.length() > 0) {
			sSQL = sSQL + " order by " + sSort;
		}
		
		sSQL = ItemUtil.convertDBRightsSQL(context, sSQL);
		
		// 视图、单据、字典时取范围
		if ((oTable.TableType == EBillTableType.ebttView && !bMoreRst) || oTable.TableType == EBillTableType.ebttBill
				|| oTable.TableType == EBillTableType.ebttDictionary) {
			sSQL = context.getDBM().adaptRange(sSQL, 0, lViewLineCount);
		}
		
		return context.getDBM().getResultSet(sSQL);
	}
	
	private static void saveCheckRules(MBillContext context, BillMetaLinkedTable oMetaBill) throws Throwable {
		String[] rules = oMetaBill.getCheckRules();
		int count = rules.length;
		MBillFormula exp = context.getMidExp();
		for (int i = 0; i < count; i++) {
			String sDes = exp.evalCheckRule(oMetaBill, EBillProperty.ebpCheckRules, rules[i],
					"单据 和 字典 保存前检查");
			if (!StringUtil.isBlankOrNull(sDes)) {
				throw new BKError(context.getErrDes(oMetaBill.getParentMetaData(), rules[i], sDes));
			}
		}
	}
	
	private static void pSaveBillDic(MBillContext context, BillDocument billDoc) throws Throwable {
		BillMetaLinkedTable table = billDoc.getMetaTable();
		BKRowSet rst = billDoc.getRst(table.getDictPrimaryTableIndex());
		BillMetaTablePropItem propItem = table.getTablePropItem(table.getDictPrimaryTableIndex());
		boolean[] bPos = new boolean[6];
		bPos[0] = propItem.hasFieldByDBColumnName("ID");
		bPos[1] = propItem.hasFieldByDBColumnName("CreateByID");
		bPos[2] = propItem.hasFieldByDBColumnName("CreateTime");
		bPos[3] = propItem.hasFieldByDBColumnName("UpdateByID");
		bPos[4] = propItem.hasFieldByDBColumnName("UpdateTime");
		bPos[5] = propItem.hasCorpIDField();
		
		Timestamp sCurTime = new Timestamp(System.currentTimeMillis());
		
		if (bPos[1] && StringUtil.isBlankOrNull(rst.bkGetString("CreateByID"))) {
			rst.bkUpdateInt("CreateByID", context.getEnv().getOperatorID());
		}
		if (bPos[2] && StringUtil.isBlankOrStrNull(rst.bkGetString("CreateTime"))) {
			rst.bkUpdateObject("CreateTime", sCurTime);
		}
		if (bPos[3]) {
			rst.bkUpdateInt("UpdateByID", context.getEnv().getOperatorID());
		}
		if (bPos[4]) {
			rst.bkUpdateObject("UpdateTime", sCurTime);
		}
		if (bPos[5]) {
			String clusterField = propItem.getClusterField().DBColumnName;
			String corpID = rst.bkGetString(clusterField);
			if (StringUtil.isBlankOrNull(corpID) || VarUtil.toInt(corpID) <= 0) {
				rst.bkUpdateObject(clusterField, context.getEnv().getClusterID());
			}
		}
		
		if (!table.isNewChainItem()) {
			context.getDBM().appendSYSField(rst, propItem);
			checkParentID(context, table);
		}
		
		checkLogicKey(context, table);
	}
	
	private static void checkLogicKey(MBillContext context, BillMetaLinkedTable table) throws Throwable {
		// 字典保存时的唯一性检查
		String sSQL = null;
		String vFieldValue = null;// 字段的值
		String sWhereClause = null;
		String msTableCaption = null;// 表标题
		String msFieldCaption = null;// 下面要抛错的字段标题
		BillMetaField sPrimaryField = null;// 主表的主键字段
		RowSetMetaDataImpl rmd = null;
		
		int primaryTableIndex = table.getDictPrimaryTableIndex();
		BillMetaTablePropItem propItem = table.getTablePropItem(primaryTableIndex);

		msTableCaption = StringUtil.isBlankOrNull(msTableCaption) ? propItem.TableName : msTableCaption;
		sPrimaryField = propItem.GetPrimaryField();
		String sPrimaryFieldName = sPrimaryField == null ? "ID" : sPrimaryField.DBColumnName;
		
		BKRowSet bkRst = context.getBillDoc().getRst(primaryTableIndex);
		rmd = (RowSetMetaDataImpl) bkRst.getMetaData();
		if (bkRst.bkSize() > 0) {
			for (BillMetaField oSerField : propItem.getMetaFields().values()) {
				// 只检查Code字段和Key为"L"的字段
				if (!"Code".equalsIgnoreCase(oSerField.DBColumnName) && !"L".equalsIgnoreCase(oSerField.Key)) {
					continue;
				}
				
				int columnIndex = bkRst.getColumIndexByColumnName(oSerField.DBColumnName);
				
				// 先检查当前记录集有没重复的
				checkRepeatInRecordSet(oSerField.DBColumnName, context, propItem, bkRst);
				
				sWhereClause = "";
				for (int m = 0; m < bkRst.bkSize(); m++) {
					bkRst.bkAbsolute(m + 1);
					sWhereClause += "(";
					vFieldValue = bkRst.bkGetString(columnIndex);
					switch (rmd.getColumnType(columnIndex)) {
						case Types.LONGVARCHAR:// 字符类型
						case Types.CHAR:
						case Types.VARCHAR:
							// 如果是字符串，需要处理sql的"'",将sql中的"'"转换成"''",否则会报sql错误
							vFieldValue = vFieldValue.replaceAll("'", "''");
							sWhereClause += oSerField.DBColumnName + " = '" + vFieldValue + "'";
							break;
						default:// 若被检查字段为数值型，则不需要给的值前后加""
							sWhereClause += oSerField.DBColumnName + " = " + vFieldValue;
							break;
					}
					// 去除自身的条件
					Object orValue = null;
					if (bkRst.rowUpdated()) {
						orValue = bkRst.bkGetOriginalValue(sPrimaryFieldName);
					} else {
						orValue = bkRst.bkGetObject(sPrimaryFieldName);// 未修改时取原值取不到
					}
					
					String orVValue = orValue == null ? "" : orValue.toString();
					
					if (!StringUtil.isBlankOrNull(orVValue)) {
						sWhereClause += " AND " + sPrimaryFieldName + "<>" + orVValue;
					}
					
					sWhereClause += ") OR";
				}
				
				// 处理掉最后个or
				if (!StringUtil.isBlankOrNull(sWhereClause)) {
					sWhereClause = sWhereClause.substring(0, sWhereClause.length() - "OR".length());
				}
				
				// 组成查询的sql语句。
				sSQL = "SELECT " + sPrimaryFieldName + " FROM " + propItem.TableName + " WHERE " + sWhereClause;
				sSQL += UtilSQL.pCorpID(context.getEnv(), propItem);// 给WHERE条件组合后再加组织条件
				// 执行sql
				BKRowSet rstAll = context.getDBM().getResultSet(sSQL);
				
				if (rstAll.bkFirst()) {// 代表有重复的，有值的。
					rstAll.close();
					
					msFieldCaption = oSerField.Caption;
					msFieldCaption = StringUtil.isBlankOrNull(msFieldCaption) ? oSerField.DBColumnName : msFieldCaption;
					throw new BKError(33333,
							msTableCaption, table.Caption + msFieldCaption + context.T("can not repeat"));
					
				} else {
					rstAll.close();
				}
				
			}
		}
	}
	
	private static void checkParentID(MBillContext context, BillMetaLinkedTable table) throws Throwable {
		BKRowSet bkRst = null;
		
		int tableCount = table.GetTableCount();
		for (int i = 1; i <= tableCount; i++) {
			bkRst = context.getBillDoc().getRst(i);
			BillMetaTablePropItem propItem = table.getTablePropItem(i);
			BillMetaField pkFld = propItem.GetPrimaryField();
			
			if (i == table.getDictPrimaryTableIndex()) {
				if ((table.getDicHasParentID())) {
					if (bkRst.bkFirst()) {
						int lID = bkRst.bkGetInt(pkFld.DBColumnName);
						int lParentID = bkRst.bkGetInt("ParentID");
						
						String sSQL = String
								.format("select distinct a.%s,a.ParentID from %s A,%s B where a.tleft>=b.tleft and a.tright<=b.tright and b.id=%s",
										pkFld.DBColumnName, propItem.TableName, propItem.TableName, lID);
						BKRowSet rstChild = context.getDBM().getResultSet(sSQL);
						
						while (rstChild.bkNext()) {
							if (rstChild.bkGetInt(1) == lParentID) {
								rstChild.close();
								throw new BKError(11111, null,
										context.T("You can not select yourself or your child as you parent"));
							}
						}
						
						rstChild.close();
					}
				}
			}
		}
	}
	
	private static void checkRepeatInRecordSet(String fieldName, MBillContext context,
			BillMetaTablePropItem oSerTable, BKRowSet bkRst) throws Throwable {
		// 检查此字段在当前表单内不能重复
		
		String value1 = "";
		String value2 = "";
		String msFieldCaption = "";// 下面要抛错的字段标题
		
		RowSetMetaDataImpl rmd = (RowSetMetaDataImpl) bkRst.getMetaData();
		String[] fieldNames = StringUtil.split(fieldName, ",");
		int lCount = bkRst.bkSize();
		int[] fieldIndex = new int[fieldNames.length];
		int lFieldCount = fieldNames.length;
		
		// 对记录集每个逻辑键值 进行设置，之后对值进行比较
		if (lCount > 0) {// 这里判断至少要有两行数据
			if (lCount == 1) {//
				return;// 没有必要判断了
			} else {
				// 先查出字段索引
				for (int i = 0; i < lFieldCount; i++) {
					for (int j = 1; j <= rmd.getColumnCount(); j++) {
						if (rmd.getColumnName(j).equalsIgnoreCase(fieldNames[i])) {
							fieldIndex[i] = j;
							break;
						}
					}
				}
				
				for (int i = 0; i < lCount; i++) {
					bkRst.bkAbsolute(i + 1);
					value1 = "";
					for (int m = 0; m < lFieldCount; m++) {
						value1 += bkRst.bkGetString(fieldIndex[m]);
					}
					
					for (int j = i + 1; j < lCount; j++) {
						bkRst.bkAbsolute(j + 1);
						value2 = "";
						for (int m = 0; m < lFieldCount; m++) {
							value2 += bkRst.bkGetString(fieldIndex[m]);
						}
						
						if (value1.equals(value2)) {// 若发现有重复行，则抛错
							msFieldCaption = "";
							for (int m = 0; m < fieldNames.length; m++) {
								msFieldCaption += ", "
										+ oSerTable.getMetaFields().GetFieldByDBColumn(rmd.getColumnName(fieldIndex[m])).Caption;
							}
							
							throw new BKError(55555, null, msFieldCaption
									+ context.T("Can not repeat in one table"));
						}
						
					}
				}
			}
		}
	}
	
	private static void pSaveObject(MBillContext context, BillDocument billDoc, String sPara) throws Throwable {
		boolean bNewBill;// 是否是新增
		int lHeadID;// 用于保存Rst更新表Filter中的BillID
		
		BillMetaLinkedTable oMetaBill = billDoc.getMetaTable();
		
		if (StringUtil.isBlankOrNull(sPara)) {
			saveCheckRules(context, oMetaBill);
		}
		
		if (oMetaBill.TableType == EBillTableType.ebttDictionary) {// 处理操作表的动作检查。
			pSaveBillDic(context, billDoc);
		}
		
		bNewBill = billDoc.getIsNewBill();
		lHeadID = billDoc.getBillID();
		ParaCollection paraDictionary = billDoc.paraDictionary;
		
		if (bNewBill) {
			if (lHeadID == 0) {// 锁未加成功，需要自己取号
				lHeadID = getBillID(context);
			}
			
			if (paraDictionary.get("ChangeMode") == null
					|| !paraDictionary.get("ChangeMode").equalsIgnoreCase("Insert")) {
				paraDictionary.set("ChangeMode", "AddNew");
			}
			paraDictionary.set("ChangeID", String.valueOf(lHeadID));
		} else {
			paraDictionary.set("ChangeMode", "Modify");
			paraDictionary.set("ChangeID", String.valueOf(lHeadID));
		}
		
		for (int l = 1; l <= oMetaBill.GetTableCount(); l++) {
			pAppendSaveData(context, oMetaBill, lHeadID, l);
		}
		int nOldStatus = 0;
		int nNewStatus = 0;
			
		BillMetaWorkFlow oMetaWorkFlow = oMetaBill.MetaWorkFlow;
		if (!bNewBill && (oMetaWorkFlow != null)) {
			String sStatusFldKey = oMetaWorkFlow.StatusFieldKey;
			nOldStatus = VarUtil.toInt(billDoc.GetFieldValueByKey(sStatusFldKey, true));
			nNewStatus = VarUtil.toInt(billDoc.GetFieldValueByKey(sStatusFldKey, false));
		}
		
		pSaveBillDoc(context, billDoc, sPara);

		if(sPara == null || !"true".equalsIgnoreCase(sPara)){
			// 保存映射表数据(目前是单据字典相互引用时，在映射关系表中体现)
			pSaveMapRelation(context, billDoc, sPara);
		}
		
		if (oMetaBill.TableType == EBillTableType.ebttDictionary) {
			if (!oMetaBill.isNewChainItem())
			updateDBRight(context, oMetaBill, lHeadID);
		}

		// 在保存数据时，生成单据工作流关联记录，并建立实例视图关联记录，
		// 如果是流程分发过来的，单据工作流关联记录里添加流程分发的流程key值，并且提前开始下一节点工作项
		if (billDoc.getIsNewBill()) {
			String workflowKey = "";
			if (billDoc.WFSplitVar != null) {
				workflowKey = billDoc.WFSplitVar.getWorkflowKey();
			}
			if (workflowKey != null && !workflowKey.isEmpty()) {
				MBillInstanceRecorder.saveBillWorkflowMap(context, billDoc.getBillID(), workflowKey);
			}
			int sourceNodeID = -1;
			int workitemID = -1;
			if (billDoc.WFSplitVar != null) {
				sourceNodeID = billDoc.WFSplitVar.getNodeID();
				workitemID = billDoc.WFSplitVar.getWorkitemID();
			}
			MBillInstanceRecorder.saveBillInstance(context, billDoc, sourceNodeID, workitemID);
			AdvanceStartHelper.advanceStart(context, billDoc);
		} else {
			if (billDoc.rstWorkflowData != null && billDoc.rstWorkflowData.bkSize() > 0) {
				boolean recheckMapData = !billDoc.getMetaTable().NeverCheckWFMapData;
				if (billDoc.rstWorkflowData.bkGetInt("SenseCount") > 0 || recheckMapData) {
					InternalRecheckSplitData isd = new InternalRecheckSplitData(
							billDoc.rstWorkflowData.bkGetInt("InstanceID"), recheckMapData);
					isd.doJob(context);
				}
			}
		}

		DocumentRelationHelper.saveBillWorkflow(context, billDoc);

		if (bNewBill) {
			setNewBillFilter(billDoc, lHeadID);
		}
		
		MBillMigrate oMgt = new MBillMigrate();
		if (billDoc.getMetaTable().MetaWorkFlow != null) { // 业务对象拥有流程的话才执行迁移

		if (bNewBill) {
				oMgt.saveObjectMigrate(context, billDoc);
		} else {
				oMgt.convertStatusMigrate(context, billDoc, nOldStatus, nNewStatus);
			}
		}
		// 由工作流发起后，自动新建另一个单据
		pSaveBillAutoCreateBill(context, billDoc, oMetaBill, nOldStatus);

		pProcessExtraTriggers(context, billDoc, "SaveTrigger");
	}

}
