package com.vellelia.myerp.mid.BillMidLib;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.LinkedHashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IBillDocIndexerInvoker;
import com.vellelia.myerp.common.intf.IBillDocStore;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.search.SearchUtil;
import com.vellelia.myerp.datamap.mid.data.MapDataManager;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.IMidSubOperation;
import com.vellelia.myerp.workflow.mid.base.InternalDeleteInstance;
import com.vellelia.myerp.workflow.mid.document.DocumentRelationHelper;
import java.util.ArrayList;
import java.util.Iterator;

public class MBillDoc implements IMidSubOperation {

	private static IBillDocStore billDocStore = Factories.createBillDocStore(null);
	private static IBillDocIndexerInvoker billDocIndexerInvoker;

	
	private static void setNewBillFilter(BillDocument billDoc, int lHeadID)
			throws Throwable {
		int i;
		BillMetaLinkedTable oMetaBill = billDoc.getMetaTable();

		if (oMetaBill.TableType == EBillTableType.ebttDictionary) {
			int tableCount = oMetaBill.GetTableCount();

			for (i = 1; i <= tableCount; i++) {
				dealDictTableFilter(lHeadID, i, billDoc);
			}
		} else if (oMetaBill.TableType == EBillTableType.ebttBill) {
			billDoc.setTableFilter(0, "BillID=" + lHeadID);
		}
	}

	private static void dealDictTableFilter(int nBillID, int nTableIndex,
			BillDocument billDoc) throws Throwable {
		BillMetaField IDField;
		BillMetaLinkedTable metaTable;
		BillMetaTablePropItem propItem;

		metaTable = billDoc.getMetaTable();

		propItem = metaTable.PropItems.Item(nTableIndex);

		IDField = propItem.getDicIDField();

		String sWhere = IDField.DBColumnName + " = " + nBillID;

		String filter = billDoc.getTableFilter(nTableIndex, false);
		if (!StringUtil.isBlankOrNull(filter)) {
			sWhere += " and (" + filter + ") ";
		}

		billDoc.setTableFilter(nTableIndex, sWhere);
	}

	

	/**
	 * 更新数据库级别权限，已有权限时不再添加
	 * 
	 * @param context
	 * @param table
	 * @param dicID
	 * @throws Throwable
	 */
	private static void updateDBRight(MBillContext context,
			BillMetaLinkedTable table, int dicID) throws Throwable {

		DBManager dbm = context.getDBM();
		int roleID = context.getEnv().getRoleID();
		String sItemKey = table.Key.toUpperCase();
		String sql = null;
		if (context.getEnumDBType() == EnumDBType.edbtSybase) {
			sql = "select count(*) as [count] from SCM_DBRIGHTS WHERE USERID="
					+ roleID + " AND RIGHTSVALUE=1 AND ITEMKEY='" + sItemKey
					+ "'" + " AND (ITEMID=-1 OR ITEMID=" + dicID + ")";
		} else {
			sql = "select count(*) as count from SCM_DBRIGHTS WHERE USERID="
					+ roleID + " AND RIGHTSVALUE=1 AND ITEMKEY='" + sItemKey
					+ "'" + " AND (ITEMID=-1 OR ITEMID=" + dicID + ")";
		}
		BKRowSet rst = dbm.getResultSet(sql);
		rst.bkFirst();
		if (rst.bkGetInt("count") > 0) {
			return;
		}

		// add right
		sql = "delete from scm_dbrightscache where RoleID=" + roleID;
		dbm.executeUpdate(sql);

		sql = "delete from SCM_DBRIGHTS where USERID=" + roleID
				+ " and ITEMKEY='" + sItemKey + "' and ITEMID=" + dicID;
		dbm.executeUpdate(sql);
		sql = String
				.format("insert into SCM_DBRIGHTS(ITEMID,USERID,RIGHTSVALUE,ITEMKEY) values(%s,%s,%s,'%s')",
						dicID, roleID, 1, sItemKey);
		dbm.executeUpdate(sql);
	}

