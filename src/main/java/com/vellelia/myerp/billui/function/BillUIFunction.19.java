package com.vellelia.myerp.billui.function;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.intf.IUnitCheckListComboBox;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.subopt.Condition;
import com.vellelia.myerp.billui.subopt.HideCol;
import com.vellelia.myerp.billui.subopt.right.RightLoad;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Each inner class implements one formula function with the same eval signature, taking the
 * viewer, the function name and the evaluated parameters.
 */
public class BillUIFunction implements IUIFunction, IUIFunction2 {

	/**
	 * Exports a field's display text: paras[0] is the field key, optional paras[1] strips CR LF
	 * from string results, optional paras[2] selects batch mode.
	 */
	private class ExportValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String key = VarUtil.toString(paras[0]);
			boolean keyEnter = paras.length > 1 ? VarUtil.toBoolean(paras[1]) : false;
			boolean bBatch = paras.length > (1 + 1) ? VarUtil.toBoolean(paras[1 + 1]) : false;// 判断是否批量生单
			Object result = "";
			// A key equal to the table's own key exports the table caption instead of a field
			// value.
			if (ui.getMetaTable().Key.equalsIgnoreCase(key)) {
				return ui.getMetaTable().Caption;
			}
			BillMetaField fld = ui.getMetaTable().MetaFields.Item(key);
			EBillFieldLocation lLocation = fld.getUILocation();

			if (lLocation == EBillFieldLocation.ebflHead) {
				if (fld.ControlType == EControlType.etDICTIONARY) {
					String sItemKey = null;
					if (fld.isHasFormulaItemKey()) { // 动态ItemKey
						sItemKey = ui.getUIExp().evaluateString(fld.getItemKey(), "计算动态ItemKey");
					} else {
						sItemKey = fld.getItemKey();
					}
					result = pGetDicCaption(App.getEnv(ui), ui.getValue(fld), sItemKey);
				} else if ((fld.ControlType == EControlType.etCOMBOBOX)) {
					if (fld.FieldType == EBillFieldType.ebftStatus) {
						String sStatus = pGetUsedStatus(ui.getBillDoc().getMetaTable().Key);
						result = pGetComboxCaption(ui.getValue(fld.Key), ui.getCaption(fld.Key), fld, sStatus);
					} else {
						result = pGetComboxCaption(ui.getValue(fld.Key), ui.getCaption(fld.Key), fld);
					}
				} else if (fld.isDecimal()) { // 数值
					result = ui.getValue(fld);
				} else if (fld.ControlType == EControlType.etCHECKBOX) {
					String text = fld.Caption + ":";
					result = ui.getValue(fld);
					// 批量生单 复选框为真时，写入“是”
					if (bBatch) {
						if (VarUtil.toBool(result)) {
							result = "是";
						} else {
							result = "";
						}
					} else {
						if (VarUtil.toBool(result)) {
							text += "是";
						} else {
							text += "否";
						}
						result = text;
					}
				} else if (fld.ControlType == EControlType.etCHECKLISTBOX) {
					IUnitType unitType = ui.getUnitType(fld);
					if (unitType != null && unitType instanceof IUnitCheckListComboBox) {
						result = pGetCheckListBoxCaption((IUnitCheckListComboBox) unitType, ui.getValue(key));
					}
				} else if (ui.BFUI().existsHead(key)) {
					result = ui.getCaption(key);
				}
			} else if (lLocation == EBillFieldLocation.ebflUIDataRow
					|| lLocation == EBillFieldLocation.ebflUIFixRow
					|| lLocation == EBillFieldLocation.ebflUIGroupRow) {
				// Grid fields are read from the active row only.
				Object value = ui.BFUI().getCellValue(fld.GridIndex, ui.getActiveRow(),
						ui.getBillUIForm().pGetGridCol(fld));
				String Caption = ui.BFUI().getCellCaption(fld.GridIndex, ui.getActiveRow(),
						ui.getBillUIForm().pGetGridCol(fld));
				if (lLocation == EBillFieldLocation.ebflUIGroupRow) {
				}
				if (fld.isDecimal()) {
					result = value;
				} else if (fld.getGridColType() == EGridColType.eGCT_DICTIONARY) {
					String sItemKey = null;
					if (fld.isHasFormulaItemKey()) { // 动态ItemKey
						sItemKey = ui.getUIExp().evaluateString(fld.getItemKey(), "计算动态ItemKey");
					} else {
						sItemKey = fld.getItemKey();
					}
					result = pGetDicCaption(App.getEnv(ui), value, sItemKey);
				} else if (fld.getGridColType() == EGridColType.eGCT_CHECKBOX) {
					result = ui.BFUI().getCellValue(fld.GridIndex, ui.getActiveRow(), ui.getBillUIForm().pGetGridCol(fld));
					if (VarUtil.toBool(result)) {
						result = "是";
					} else {
						result = "";
					}
				} else if (fld.getGridColType() == EGridColType.eGCT_COMBOLIST) {
					if (fld.FieldType == EBillFieldType.ebftStatus) {
						result = pGetGridComboxCaption(value, Caption, fld, "");
					} else {
						result = pGetGridComboxCaption(value, Caption, fld);
					}
				} else if (fld.getGridColType() == EGridColType.eGCT_CHECKLISTBOX) {
					IUnitType unitType = ui.getUnitType(fld);
					if (unitType != null && unitType instanceof IUnitCheckListComboBox) {
						result = pGetCheckListBoxCaption((IUnitCheckListComboBox) unitType, ui.getValue(key));
					}
				} else {
					result = Caption;
				}

			} else {
				// 其他位置的字段从billDoc取值
				result = ui.getBillDoc().GetFieldValueByObject(fld);
			}

