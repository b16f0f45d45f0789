package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaWFSplitVar;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.RefBillDocumentInBillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.common.MultiMapInfo;
import com.vellelia.myerp.datamap.datamap.DataMap;
import com.vellelia.myerp.datamap.datamap.DataMapPipeLine;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.trans.base.MapTransfer;
import com.vellelia.myerp.datamap.trans.base.impl.IMapTargetTableReceiver;
import com.vellelia.myerp.datamap.trans.viewer.source.MapSourceBillViewerProvider;
import com.vellelia.myerp.datamap.trans.viewer.target.MapTargetBillViewerReceiver;
import com.vellelia.myerp.datamap.ui.BillViewerMapDataProvider;
import com.vellelia.myerp.datamap.ui.MapUIHelper;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.transmission.DataMapInfo;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

public class BillUIFunction implements IUIFunction, IUIFunction2 {
	private class WFMapRstImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String relationKey = null;
			boolean splitData = true;
			BillMetaWFSplitVar wv = null;
			if (paras.length == 0) {
				DataMapInfo info = (DataMapInfo) (ui.tempDataMapInfo);
				relationKey = info.getKey();
			}
			if (paras.length > 0) {
				relationKey = "" + paras[0];
			}
			String filter = "";
			if (paras.length > 1) {
				filter = "" + paras[1];
			}

			WorkItem wi = ui.getActiveWorkItem();
			if (splitData) {
				if (wi != null) {
					DataMapInfo info = (DataMapInfo) (ui.tempDataMapInfo);
					wv = new BillMetaWFSplitVar();
					wv.setRelationKey(relationKey);
					wv.setInstanceID(wi.getInstanceID());
					wv.setNodeID(wi.getNodeID());
					wv.setWorkflowKey(info.getWorkflowKey());
					wv.setWorkitemID(wi.getID());
					wv.setStartInstanceImmediately(false);
					wv.setCustomdata("");
				}
			}
			Env env = App.getEnv(ui);
			MapMetaLinkedRelation relation = BillUIHelp.getMetaRelation(relationKey);
			if (relation == null) {
				throw new BKError("映射边:" + relationKey + "不存在,请检查配置!");
			}

			BillViewer tgtViewer = ui;
			String sIDs = "";
			BKRowSet primaryRst = null;
			DataMapPrimaryInfo primaryInfo = relation.getPushPrimaryInfo();
			if (primaryInfo != null && primaryInfo.isPrimarySqlSource()) {
				primaryRst = getRstBySql(tgtViewer, filter, relation, env);
				sIDs = MapUIHelper.getMultiPushInfo(primaryRst, relation);
			} else if (primaryInfo != null && primaryInfo.isPrimaryServiceSource()) {
				primaryRst = getRstByService(tgtViewer, primaryInfo.getDataSource(), relation);
				sIDs = getIDsByRst(ui, relation, primaryRst);
			}

			MapData mapRelationData = BKMSysBase.getMapData(relation.SrcBillKey, sIDs, false, env);
			DataMap datamap = new DataMap(null, new BillViewerMapDataProvider(ui), relationKey);
			Iterator<DataMapPipeLine> iter = datamap.iterator();
			while (iter.hasNext()) {
				DataMapPipeLine pipeLine = iter.next();
				pipeLine.setPrimarySeviceRst(primaryRst);
				tgtViewer = (BillViewer) pipeLine.doMap(mapRelationData, env).getDataProvider();
			}

			tgtViewer.getBillDoc().WFSplitVar = wv;

			MapUIHelper.resetTgtViewStatus(tgtViewer, mapRelationData, relation);