	private static void pSaveBillAutoCreateBill(MBillContext context,
			BillDocument billDoc, BillMetaLinkedTable oMetaBill, int lOldStatus)
			throws Throwable {
		int lCurStatus = 0;
		if (oMetaBill.MetaWorkFlow != null
				&& oMetaBill.MetaWorkFlow.StatusFieldKey != null) {
			lCurStatus = VarUtil.toInt(billDoc
					.GetFieldValueByKey(oMetaBill.MetaWorkFlow.StatusFieldKey));
		}
		String sAutoCreateBillByMap = oMetaBill.getAutoCreateBillByMap();
		BillMetaData oMetaData = oMetaBill.getParentMetaData();
		if (sAutoCreateBillByMap != null && sAutoCreateBillByMap.length() > 0) {
			String[] asAutoCreateBillByMap = StringUtil.split(
					sAutoCreateBillByMap, ";");
			int lCount = asAutoCreateBillByMap.length;
			for (int l = 0; l < lCount; l++) {
				String[] asAutoCreateBill = StringUtil.split(
						asAutoCreateBillByMap[l], ":");
				if (asAutoCreateBill.length > 1
						&& lCurStatus == ((BillMetaStatus) oMetaData
								.getStatusCollection().Item(
										asAutoCreateBill[1])).Value) {
					if (!oMetaData.MetaEdgeCollection
							.exists(asAutoCreateBill[0])) {
						continue;
					}
					MBillMap.autoCreateBill(context, billDoc,
							asAutoCreateBill[0]);
				}

			}
		}

		billDoc.ToUpdateStatus = true;
	}

	private static void pProcessExtraTriggers(MBillContext context,
			BillDocument oBillData, String sType) throws Throwable {
		BillMetaLinkedTable oMetaTable = oBillData.getMetaTable();
		DebugUtil.asert(oMetaTable == null);
		BillMetaFieldCollection oMetaFields = oMetaTable.MetaFields;
		int gridCount = oMetaTable.GetGridCount();
		for (int gridIndex = 0; gridIndex < gridCount; gridIndex++) {
			BillMetaUIGrid grid = oMetaTable.MetaGrids.Item(gridIndex);

			Iterator<BillMetaUIGridRow> it = grid.rows.iterator();
			while (it.hasNext()) {
				BillMetaUIGridRow row = it.next();
				// 现在只支持固定行和总计行
				if (row.isFixedRow() || row.isSubTotalRow()) {
					ArrayList<BillMetaField> fieldKeys = row.getColFields();
					for (int l = 0; l < fieldKeys.size(); l++) {
						if (fieldKeys.get(l) != null) {
							pProcessFldExtraTriggers(context, oBillData,
									oMetaFields.Item(fieldKeys.get(l).Key),
									sType);
						}
					}
				}
			}
		}
	}

	private static void pProcessFldExtraTriggers(MBillContext context,
			BillDocument oBillData, BillMetaField metaFld, String sType)
			throws Throwable {
		TBillFieldTrigger[] triggers = metaFld.getExtraTriggers(sType);

		if (triggers == null) {
			return;
		}

		int lCount = triggers.length;
		MBillFormula exp = context.getMidExp();
		for (int l = 0; l < lCount; l++) {
			if (triggers[l].TgtFldKey.length() > 0) {
				oBillData.SetFieldValueByKey(triggers[l].TgtFldKey, exp.evaluate(
						triggers[l].Trigger, ""));
			} else {
				exp.evaluate(triggers[l].Trigger, "");
			}
		}
	}

	private static Integer getBillID(MBillContext context) throws Throwable {
		return SysAutoNumber.requestID(context, "BILL", 1);
	}

