package com.vellelia.myerp.billui.function;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.diccombo.DicProfileWrapper;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.DicTreeInfo;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.ChainDictTools;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.ui.PeriodManager;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillUIFunction implements IUIFunction, IUIFunction2 {

	private class SetDicListWhereClauseImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGridIndex = VarUtil.toInt(paras[0]);
			String sWhereClause = VarUtil.toString(paras[1]);
			BillFormGrid2 grid = ui.getBillForm().getGrid(nGridIndex);
			DicTreeInfo treeInfo = ui.getDicTreeInfo(nGridIndex);
			treeInfo.setDicTreeWhereClause(sWhereClause);
			ui.setActiveGrid(nGridIndex);

			String SQL = ChainDictTools.getSQL(ui, treeInfo);
			int nShowRowCount = ui.getMetaTable().MetaGrids.Item(0).getShowRowCount();
			// 执行分页查询
			BKRowSet rst = (BKRowSet) ui.evaluate("MidEvalExp({GetMultiPageData({" + SQL + "}," + 0 + "," + nShowRowCount + ")})", "");

			rst.bkBeforeFirst();
			ChainDictTools.setGridData(ui, nGridIndex, rst);
			ChainDictTools.setPageCount(ui, SQL);
			ui.showBill(false, false);
			grid.redraw();
			grid.clearAllSelection();
			return true;
		}

	}

	// 重新载入上一层单据
	private class ReloadParentImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BillViewer parent = ui.getBillParent();
			if (parent == null) {
				return false;
			}
			Env env = parent.getEnv();
			BillDocument oSrcDoc = parent.getBillDoc();
			String sSrcDoc = oSrcDoc.saveToStr();
			sSrcDoc = BillMidLib.MBillContext_MidSubOperation(sSrcDoc, "LoadObject", env);
			oSrcDoc.loadFromStr(oSrcDoc.getMetaTable().getParentMetaData(), sSrcDoc);
			parent.showBill(false, false, true, false, false);
			parent.getBillUIForm().doWillSetUIStatus();
			parent.getBillUIForm().doWillAddNewRow();
			return true;
		}
	}

	private class SetGridFilter4NoTblImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGridIndex = VarUtil.toInt(paras[0]);
			String sFilter = VarUtil.toString(paras[1]);
			BillFormGrid2 grid = ui.getBillForm().getGrid(nGridIndex);
			grid.setGridFilterNoTbl(sFilter);
			return true;
		}
	}

	private class LoadData4GridNoTblImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGridIndex = VarUtil.toInt(paras[0]);
			BillFormGrid2 grid = ui.getBillForm().getGrid(nGridIndex);
			BillMetaUIGrid metaGrid = ui.getMetaTable().MetaGrids.Item(nGridIndex);
			if (paras.length > 1 && VarUtil.toBoolean(paras[1])) {
				grid.setCurrentPage(0);
			}
			int curPage = grid.getCurrentPage();
			int nShowRowCount = ui.getMetaTable().MetaGrids.Item(0).getShowRowCount();

			String sSQL = ChainDictTools.getChainSQL(ui, nGridIndex, metaGrid.GridDBSource, grid.getGridFilterNoTbl());

			ChainDictTools.setPageCount4Grid(ui, nGridIndex, sSQL);

			String sOrderBy = metaGrid.OrderBy;
			if (!StringUtil.isBlankOrNull(sOrderBy)) {
				sSQL += " order by " + sOrderBy;
			}

			// 执行分页查询
			BKRowSet rst = (BKRowSet) ui.evaluate("MidEvalExp({LoadMultiPageData4NoTbl({" + sSQL + "}," + curPage + "," + nShowRowCount + ")})", "");
			ui.getBillUIForm().loadGrid4RowSet(nGridIndex, rst);
			grid.clearAllSelection();
			return true;
		}

	}

	private class SetGridRowSet4NoTblImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGridIndex = VarUtil.toInt(paras[0]);

			if (paras.length > 1 && paras[1] instanceof BKRowSet) {
				ui.getBillUIForm().loadGrid4RowSet(nGridIndex, (BKRowSet) paras[1]);
			}
			return true;
		}
	}

	private class RefreshGrid4NoTblImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGridIndex = VarUtil.toInt(paras[0]);
			BillFormGrid2 grid = ui.getBillForm().getGrid(nGridIndex);
			ui.getBillUIForm().loadGrid4RowSet(nGridIndex, grid.getGridRowSet());
			return true;
		}

	}

	private class DefaultListWhereClauseImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String trgValue = VarUtil.toString(paras[0]);
			return ChainDictTools.getChainDicDefaultWhereClause(ui, trgValue);
		}
	}

	private class FirstDataRowImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			if (paras.length == 1) {
				return ui.getFirstDataRow(VarUtil.toInt(paras[0]));
			} else {
				return ui.getFirstDataRow();
			}
		}
	}

	private class ShowBillImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			boolean bShowBillModal = false;
			boolean bShowInnerParent = false;
			if (App.isWebMid()) {
				bShowBillModal = ui.isMbModal();
				bShowInnerParent = ui.isMbShowInnerParent();
			}
			boolean bShowMaxMinButton = true;
			boolean bConditionUI = false;
			boolean bOnTaskBar = false;

			if ((paras != null) && (paras.length > 0)) {
				if ((paras.length > 0) && !StringUtil.isBlankOrNull(paras[0])) {
					bShowBillModal = Boolean.parseBoolean(paras[0].toString());
				}
				if ((paras.length > 1) && !StringUtil.isBlankOrNull(paras[1])) {
					bShowInnerParent = Boolean.parseBoolean(paras[1].toString());
				}
				if ((paras.length > 2) && !StringUtil.isBlankOrNull(paras[2])) {
					bShowMaxMinButton = Boolean.parseBoolean(paras[2].toString());
				}
				if ((paras.length > 3) && !StringUtil.isBlankOrNull(paras[3])) {
					bConditionUI = Boolean.parseBoolean(paras[3].toString());
				}
				if ((paras.length > 4) && !StringUtil.isBlankOrNull(paras[4])) {
					bOnTaskBar = Boolean.parseBoolean(paras[4].toString());
				}
			}
			
			ui.showBill(bShowBillModal, bShowInnerParent, bShowMaxMinButton, bConditionUI, bOnTaskBar);
			ui.getBillUIForm().doWillSetUIStatus();
			ui.getBillUIForm().doWillAddNewRow();
			return true;
		}
	}

	private class GetBkmkImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BKBookmark bkmk = ui.getBookMark();
			if (bkmk == null) {
				return null;
			}
			int bkmkI = bkmk.getI();
			if (bkmk.isSubTotal()) {
				bkmkI = -bkmkI;
			}
			return bkmkI;
		}

	}

	private class SetTabVisibleImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BillUIForm.doSetTabVisible(ui, ui.BFUI().getPanelContainer(), "" + paras[0], Boolean.parseBoolean(paras[1].toString()));
			return true;
		}
	}

	private class GetMultiUIOptImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			boolean bIsParent = VarUtil.toBoolean(paras[0]);
			boolean bIsIncludeWorkFolw = VarUtil.toBoolean(paras[1]);
			String ret = "";
			BillMetaLinkedTable oTable = null;
			if (bIsParent) {
				oTable = ui.getBillParent().getBillDoc().getMetaTable().getMetaTable();
			} else {
				oTable = ui.getBillDoc().getMetaTable().getMetaTable();
			}
			List<String> oCol = oTable.getUIOptKeys();
			for (int i = 0; i < oCol.size(); i++) {
				BillMetaUIOpt oUIOpt = oTable.getUIOpt(oCol.get(i));
				if ((oUIOpt != null) && (oUIOpt.MultiAllow)) {
					ret += (oUIOpt.Caption + "," + oUIOpt.getKey() + ";");
				}
			}
			if (bIsIncludeWorkFolw) {
				Env env = App.getEnv(ui);
				BillMetaWorkFlow oMetaWorkFlow = oTable.MetaWorkFlow;
				int lRoleID = env.getRoleID();
				BillMetaData metaData = BillUIHelp.getBillMetaData();
				MetaRight oRight = App.getMetaRight(env, metaData.MergeRoleRights);
				for (BillMetaWorkFlowItem oFlowItem : oMetaWorkFlow.values()) {
					BillMetaUIOpt oUIOpt = oTable.getUIOpt(oFlowItem.OptKey);
					if (oUIOpt.MultiAllow) {
						if (CRights.hasOperationRight(env, oRight, oTable.Key, oUIOpt.getKey(), metaData.MergeRoleRights, lRoleID)) {
							ret += (oUIOpt.Caption + "," + oUIOpt.getKey() + ";");
						}
						if (oUIOpt.CanBeReserve && CRights.hasOperationRight(env, oRight, oTable.Key, oUIOpt.getKey() + "-R", metaData.MergeRoleRights, lRoleID)) {
							ret += (oUIOpt.ReserveCaption + "," + oUIOpt.getKey() + "-R" + ";");
						}
					}
				}
			}
			return ret;
		}
	}

	private class SetFocusTabByIndexImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = VarUtil.toString(paras[0]);
			int index = VarUtil.toInt(paras[1]);
			boolean refVisible = VarUtil.toBoolean(paras[2]);
			BillUIForm.doSetFocusTab(ui, key, index, refVisible);
			return true;
		}
	}

	private class SetFocusTabByKeyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = VarUtil.toString(paras[0]);
			BillUIForm.doSetFocusTab(ui, key);
			return true;
		}
	}
	
	private class isFocusTabByKeyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = VarUtil.toString(paras[0]);
			return BillUIForm.isFocusTab(ui, key);
		}
	}

	private class EvalExpImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			try {
				return pEvaluateUIExp(ui, paras[0].toString(), null);
			} catch (Throwable e) {
				boolean bThrowError = true;
				if (paras.length > 1 && StringUtil.isBoolean(paras[1])) {
					bThrowError = VarUtil.toBoolean(paras[1]);
				}
				if (!bThrowError) {
					e.printStackTrace();
					return null;
				} else {
					throw e;
				}
			}
		}
	}

	private class InInitDateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			PeriodManager instance = PeriodManager.getInstance();
			Env env = App.getEnv(ui);
			BKDate dCurValue = instance.getM_sCurrentDate(env);
			BKDate dDate = dCurValue;
			BKDate dStartDate;
			BKDate m_sJustStartDate = instance.getM_sJustStartDate(env, dCurValue);
			if (m_sJustStartDate == null) {
				if (instance.getStartPeriod(env, dDate)) {
					dStartDate = dDate;
				}else {
					dStartDate = instance.getM_sStartDate();
				}
			}else {
				if (instance.getEnableExPeriod(env, dDate)) {
					dStartDate = dDate;
				}else {
					dStartDate = instance.getM_sEnableDateEx();
				}
			}
			Boolean flag = false;
			if (dStartDate.getValue() == null || dStartDate.getValue().getTime() == 0) {
				return flag;
			}
			BKDate date = new BKDate();
			date.setValue((Date)ui.getValue(paras[0].toString()));
			if (date.after(dStartDate) && 
				date.before(dCurValue)) {
					flag = true;
			}
			return flag;
		}
	}

	private class GetChangeScaleImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int lNew = 0;
			int lOld = 0;
			if (ui.getOldValue() == null) {
				return 1;
			}
			BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(paras[0].toString());
			BillMetaField oMtlFld = oFld.getItemField();
	
			Integer lMtlID = (Integer) ui.getValue(oMtlFld.Key);

			if (lMtlID <= 0) {
				return 1;
			}
	
			IDictionary dic = ui.getDictionary(oMtlFld);
			Object[] v = (Object[]) dic.getCtlValue(lMtlID, oFld.getItemPropKey(), "Scale");
			// 没有换算数据，直接返回1
			if (v == null || (v != null && v.length == 0)) {
				return 1;
			}
			BigDecimal dCurScale = BigDecimal.ZERO;
			BigDecimal dOldScale = BigDecimal.ZERO;
			lNew = VarUtil.toInt(ui.getCurValue());
			lOld = VarUtil.toInt(ui.getOldValue());

			int lIdx = -1;
			Object[] v0 = null;
			if (v[0] != null) {
				v0 = (Object[]) v[0];
				for (int i = 0; i < v0.length; i++) {
					if (v0[i] != null && ((Integer) v0[i]).equals(lNew)) {
						lIdx = i;
						break;
					}
				}
			}
			Object[] v1 = null;
			if (v[1] != null) {
				v1 = (Object[]) v[1];
			}
			if (lIdx >= 0) {
				dCurScale = VarUtil.toBigDecimal(v1[lIdx]);
				lIdx = -1;
				for (int i = 0; i < v0.length; i++) {
					if (((Integer) v0[i]).intValue() == lOld) {
						lIdx = i;
					}
				}

				if (lIdx >= 0) {
					dOldScale = VarUtil.toBigDecimal(v1[lIdx]);
					if (dCurScale.signum() == 0) {
						dCurScale = BigDecimal.ONE;
					}
					if (dOldScale.signum() == 0) {
						dOldScale = BigDecimal.ONE;
					}
					return dCurScale.divide(dOldScale);
				}
				return 1;
			}
			return 1;
		}
	}

	private class GetBKRowSetByDicImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String dicKey = VarUtil.toString(paras[0]);
			Env env = App.getEnv(ui);
			IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(env, dicKey);
			BillMetaLinkedTable itemMetaTable = BillUIHelp.getBillMetaData().MetaTables.Item(dicKey).getLinkedTable();
			String sTableName = itemMetaTable.PropItems.Item(1).TableName;
			ControlUnit headCtl = ui.BFUI().getHeadCtrl(ui.GetCurFld().Key);
			IUnitDict unit = (IUnitDict) headCtl.getType();
			DicProfileWrapper wrapper = unit.getModel().getDicProfile();
			IFilterData oFilter = wrapper.filter;
			EnumItemMatchMask oMask = wrapper.treeMask;
			List<String> idList = new ArrayList<>();
			if (paras[1] != null && VarUtil.toString(paras[1]).length() > 0) {
				String[] dicIDs = VarUtil.toString(paras[1]).split(";");
				for (int i = 0; i < dicIDs.length; i++) {
					int dicID = VarUtil.toInt(dicIDs[i]);
					Integer[] childIds = oDic.getChildren(dicID, oFilter, oMask);
					Integer[] parentIds = oDic.getParentIDPath(dicID);
					// 只放入转换后的数字ID，防止SQL注入
					idList.add(VarUtil.toString(dicID));
					for (int cId : childIds) {
						idList.add(VarUtil.toString(cId));
					}
					for (int pId : parentIds) {
						idList.add(VarUtil.toString(pId));
					}
				}
				String ids = idList.toString().substring(1, idList.toString().length() - 1);
				StringBuffer sSQL = new StringBuffer();
				if (paras[2] != null && VarUtil.toString(paras[2]).length() > 0) {
					String[] vKeys = StringUtil.split((String) paras[2], ":");
					sSQL.append("select");
					for (String vKey : vKeys) {
						sSQL.append(" ").append(vKey).append(",");
					}
					sSQL.delete(sSQL.length() - 1, sSQL.length());
					sSQL.append(" from " + sTableName + " where id in (" + ids + ") order by tleft");
				}
				else {
					sSQL.append("select * from " + sTableName + " where id in (" + ids + ") order by tleft");
				}
				BKRowSet rst = null;
				rst = BillMidLib.MBillContext_DBQuery(sSQL.toString(), env);
				return rst;
			} else {
				return null;
			}
		}
	}
}