			tgtViewer.show(false, false);
			tgtViewer.activate();
			return true;
		}

		private BKRowSet getRstBySql(BillViewer ui, String filterFormula, MapMetaLinkedRelation relation, Env env)
				throws Throwable {
			DataMapPrimaryInfo primaryInfo = relation.getPushPrimaryInfo();
			String filter = VarUtil.toString(ui.evaluate(filterFormula, ""));
			BKRowSet rst = null;
			String sqlSource = primaryInfo.getDataSource();
			if (BillNormal.IsFormula(sqlSource)) {
				sqlSource = VarUtil.toString(ui.evaluate(sqlSource, ""));
			}
			if (StringUtil.isBlankOrNull(filter)) {
				filter = "1=1";
			}

			String filterEx = relation.PrimaryFilter;
			if (!StringUtil.isBlankOrNull(filterEx)) {
				if (!BillNormal.IsFormula(filterEx)) {
					filterEx = VarUtil.toString(ui.evaluate(filterEx, ""));
					if (!StringUtil.isBlankOrNull(filterEx)) {
						filter = filter + " and " + filterEx;
					}
				} else {
					if (!StringUtil.isBlankOrNull(filterEx)) {
						filter = filter + " and " + filterEx;
					}
				}
			}

			if (sqlSource.trim().toLowerCase().startsWith("select ")) {
				sqlSource = "(" + sqlSource + ") TS ";
			}
			sqlSource = "select " + primaryInfo.getSrcPrimaryColumnName() + " from " + sqlSource + " where " + filter;
			rst = BKMSysBase.SysDBQuery_DBQuery(sqlSource, false, env);
			return rst;
		}

		private BKRowSet getRstByService(BillViewer ui, String sService, MapMetaLinkedRelation relation)
				throws Throwable {
			Object v = ui.evaluate(sService, "");
			if (v == null) {
				return null;
			}
			return (BKRowSet) v;
		}

		private String getIDsByRst(BillViewer ui, MapMetaLinkedRelation relation, BKRowSet rst) throws Throwable {
			String sstatus = rst.getRowSetStatus();
			String filterEx = relation.PrimaryFilter;
			if (!StringUtil.isBlankOrNull(filterEx)) {
				if (!BillNormal.IsFormula(filterEx)) {
					filterEx = VarUtil.toString(ui.evaluate(filterEx, ""));
					rst.setFilter(filterEx);
				}
			}
			String ids = MapUIHelper.getMultiPushInfo(rst, relation);
			rst.setRowSetStatus(sstatus);
			return ids;
		}
	}

	private class WFMapBillImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String relationKey = null;
			boolean splitData = true;
			BillMetaWFSplitVar wv = null;
			if (paras.length == 0) {
				DataMapInfo info = (DataMapInfo) (ui.tempDataMapInfo);
				relationKey = info.getKey();
			}
			if (paras.length > 0) {
				relationKey = "" + paras[0];
			}
			boolean isOneBill = true;
			if (paras.length > 4) {
				if (!StringUtil.isBlankOrNull(paras[4])) {
					isOneBill = VarUtil.toBoolean(paras[4]);
				}
			}
			int billid = ui.getBillDoc().getBillID();
			String sBillFilter = "BillID=" + billid;
			if (paras.length > 1) {
				if (!StringUtil.isBlankOrNull(paras[1])) {
					if (isOneBill) {
						sBillFilter = "BillID=" + paras[1];
					} else {
						sBillFilter = VarUtil.toString(paras[1]);
					}
				}
			}
			String primaryFilter = null;
			if (paras.length > 2) {
				if (!StringUtil.isBlankOrNull(paras[2])) {
					primaryFilter = VarUtil.toString(paras[2]);
				}
			}
			String formula = null;
			if (paras.length > 5) {
				if (!StringUtil.isBlankOrNull(paras[5])) {
					formula = VarUtil.toString(paras[5]);
				}
			}

			WorkItem wi = ui.getActiveWorkItem();
			if (splitData) {
				if (wi != null) {
					DataMapInfo info = (DataMapInfo) (ui.tempDataMapInfo);
					wv = new BillMetaWFSplitVar();
					wv.setRelationKey(relationKey);
					wv.setInstanceID(wi.getInstanceID());
					wv.setNodeID(wi.getNodeID());
					wv.setWorkflowKey(info.getWorkflowKey());
					wv.setWorkitemID(wi.getID());
					wv.setStartInstanceImmediately(false);
					wv.setCustomdata("");
				}
			}

			Env env = App.getEnv(ui);
			MultiMapInfo multiMapInfo = new MultiMapInfo(relationKey);
			String mainRelationKey = multiMapInfo.getMainRelationKey();
			MapMetaLinkedRelation relation = BillUIHelp.getMetaRelation(mainRelationKey);
			if (relation == null) {
				throw new BKError("映射边:" + mainRelationKey + "不存在,请检查配置!");
			}
			BillMetaLinkedTable srcMetaTable = BillUIHelp.getMetaTable(relation.SrcBillKey);
			BillDocument oDoc = new BillDocument(env, srcMetaTable);

			oDoc.setTableFilter(0, sBillFilter);
			if (primaryFilter != null && primaryFilter.length() > 0) {
				int primaryIndex = 0;
				if (relation.getPushPrimaryInfo() != null) {
					primaryIndex = relation.getPushPrimaryInfo().getPrimarySrcTableIndex();
				}
				oDoc.setTableFilter(primaryIndex, primaryFilter);
			}
			String sFilterEx = null;
			if (paras.length > 3) {
				if (!StringUtil.isBlankOrNull(paras[3])) {
					sFilterEx = VarUtil.toString(paras[3]);
					String[] asTmp = StringUtil.split(sFilterEx, "|");
					for (int n = 0; n < asTmp.length; n++) {
						String[] asTmpEx = StringUtil.split(asTmp[n], ":");
						if (asTmpEx.length == 2) {
							oDoc.setTableFilter(VarUtil.toInt(asTmpEx[0]), asTmpEx[1]);
						}
					}
				}
			}

			String sDoc = oDoc.saveToStr();
			sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "LoadObject", env);

			BillViewer srcViewer = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
			srcViewer.setBillParent(ui);
			oDoc.loadFromStr(srcMetaTable.getParentMetaData(), sDoc);
			srcViewer.showBill(true, false);

			MapSourceBillViewerProvider srcProvider = new MapSourceBillViewerProvider(srcViewer);
			BillViewer tgtViewer = findTgtViewer(ui, relation.TgtBillKey);
			boolean isQuo = (tgtViewer != null);
			MapTransfer transfer = isQuo
					? new MapTransfer(srcProvider, new MapTargetBillViewerReceiver(tgtViewer), multiMapInfo)
					: new MapTransfer(srcProvider, null, multiMapInfo);
			IMapTargetTableReceiver receiver = transfer.trans();
			tgtViewer = (BillViewer) receiver.getDataSupportor();

			srcViewer.setBillParent(null);
			srcViewer.close();
			if (ui != tgtViewer) {
				tgtViewer.setBillParent(ui);
			}
			tgtViewer.getBillDoc().WFSplitVar = wv;

			MapUIHelper.resetTgtViewStatus(tgtViewer, relation);

			tgtViewer.show(false, false);
			if (formula != null) {
				tgtViewer.evaluate(formula, "");
			}
			tgtViewer.activate();
			return true;
		}

		private BillViewer findTgtViewer(BillViewer curViwer, String tgtKey) {
			if (tgtKey.equalsIgnoreCase(curViwer.getMetaKey())) {
				return curViwer;
			}
			BillViewer ui = curViwer.getBillParent();
			while (ui != null) {
				if (ui.getBillForm() != null && !ui.getBillUIForm().isReadOnly()) {
					if (tgtKey.equalsIgnoreCase(ui.getMetaKey())) {
						return ui;
					}
				}
				ui = ui.getBillParent();
			}
			return null;
		}
	}

	/**
	 * Parameters: relation key, bill ID, filter, split flag, formula evaluated on the
	 * target viewer after it is shown.
	 */
	private class WFMapExImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String relationKey = null;
			boolean splitData = true;
			BillMetaWFSplitVar wv = null;
			if (paras.length == 0) {
				DataMapInfo info = (DataMapInfo) (ui.tempDataMapInfo);
				relationKey = info.getKey();
			}
			if (paras.length > 0) {
				relationKey = "" + paras[0];
			}
			int billid = ui.getBillDoc().getBillID();
			if (paras.length > 1) {
				if (!StringUtil.isBlankOrNull(paras[1])) {
					billid = VarUtil.toInt(paras[1]);
				}
			}
			String sFilter = "1=1";
			if (paras.length > 2) {
				if (!StringUtil.isBlankOrNull(paras[2])) {
					sFilter = VarUtil.toString(paras[2]);
				}
			}
			if (paras.length > 3) {
				if (!StringUtil.isBlankOrNull(paras[3])) {
					splitData = VarUtil.toBoolean(paras[3]);
				}
			}
			String sFormula = null;
			if (paras.length > 4) {
				if (!StringUtil.isBlankOrNull(paras[4])) {
					sFormula = VarUtil.toString(paras[4]);
				}
			}

			WorkItem wi = ui.getActiveWorkItem();
			if (splitData) {
				if (wi != null) {
					DataMapInfo info = (DataMapInfo) (ui.tempDataMapInfo);
					wv = new BillMetaWFSplitVar();
					wv.setRelationKey(relationKey);
					wv.setInstanceID(wi.getInstanceID());
					wv.setNodeID(wi.getNodeID());
					wv.setWorkflowKey(info.getWorkflowKey());
					wv.setWorkitemID(wi.getID());
					wv.setStartInstanceImmediately(false);
					wv.setCustomdata("");
				}
			}

			String sMidExp = "WFMidMap({" + relationKey + "},true," + billid + ",{" + sFilter + "})";
			RefBillDocumentInBillViewer refBillDoc = new RefBillDocumentInBillViewer(ui);
			Env env = App.getEnv(ui);
			BillMidLib.MBillContext_MidEvalExp(refBillDoc, sMidExp, env);
			BillDocument tgtDoc = refBillDoc.getBillDocument(env);

			BillViewer tgtViewer = new BillViewer(ui.getInstanceViewerMgr(), tgtDoc);
			tgtViewer.execEntryuiOperation(null, tgtDoc);

			tgtViewer.showBill(false, false);

			tgtViewer.getBillUIForm().setReadOnly(false);

			BillMetaLinkedTable metaTable = tgtDoc.getMetaTable();
			for (int lGridIndex = 0; lGridIndex < metaTable.GetGridCount(); lGridIndex++) {
				int nTblIndex = metaTable.getUIGrid(lGridIndex).TableIndex;
				boolean bUpdateDB;
				if (1 <= nTblIndex && nTblIndex <= metaTable.GetTableCount()) {
					bUpdateDB = metaTable.getTablePropItem(nTblIndex).ForUpdateDB;
				} else {
					bUpdateDB = true;
				}
				if (!bUpdateDB) { // grids of tables not saved to the database get no new rows
					tgtViewer.getGridBehavior().setDenyGridAddnew(lGridIndex, true);
				}
			}

			tgtViewer.getBillUIForm().doWillAddNewRow();
			tgtViewer.getBillUIForm().setWillSetUIStatus();

			tgtViewer.setBillParent(ui);

			tgtViewer.getBillDoc().WFSplitVar = wv;

			tgtViewer.show(false, false);
			if (sFormula != null) {
				tgtViewer.evaluate(sFormula, "");
			}
			tgtViewer.activate();
			return true;
		}
	}

	private class FillGridDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Keys are separated by ':', rows by ';' and the values of a row by ':'
			int lOldGrid = ui.getActiveGrid();
			int lOldActiveRow = ui.getActiveRow();
			int gridIndex = VarUtil.toInt(paras[0]);
			ui.setActiveGrid(gridIndex);

			String[] asKey = paras[1].toString().split(":");
			String[] asValues = StringUtil.split(paras[2].toString(), ";");
			int startRow = ui.getFirstDataRow();
			if (paras.length > 3) {
				startRow = VarUtil.toInt(paras[3]);
			}
			boolean runTrg = true;
			if (paras.length > 4) {
				runTrg = VarUtil.toBoolean(paras[4]);
			}

			int rowCount = asValues.length;
			int rowIndex = 0;
			String[] atmp = null;
			for (int n = 0; n < rowCount; n++) {
				rowIndex = startRow + n;
				if (rowIndex >= ui.getGridRows(gridIndex)) {
					ui.addNewRow();
				}
				ui.setActiveRow(rowIndex);
				atmp = StringUtil.split(asValues[n], ":");
				for (int i = 0; i <= asKey.length - 1; i++) {
					ui.setValue(asKey[i], runTrg, true, atmp[i]);
				}
			}
			ui.getBillForm().repaintGrid(gridIndex);
			ui.setActiveGrid(lOldGrid);
			ui.setActiveRow(lOldActiveRow);
			return true;
		}
	}

	private class TimeZoneImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			DebugUtil.debug("timezone 1 " + new Date() + " " + TimeZone.getDefault().getID());
			String ID = VarUtil.toString(paras[0]);
			TimeZone.setDefault(TimeZone.getTimeZone(ID));
			DebugUtil.debug("timezone 2 " + new Date() + " " + TimeZone.getDefault().getID());
			return true;
		}

	}

	private class CreateBillImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String billKey = ui.getMetaKey();
			BillMetaLinkedTable metaTable = ui.getBillDoc().getMetaTable();
			if (paras.length > 0) {
				billKey = VarUtil.toString(paras[0]);
				if (!billKey.equalsIgnoreCase(ui.getMetaKey())) {
					metaTable = BillUIHelp.getMetaTable(billKey);
				}
			}
			boolean showModel = true;
			if (paras.length > 1) {
				showModel = VarUtil.toBoolean(paras[1]);
			}
			if (!billKey.equalsIgnoreCase(ui.getMetaKey())) {
				BillDocument oNewDoc = new BillDocument(App.getEnv(ui), metaTable);
				oNewDoc.reset();

				BillViewer oNewViewer = new BillViewer(ui.getInstanceViewerMgr(), oNewDoc);
				oNewViewer.setBillParent(ui);

				oNewViewer.showBill(false, false);

				oNewViewer.getBillUIForm().setReadOnly(false);

				oNewViewer.getBillUIForm().doWillAddNewRow();
				oNewViewer.getBillUIForm().setWillSetUIStatus();

				oNewViewer.show(showModel, false);
				oNewViewer.activate();
			} else {
				ui.getBillDoc().reset();
			}
			return true;
		}
	}
}