	private static void pAppendSaveData(MBillContext context,
			BillMetaLinkedTable oTable, Integer lHeadID, Integer lTableIndex)
			throws Throwable {
		Integer lID;
		BillMetaTablePropItem propItem;
		BillMetaField billIDFld;
		BillMetaField billDtlIDFld;
		BKRowSet rst;

		propItem = oTable.PropItems.Item(lTableIndex);

		if (!propItem.ForUpdateDB) {
			return;
		}

		rst = context.getBillDoc().getRstCanNull(lTableIndex);

		if (rst == null || rst.bkSize() == 0) {
			return;
		}

		billIDFld = propItem.getBillIDField();
		billDtlIDFld = propItem.getBillDtlIDField();

		String billIDDBColName = billIDFld == null ? "" : billIDFld
				.getDBColumnName();
		String billDtlIDDBColName = billDtlIDFld == null ? "" : billDtlIDFld
				.getDBColumnName();

		rst.bkBeforeFirst();

		while (rst.bkNext()) {
			if (rst.rowInserted()) {
				if (rst.existColumn(billDtlIDDBColName)
						&& rst.bkGetInt(billDtlIDDBColName) == 0) {
					lID = getBillID(context);

					rst.bkUpdateInt(billDtlIDDBColName, lID);
				}

				if (rst.existColumn(billIDDBColName)
						&& rst.bkGetInt(billIDDBColName) == 0) {
					rst.bkUpdateInt(billIDDBColName, lHeadID);
				}

				if (rst.existColumn("BillType")) {
					rst.bkUpdateInt("BillType", oTable.Key2ID);
				}
				if (rst.existColumn("SystemVestKey")) {
					rst.bkUpdateString("SystemVestKey", oTable.Key);
				}
				if (rst.existColumn("WorkFlow_InstanceID")
						&& rst.bkGetInt("WorkFlow_InstanceID") <= 0) {
					rst.bkUpdateInt("WorkFlow_InstanceID", 0);
				}
			}
		}

		rst.bkFirst();
	}

	private static void pSaveBillDoc(MBillContext context,
			BillDocument billDoc, String sPara) throws Throwable {

		MBillUseDict.useDict(context, billDoc);
		if (sPara==null||!"true".equalsIgnoreCase(sPara)) {
			pSaveMapData(context, billDoc, sPara);
		}

		if (billDoc.getSaveAgain()!=null&&billDoc.getSaveAgain().equalsIgnoreCase("TRUE")) {
			// 再次保存时，新增数据的首次执行只计数，不写入数据库
			Boolean bTreeGridBill = billDoc.getMetaTable().PropItems
					.Item(1).ForUpdateDB ? false : true;
			Integer lTable = bTreeGridBill ? 2 : 1;
			if (billDoc.getRst(lTable) != null
					&& billDoc.getRst(lTable).rowInserted()
					&& billDoc.getExcuteNum() < 1) {
				billDoc.setExcuteNum(billDoc.getExcuteNum() + 1);
				return;
			}
		}

		BKRowSet rst;
		DBManager oDB;
		DBCommands sSQLs;
		String sTableName;

		BillMetaLinkedTable metaTable = billDoc.getMetaTable();
		EBillTableType tableType = metaTable.TableType;

		oDB = context.getDBM();
		sSQLs = new DBCommands(oDB);

		boolean useVersionNumberAsLockNum = metaTable
				.getParentMetaData().UseVersionNumberAsLockNum;
		if (useVersionNumberAsLockNum) {
			BillLockNumberInBill.checkLockNumber(context, billDoc);
		}

		for (int i = 1; i <= metaTable.GetTableCount(); i++) {
			BillMetaTablePropItem propItem = metaTable.PropItems.Item(i);
			sTableName = metaTable.getTableName(i);
			if (!propItem.ForUpdateDB || StringUtil.isBlankOrNull(sTableName)) {
				continue;
			}

			if (BillNormal.IsFormula(sTableName)) {
				sTableName = sTableName.substring(1);
				sTableName = (String) context.getMidExp().evaluate(sTableName, "");
			}

			rst = billDoc.getRstCanNull(i);
			if (rst == null) {
				continue;
			}
			if (useVersionNumberAsLockNum) {// 使用单据内版本号作为单据是否更新的控制参数而非数据库中时间戳
				if (rst.existColumn("Version_Number")) {
					rst.bkBeforeFirst();
					while (rst.bkNext()) {
						if (rst.rowUpdated() || i == metaTable.getBillIDTableIndex()) {
							rst.bkUpdateInt("Version_Number", rst
									.bkGetInt("Version_Number") + 1);
						}
					}
				}
			}
			if (tableType == EBillTableType.ebttDictionary
					&& !metaTable.isNewChainItem()
					&& i == metaTable.getDictPrimaryTableIndex()) {
				DicMaintainer.genMaintainSQLs(context, metaTable, rst, propItem);
			} else {
				if (propItem.GetPrimaryField() == null) {
					oDB.genSQLs(rst, sTableName, sSQLs, true, null,billDoc.getSqlUpdate());
				} else {
					oDB.genSQLs(rst, sTableName, sSQLs, true, null,billDoc.getSqlUpdate(),null,propItem.GetPrimaryField().DBColumnName);
				}
			}

			billDoc.SetLoadSortSQL(i, null);
		}

		sSQLs.executeUpdate();

		// 最后更新锁号
		if (!useVersionNumberAsLockNum) {
			if (metaTable.TableType == EBillTableType.ebttBill) {
				int billID = billDoc.getBillID();
				BillLockNumber.pSaveLockNum(context, billDoc, billID);
			} else if (metaTable.TableType == EBillTableType.ebttMultiBill
					&& billDoc.getMetaTable().SaveByLock) {
				BillLockNumber.pSaveLockNumMap(context, billDoc);
			}
		}
	}