			if (keyEnter && (result instanceof String)) {
				// The pattern is the two-character sequence CR LF, so only that exact pair is
				// removed; a lone "\n" or "\r" stays in the text.
				result = ((String) result).replaceAll(String.valueOf(new char[] { '\r', '\n' }), "");
			}
			return result;
		}

		/**
		 * Integer values give one caption and Integer[] give several; any other type, null, or an
		 * ID missing from the dictionary gives "".
		 */
		private String pGetDicCaption(Env env, Object value, String sItemKey) throws Throwable {
			String result = "";
			if (value != null) {
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, sItemKey);
				if (value instanceof Integer) {
					int ID = (Integer) value;
					if (dic.existsItem(ID)) {
						result = dic.getItemCaption(ID, null);
					}
				} else if (value instanceof Integer[]) {
					Integer[] IDs = (Integer[]) (Integer[]) value;
					for (int i = 0; i < IDs.length; i++) {
						Integer ID = IDs[i];
						// -1 表示全部
						if (ID != null && ID == -1) {
							// An ID of -1 adds "-1 全部," and does not stop the dictionary lookup,
							// so a -1 that also exists in the dictionary adds its caption too.
							result += ID + " 全部,";
						}
						if (ID != null && dic.existsItem(ID)) {
							result = result + dic.getItemCaption(ID, null) + ";";
						}
					}
					if (result.length() > 0) {
						// Drops the final separator, whether ',' or ';'; e.g. IDs {3,5} with
						// captions A and B give "A;B".
						result = result.substring(0, result.length() - 1);
					}
				}
			}
			return result;
		}

		private String pGetComboxCaption(Object value, String Caption, BillMetaField metaFld) throws Throwable {
			return pGetComboxCaption(value, Caption, metaFld, "");
		}

		private String pGetComboxCaption(Object value, String Caption, BillMetaField metaFld, String sStatus)
				throws Throwable {
			BillMetaUIComboBox oCombox = metaFld.getMetaUIComboBox();
			// Style 0 exports the value only, style 2 the value and its caption, and any other
			// style exports "".
			if (oCombox.Style.get() == 0) {
				return VarUtil.toString(value);
			} else if (oCombox.Style.get() == 2) {
				return VarUtil.toString(value) + " " + Caption;
			} else {
				return "";
			}
		}

		private String pGetGridComboxCaption(Object value, String Caption, BillMetaField metaFld) throws Throwable {
			return pGetGridComboxCaption(value, Caption, metaFld, "");
		}

		private String pGetGridComboxCaption(Object value, String Caption, BillMetaField metaFld, String sStatus)
				throws Throwable {
			return VarUtil.toString(value) + " " + Caption;
		}

		/**
		 * Collects every status the linked table's workflow starts from or moves to, as
		 * caption,value pairs.
		 */
		private String pGetUsedStatus(String sBillKey) {
			BillMetaLinkedTable linkTbl = BillUIHelp.getBillMetaData().MetaTables.Item(sBillKey).getLinkedTable();
			BillMetaWorkFlow oWork = linkTbl.MetaWorkFlow;
			ArrayList<String> statusList = new ArrayList<String>();
			for (int i = 0; i < oWork.Count(); i++) {
				BillMetaWorkFlowItem oItem = oWork.Item(i);
				// Duplicates are skipped, so each status appears once, in workflow order.
				if (!statusList.contains(oItem.StatusKey)) {
					statusList.add(oItem.StatusKey);
				}
				for (int i2 = 0; i2 < oItem.Count(); i2++) {
					BillMetaWFResult oWFRet = oItem.Item(i2);
					if (!statusList.contains(oWFRet.NextStatusKey)) {
						statusList.add(oWFRet.NextStatusKey);
					}
				}
			}

			// 拼成 "名称,值;名称,值" 的形式
			BillMetaStatusCollection oStatusCol = linkTbl.getParentMetaData().getStatusCollection();
			String sRet = "";
			for (int i = 0; i < statusList.size(); i++) {
				BillMetaStatus oStatus = oStatusCol.Item(statusList.get(i));
				if (oStatus != null) {
					sRet += oStatus.Caption + "," + oStatus.Value + ";";
				}
			}
			// Drops the trailing ';', e.g. "Draft,10;Done,20"; gives "" when no status is found.
			sRet = sRet.length() > 0 ? sRet.substring(0, sRet.length() - 1) : sRet;
			return sRet;
		}

		private String pGetCheckListBoxCaption(IUnitCheckListComboBox listBox, Object value) {
			String Caption = "";
			if (listBox != null && value != null) {
				String values = value.toString();
				if (!StringUtil.isBlankOrStrNull(values)) {
					// The stored value may separate items with ',' or ';'; items match
					// case-insensitively and become "value caption", joined by ';'.
					String[] splits = values.split(",|;");
					for (int i = 0; i < splits.length; i++) {
						for (int k = 0; k < listBox.getItemCount(); k++) {
							if (splits[i].equalsIgnoreCase(listBox.getItemValue(k))) {
								Caption += splits[i] + " " + listBox.getItemCaption(k) + ";";

							}
						}
					}
					if (!StringUtil.isBlankOrNull(Caption)) {
						Caption = Caption.substring(0, Caption.length() - 1);
					}
				}
			}
			return Caption;
		}
	}

	private class ChooseDealerImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			return App.getEnv(ui).getOperatorID();
		}

	}

	private class RoleRightLoadImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			RightLoad subOpt = new RightLoad();
			subOpt.doOpt(ui, "");

			return true;
		}
	}

	private class ShowMapViewImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return ui.bShowMapView;
		}
	}

	private class UnloadMapViewImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return true;
		}
	}

	private class RefreshMapViewImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return true;
		}
	}

	private class HideColImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			HideCol.action(ui);
			return true;
		}
	}

	private class ShowDicAdvanceCoditionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			Condition.showDicAdvanceCodition(ui, paras);
			return true;
		}
	}

	private class DealEapConditionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			Condition.dealCondition(ui, paras);
			return true;
		}
	}

	private class GetChainBlurConditionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return Condition.getChainBlurCondition(ui, paras);
		}
	}

	private class DealDicAdvanceConditionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			Condition.dealDicAdvanceCondition(ui, paras);
			return true;
		}
	}

	private class GetMaxPeriodDateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			String sFormat = "yyyy-MM-dd HH:mm:ss";
			Date date = BKMSysBase.getDBDate(sFormat, App.getEnv(ui));
			return VarUtil.toInt(date);
		}
	}

	private class GetPeriodFirstDateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			Date BillDate = VarUtil.toDate(paras[0]);

			Env env = App.getEnv(ui);

			return ModPeriod.getInstance(env).getPeriodMinDate4BillDate(BillDate);
		}
	}

	private class GetDateRowLevelImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			BKBookmark vBkmk = ui.getBookMark();
			// With no current bookmark the level is 0.
			if (vBkmk == null)
				return 0;

			// Fixed rows and subtotal rows give 0; a data row gives the subtotal count plus one,
			// e.g. 2 subtotal levels give 3.
			if (!vBkmk.isFixRow() && !vBkmk.isSubTotal()) {
				Integer GridIndex = VarUtil.toInt(paras[0]);

				int iSubCount = ui.GetSubTotals(GridIndex).GetSubTotalCount();

				if (iSubCount <= 0)
					return 0;
				else
					return iSubCount + 1;
			}
			return 0;
		}
	}

	private class OpenBillByIDImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {

			// Exactly two non-blank parameters, bill key and bill ID, are required.
			if (paras.length != 2 || StringUtil.isBlankOrNull(paras[0]) || StringUtil.isBlankOrNull(paras[1])) {
				throw new BKError("公式OpenBillByID()参数错误");
			}

			String billKey = paras[0] + "";
			// A non-numeric ID throws NumberFormatException here, before the try below.
			int billID = Integer.parseInt(paras[1] + "");

			try {
				BillDocument oDoc = new BillDocument(App.getEnv(ui), BillUIHelp.getMetaTable(billKey));

				BillViewer oViewer = new BillViewer(ui.getInstanceViewerMgr(), oDoc);

				oViewer.setBillParent(ui);
				oViewer.setMbModal(true);
				oViewer.showBillEx(0, 0, billID, billKey);

				ui.unloadMapView();

				ui.getBillUIForm().addOperation();
			} catch (Throwable e) {
				App.showErrorBox(e);
			}

			return true;
		}
	}

	private class InsertMapViewerRowsImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int gridIndex = 0;
			String mapBillFilter = null;
			String mapPara = null;

			try {
				gridIndex = VarUtil.toInt(paras[0]);
				mapBillFilter = paras[1] + "";
				mapPara = paras[2] + "";

			} catch (Throwable ex) {
				// Fewer than three parameters end up here as this message; a null parameter
				// becomes the string "null".
				throw new Exception("填充下推图时出错，公式InsertMapViewRows参数设置错误。");
			}

			BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
			pInsertMapViewer(ui, grid, mapBillFilter, mapPara);

			return true;
		}

		private void pInsertMapViewer(BillViewer ui, BillFormGrid2 grid, String mapBillFilter, String msPara)
				throws Throwable {
			BillDocument parentDoc = ui.getBillParent().getBillDoc();
			String mapData = BKMSysBase.getMapLayerDrawData(parentDoc.getMetaKey(), parentDoc.getBillID(),
					App.getGlobalEnv());
			JSONArray array = JSONArray.fromObject(mapData);

			HashMap<Integer, Integer> levels = new HashMap<Integer, Integer>();
			for (int i = 0; i < array.size(); i++) {
				JSONObject jsonObj = (JSONObject) array.get(i);
				Integer parentID = jsonObj.getInt("parentId");
				Integer primaryID = jsonObj.getInt("primaryID");
				// 根据父节点计算出层级，维护每个节点的层级;
				Integer level;
				// A parentId of -1 marks a root node at level 1; each child is one level deeper
				// than its parent, e.g. root, then child 2, then grandchild 3.
				if (parentID == -1) {
					level = 1;
					levels.put(primaryID, level);
				} else {
					// Relies on every parent appearing in the array before its children; an unseen
					// parentId makes levels.get return null, and the unboxing then throws a
					// NullPointerException.
					level = levels.get(parentID) + 1;
					levels.put(primaryID, level);
				}
				pInsertSubNode(ui, grid, msPara, jsonObj, level);
			}
		}

		private void pInsertSubNode(BillViewer ui, BillFormGrid2 grid, String msPara, JSONObject jsonObj, int level) {
			int row = grid.getRowCount();
			// The cells below are written at index row, the grid's row count before the insert.
			grid.insertRow(row - 1, true);
			String dictName = jsonObj.getString("dictName").replace("\n", " ");
			grid.setCellValue(row, 0, dictName);
			grid.setCellValue(row, 1, jsonObj.getString("layerItemKey"));
			grid.setCellValue(row, 2, jsonObj.getString("dictId"));
			grid.setRowLevel(row, level);
		}
	}

	private class InsertMapViewRowsImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int gridIndex = 0;
			String mapBillFilter = null;
			String mapPara = null;

			try {
				gridIndex = VarUtil.toInt(paras[0]);
				mapBillFilter = paras[1] + "";
				mapPara = paras[2] + "";

			} catch (Throwable ex) {
				throw new Exception("填充下推图时出错，公式InsertMapViewRows参数设置错误。");
			}

			BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
			pInsertMapView(ui, grid, mapBillFilter, mapPara);

			return true;
		}

		private void pInsertMapView(BillViewer ui, BillFormGrid2 grid, String mapBillFilter, String msPara)
				throws Throwable {
			BKRowSet rst = BillMidLib.MBillGetMapTree_GetMapTreeByBillType(mapBillFilter, App.getEnv(ui));

			if (rst == null || rst.bkSize() == 0)
				return;

			// Only roots (ParentID=0) are walked here.
			rst.setFilter("ParentID=0");

			String sFocus = "";
			String sFilter = "";

			// 有参数时只保留带Focus的根节点
			if (msPara.trim().length() > 0 && rst.bkSize() > 0) {
				Object[][] avFocus = rst.getRows(null, null, new String[] { "Focus" });
				for (int i = 0; i < avFocus[0].length; i++) {
					// Both sides are wrapped in commas so that a Focus value like "1" does not
					// match inside "12"; each distinct value is kept once, in first-seen order.
					if ((avFocus[0][i] != null) && !((sFocus + ",").contains(("," + avFocus[0][i] + ",")))) {
						sFocus += ("," + avFocus[0][i].toString());
					}
				}

				if (sFocus.length() > 0)
					sFocus = sFocus.substring(1);

				Object[] vFocus = sFocus.split(",");

				for (int i = 0; i < vFocus.length; i++) {
					rst.setFilter("Focus='" + vFocus[i] + "'");
					// Under each Focus filter, the current row's MapDataID is taken, so only one
					// root per Focus value is kept.
					sFilter += (" or MapDataID=" + rst.bkGetString("MapDataID"));
				}

				// substring(3) drops the leading " or", giving e.g. "(MapDataID=5 or
				// MapDataID=9)".
				sFilter = "(" + sFilter.substring(3) + ")";
				rst.setFilter(sFilter);
			}

			// Root nodes are inserted at level 2.
			int level = 2;
			while (!rst.bkIsAfterLast()) {
				// The filter and bookmark are saved before the node call and restored after it, so
				// the loop resumes on the same root under the root filter before moving on.
				String vParentFilter = rst.getStrFilter();
				BKBookmark vParentBKmark = rst.getBookMark();

				int nParentID = rst.bkGetInt("MapDataID");

				pInsertSubNode(ui, grid, msPara, rst, nParentID, level);

				rst.setFilter(vParentFilter);
				rst.setBookMark(vParentBKmark);

				rst.bkNext();
			}
		}

	}
}