	/**
	 * 删除一个单据及它所有的目标单据信息
	 * 
	 * @param context
	 * @param billDoc
	 * @throws Throwable
	 */
	public static void deleteObject(MBillContext context, BillDocument billDoc)
			throws Throwable {
		if (billDocStore != null) {
			if (billDocStore.deleteObject(context, billDoc) == IntfType.INTERCEPT) {

				// 触发后事件
				billDocStore.afterDeleteObject(context, billDoc);

				// 删除索引
				if (SearchUtil.isCreateIndex(context, billDocIndexerInvoker,
						billDoc.getMetaKey())) {
					billDocIndexerInvoker.invokeRemoveIndex(context, billDoc);
				}
				return;
			}
		}

		pDeleteObject(context, billDoc);

		// 触发后事件
		if (billDocStore != null) {
			billDocStore.afterDeleteObject(context, billDoc);
		}
		// 删除索引
		if (SearchUtil.isCreateIndex(context, billDocIndexerInvoker,
				billDoc.getMetaKey())) {
			billDocIndexerInvoker.invokeRemoveIndex(context, billDoc);
		}
	}

	/**
	 * 删除一个单据及它所有的目标单据信息
	 * 
	 * @param context
	 * @param oSrcData
	 * @throws Throwable
	 */
	private static void pDeleteObject(MBillContext context,
			BillDocument oSrcData) throws Throwable {
		DBManager dbm = context.getDBM();

		int lID = 0;
		BillDocument oBillData = oSrcData;

		BillMetaLinkedTable oMetaBill = oBillData.getMetaTable();

		// 只有单据信息可删除
		if (oMetaBill.TableType != EBillTableType.ebttBill) {
			throw new BKError(12345, "", "Only bill can be delete!");
		}

		// 检查学习树的信息。可能在多处学习，当树中有节点下推过时，就不能删除了
		if (oBillData.rstMapTree != null) {
			BKRowSet rstMapTree = oBillData.rstMapTree;
			LinkedHashMapKeyIgnoreCase<Integer> colTreeID = new LinkedHashMapKeyIgnoreCase<Integer>();
			LinkedHashMapKeyIgnoreCase<Integer> colTreeLeft = new LinkedHashMapKeyIgnoreCase<Integer>();
			LinkedHashMapKeyIgnoreCase<Integer> colTreeRight = new LinkedHashMapKeyIgnoreCase<Integer>();
			Integer lTree = 0;
			String sOldTreeFilter = rstMapTree.getStrFilter();
			try {
				String sFilter = null;

				// 这里有可能是树形表格的数据，只能用另一种方法判断这里是否与树有关了
				Boolean bTreeGridBill = oMetaBill.PropItems.Item(
						1).ForUpdateDB ? false : true;
				Integer lTable = bTreeGridBill ? 2 : 1;
				BKRowSet rst = oBillData.getRst(lTable);
				if (rst.bkIsBeforeFirst() || rst.bkIsAfterLast()) {
					if (rst.bkFirst()) {
						sFilter = "BillID=" + rst.bkGetInt("BillID");
					}
				} else {
					sFilter = "BillID=" + rst.bkGetInt("BillID");
				}

				if (sFilter == null) {
					sFilter = "BillID=-1";
				}
				rstMapTree.setFilter(sFilter);

				if (!rstMapTree.bkIsBeforeFirst()
						|| !rstMapTree.bkIsAfterLast()) {
					rstMapTree.bkBeforeFirst();
					while (rstMapTree.bkNext()) {
						lTree += 1;
						colTreeID.put(lTree.toString(), rstMapTree
								.bkGetInt("TreeID"));
						colTreeLeft.put(lTree.toString(), rstMapTree
								.bkGetInt("TreeLeft"));
						colTreeRight.put(lTree.toString(), rstMapTree
								.bkGetInt("TreeRight"));
					}
				}

				lTree = 1;
				while (lTree <= colTreeID.size()) {

					sFilter = "TreeLeft>" + colTreeLeft.get(lTree.toString())
							+ " and " + "TreeRight"
							+ "<"
							+ colTreeRight.get(lTree.toString()) + " and "
							+ "TreeID" + "="
							+ colTreeID.get(lTree.toString());
					rstMapTree.setFilter(sFilter);
					if (!rstMapTree.bkIsBeforeFirst()
							|| !rstMapTree.bkIsAfterLast()) {
						rstMapTree.setFilter(sOldTreeFilter);
						throw new BKError(12345, "", "单据已做过下推,不能删除.");
					}

					lTree++;
				}
			} finally {
				rstMapTree.setFilter(sOldTreeFilter);
			}

		}

		// 删除反馈单据信息
		MapDataManager.deleteBillFeedBack(context, oSrcData);

		// 如果有流程字段
		if (oMetaBill.MetaWorkFlow != null
				&& !StringUtil.isBlankOrNull(oMetaBill.MetaWorkFlow.StatusFieldKey)) {
			MBillMigrate oMgt = new MBillMigrate();
			oMgt.deleteObjectMigrate(context, oSrcData);

			// 把单据的状态设置为删除
			oSrcData.SetFieldValueByKey(oMetaBill.MetaWorkFlow.StatusFieldKey,
					DataConstant.LNG_STATUS_DELETE);
		}

		// 删除下推的目标单据

		BKRowSet rstMapData = oBillData.rstMapData;
		if (rstMapData != null) {
			if (!rstMapData.bkIsBeforeFirst() || !rstMapData.bkIsAfterLast()) {
				// 先用结果集逐个删除行,然后将结果集一次保存进数据库
				rstMapData.bkBeforeFirst();
				while (rstMapData.bkNext()) {
					rstMapData.bkDeleteRow();
				}
				pSaveMapData(context, oBillData, "");
			}
		}

		// 如果单据绑定了流程,需要将流程实例一并删除
		if (DocumentRelationHelper.isWorkflowActivated(context)) {
			if (oSrcData!=null && oSrcData.isWorkflowAttached()) {
				int instanceID = oSrcData.getAttachedWorkflowInstance();
				InternalDeleteInstance deleteService = new InternalDeleteInstance(
						instanceID);
				deleteService.doJob(context);
			}

		}
		lID = oBillData.getBillID();

		// 锁号回退
		if (oMetaBill.getParentMetaData().UseVersionNumberAsLockNum) {
			BillLockNumberInBill.checkLockNumber(context, oBillData);
		} else {
			BillLockNumber.pSaveLockNum(context, oBillData, lID);
		}

		int i;
		String sTableName = "", sWhere = "", sSQL = "";

		i = 1;
		while (i <= oMetaBill.GetTableCount()) {
			sTableName = oMetaBill.getTableName(i);
			if (!oMetaBill.PropItems.Item(i).ForUpdateDB
					|| StringUtil.isBlankOrNull(sTableName)) { // 这个表中是不包含数据的
				i++;
				continue;
			}
			if (BillNormal.IsFormula(sTableName)) {
				sTableName = sTableName.substring(1);
				sTableName = (String) context.getMidExp().evaluate(
						sTableName, "");
			}

			sWhere = oBillData.getTableFilter(i);

			if (StringUtil.isBlankOrNull(sWhere)) {
				throw new BKError("删除表["+ sTableName + "]数据时错误。未获取过滤条件。");
			}
			sSQL = "delete from " + sTableName + " where " + sWhere;

			dbm.executeUpdate(sSQL);

			// 同时删除结果集中的行
			BKRowSet rstData = oSrcData.getRst(i);
			if (!rstData.bkIsBeforeFirst() || !rstData.bkIsAfterLast()) {
				rstData.bkBeforeFirst();
				while (rstData.bkNext()) {
					rstData.bkDeleteRow();
				}
			}
			i++;
		}

		oSrcData.paraDictionary.put("ChangeMode", "Delete");
		oSrcData.paraDictionary.put("ChangeID", String.valueOf(lID));
		oSrcData.ToUpdateStatus = true;

	}

}
