package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillTerms;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.mod.ModEapCondition;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.IndexFilter;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.expand.TableIndexBookmarks;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;

public class BillUIFunction implements IUIFunction, IUIFunction2 {

	private class GroupValueImpl implements IUIFunctionImpl {

		/**
		 * 取当前字段在当前展开范围内的所有不重复的值；
		 * 行列转换表则返回该字段所有行的书签
		 *
		 * @throws Throwable
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BillMetaField curFld = ui.GetCurFld();
			BillDocument billDoc = ui.getBillDoc();
			int gridIndex = curFld.GridIndex;

			// A field linked to a data field reads from the linked field's table, not its own.
			int fldTableIndex = curFld.getLinkDataFld() != null ? curFld.getLinkDataFld().getDBLocation() : curFld.getDBLocation();
			// A column-row table holds one row per field, so rows are selected by the fieldKey
			// column instead of the current expand filter.
			if(ui.getMetaTable().isColumnRowTable(fldTableIndex)){
				BKRowSet dataRst = billDoc.getRst(fldTableIndex);
				BKBookmark[] bkmks = dataRst.fastFilter(new IndexFilter[]{new IndexFilter("fieldKey", curFld.Key)}, null);
				// No matching rows yields "" rather than an empty array.
				if(bkmks == null || bkmks.length == 0) {
					return "";
				}
				ArrayList<Object> allValue = new ArrayList<Object>();
				for(BKBookmark bkmk : bkmks) {
					// Each bookmark is paired with its table index so the caller can tell which
					// row set it belongs to.
					allValue.add(new TableIndexBookmarks(fldTableIndex, bkmk));
				}
				return allValue.toArray(new Object[0]);

			}else{
				IndexFilter[] filters = ui.expandBill.getCurExpandFieldFilter(gridIndex);
				BKRowSet dataRst = billDoc.getRst(fldTableIndex);
				BKBookmark[] bkmks = dataRst.fastFilter(filters, ui.expandBill.getCurExpandFldIndexString(gridIndex));
				if(bkmks == null || bkmks.length == 0) {
					return "";
				}
				// Moving through the bookmarks changes the row set's cursor, so its status is
				// saved here and restored after the loop.
				String rstStatus = dataRst.getRowSetStatus();
				ArrayList<Object> allValue = new ArrayList<Object>();
				for(BKBookmark bkmk : bkmks) {
					dataRst.setBookMark(bkmk);
					Object value = dataRst.bkGetObject(curFld.DBColumnName);
					// Values are deduplicated by equals and kept in first-seen order; a null value
					// is kept once like any other.
					if(!allValue.contains(value)) {
						allValue.add(value);
					}
				}
				dataRst.setRowSetStatus(rstStatus);
				return allValue.toArray(new Object[0]);
			}
		}

	}

	private class LevelInExpandDicTreeImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The argument is inserted into the expression text as it stands, without quoting.
			return ui.evaluate("getProp(" + paras[0] + ",level)", "");
		}

	}

	private class GetAdvancedSearchDescriptionImpl implements IUIFunctionImpl {

		/*
		 * 高级过滤中获得设定描述规则文字
		 * */

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			String sReturn = "";
			// A non-numeric grid argument becomes -1.
			int iGrid = StringUtil.isNumeric(paras[0]) ? VarUtil.toInt(paras[0]) : -1;
			// Colons separate column keys in the argument, so "A:B:C" becomes "A,B,C".
			String sColKeys = VarUtil.toString(paras[1]).replaceAll(":", ",");

			sReturn = ModEapCondition.GetAVSDescription(ui, iGrid, sColKeys);

			return sReturn;
		}
	}

	private class GetAdvancedSearchStringImpl implements IUIFunctionImpl {

		/*
		 * 高级过滤中获得生成的Where语句
		 * 参数3：为true时保存查询方案；参数4：方案键前缀；参数5：单据键
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int iGrid = -1;
			String sColKeys = "";
			String sUsgPreKey = "";
			String sReturn = "";
			boolean bSaveUserCfg = false;

			// Saving is on only when a third argument is present and equals "true", ignoring case.
			if (paras.length > 2 && paras[2].toString().equalsIgnoreCase("true"))
				bSaveUserCfg = true;

			if (StringUtil.isNumeric(paras[0]))
				iGrid = VarUtil.toInt(paras[0]);

			sColKeys = paras[1].toString().replaceAll(":", ",");
			if (paras.length > 3)
				sUsgPreKey = paras[3].toString();
			String sBillKey = "";
			if (paras.length > 4) {
				sBillKey = paras[4].toString();
			}
			sReturn = pGetAdvancedSearchWhereClause(ui, iGrid, sColKeys, bSaveUserCfg, sUsgPreKey, sBillKey);

			return sReturn;

		}

		private String pGetAdvancedSearchWhereClause(BillViewer ui, int iGrid, String sColKeys, boolean bSaveUserCfg, String sUsgPreKey, String sBillKey)
				throws Throwable {
			if (sUsgPreKey == null)
				sUsgPreKey = "";

			BillMetaLinkedTable oTable;
			// A non-empty bill key takes the table from metadata; otherwise the parent view's
			// document supplies it, so a parent view is needed in that case.
			if (sBillKey.length() > 0) {
				oTable = BillUIHelp.getMetaTable(sBillKey);
			} else {
				BillViewer oParentUI = ui.getBillParent();
				oTable = oParentUI.getBillDoc().getMetaTable();
			}

			// The terms are passed by reference so AddGridFldTerms can replace them; the WHERE
			// clause is always read from refValue after the call.
			RefParameter<BillTerms> oTerms = new RefParameter<BillTerms>(new BillTerms(App.getEnv(ui)));
			BillTerms oAdTerms = new BillTerms(App.getEnv(ui));
			oTerms.refValue = oAdTerms;

			// A failure while adding terms is printed and swallowed; the WHERE clause is then
			// built from whatever terms exist.
			try {
				ModEapCondition.AddGridFldTerms(oTerms, ui, iGrid, sColKeys); // 添加条件
			} catch (Throwable e) {
				e.printStackTrace();
			}

			String sReturn = "";
			sReturn = oTerms.refValue.getWhereClause(oTable, false, ui, false);

			RefParameter<String> strUserCfgSolution = new RefParameter<String>();
			RefParameter<String> strUserCfgCondition = new RefParameter<String>();
			if (bSaveUserCfg) { // 保存查询方案的内容
				ModEapCondition.TransZeroLevelTermsPropertys(oTerms.refValue, strUserCfgSolution, strUserCfgCondition);
				boolean b = false;
				b = ui.evaluateBoolean("_AdvancedSearch2DB()", "是否需要保存查询方案");
				if (b) {
					// Keys are the prefix plus a fixed suffix, e.g. prefix "PO" gives
					// {POAvsSolution}; ExtraValueSet runs only when _AdvancedSearch2DB() is true,
					// while the two property sets always run.
					ui.evaluateUIExp(String.format("ExtraValueSet({%sAvsSolution},{%s})", sUsgPreKey, strUserCfgSolution.refValue));
					ui.evaluateUIExp(String.format("ExtraValueSet({%sAvsCondition},{%s})", sUsgPreKey, strUserCfgCondition.refValue));
				}
				ui.evaluateUIExp(String.format("ERAF_PropertySet({%sAvsSolution},{%s})", sUsgPreKey, strUserCfgSolution.refValue));
				ui.evaluateUIExp(String.format("ERAF_PropertySet({%sAvsCondition},{%s})", sUsgPreKey, strUserCfgCondition.refValue));
			}
			return sReturn;
		}

	}

	private class DocValueImpl implements IUIFunctionImpl {

		/**
		 * 按界面当前书签取当前表格对应行的指定列的值
		 *
		 * @throws Throwable
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BKBookmark vBkmk = ui.getBookMark();
			if (vBkmk == null)
				return null;

			BKRowSet rstDtl = ui.getBillDoc().getRst(((BillMetaUIGrid) ui.getMetaTable().MetaGrids.Item(ui.getActiveGrid())).TableIndex);
			// The grid's previous bookmark is restored after the read, so the caller sees its row
			// set cursor unchanged.
			BKBookmark vOldBkmk = rstDtl.getBookMark();
			rstDtl.setBookMark(vBkmk);
			Object oValue = rstDtl.getObject(paras[0].toString());
			rstDtl.setBookMark(vOldBkmk);
			return oValue;
		}

	}

	private class DocValueExImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BKBookmark vBkmk = ui.getBookMark();
			BKRowSet rstDtl = ui.getBillDoc().getRst(((BillMetaUIGrid) ui.getMetaTable().MetaGrids.Item(ui.getActiveGrid())).TableIndex);
			BKBookmark vOldBkmk = rstDtl.getBookMark();

			Object oValue = null;
			// An empty row set or a fixed-row bookmark yields null without moving the cursor.
			if (rstDtl.bkSize() > 0 && !vBkmk.isFixRow()) {
				rstDtl.setBookMark(vBkmk);
				oValue = rstDtl.getObject(paras[0].toString());
				rstDtl.setBookMark(vOldBkmk);
			}
			return oValue;
		}
	}

	private class SetFocusImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			ui.getBillUIForm().setFieldFocus(paras);
			return true;
		}
	}

	private class CheckFieldImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer billViewer, String f, Object[] paras) throws Throwable {
			String fldKey = VarUtil.toString(paras[0]);

			BillMetaField metaFld = billViewer.getMetaTable().MetaFields.Item(fldKey);
			// An unknown field key counts as a passed check.
			if (metaFld != null) {
				Object v = billViewer.getValue(metaFld);
				return billViewer.getBillUIForm().checkCell(metaFld, v);
			}
			return true;
		}

	}

	private class SetGridFilterImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			int gridIndex = VarUtil.toInt(paras[0]);
			String filter = VarUtil.toString(paras[1]);
			// The active grid and row are saved so refreshing and appending a row on the target
			// grid leave the caller's focus unchanged.
			int lOldActiveGrid = ui.getActiveGrid();
			int lOldActiveRow = ui.getActiveRow();
			ui.setActiveGrid(gridIndex);

			ui.SetGridFilter(gridIndex, filter);
			ui.getBillUIForm().gridRefresh(true);
			ui.getBillUIForm().addNewRow(gridIndex, -1);

			ui.setActiveGrid(lOldActiveGrid);
			ui.setActiveRow(lOldActiveRow);

			return true;
		}

	}

	/**
	 * 用于设置列表控件的下拉列表元素的方法
	 */

	private class SetDropItemsImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			if (ui.getActiveGrid() > 0) {// gridIndex>0用来判断当前焦点是否在表体上
				if (ui.getActiveRow() < 0) {// row<0用来判断表格上是否有数据
					return null;
				}
			}
			ui.getBillUIForm().setDropItems(paras);
			return null;
		}
	}

	private class SetColumnDropItemsImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			ui.getBillUIForm().setColumnDropItems(paras);
			return null;
		}

	}

	private class SetFieldForeColorImpl implements IUIFunctionImpl {

		/**
		 * 此函数设置表头字段的前景颜色
		 *
		 * @throws Throwable
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			if (paras.length < 2) {
				throw new RuntimeException("SetFieldForeColor参数不足， 需要2个参数。");
			}

			String sFieldKey = VarUtil.toString(paras[0]);
			String sColor = VarUtil.toString(paras[1]);

			ControlUnit cu = ui.BFUI().getHeadCtrl(sFieldKey);
			if (cu != null) {
				// Commas are stripped before prefixing '#', so "FF,00,00" becomes "#FF0000"; an
				// unknown head field is ignored and true is still returned.
				sColor = "#" + sColor.replaceAll(",", "");
				Color foreColor = ColorUtil.toColor(sColor);
				cu.setForeColor(foreColor);
			}
			return true;
		}
	}

	private class UpdateParentUIImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			BillMetaLinkedTable metaTable = ui.getMetaTable();

			BillViewer parentView = ui.getBillParent();
			if (parentView == null) {
				return true;
			}

			BillMetaField BillID = metaTable.getBillIDField();

			// The parent is reloaded only when the bill has an ID and this table's key differs
			// from the parent's MetaTableKey; the result is true in every case.
			if (ui.getValue(BillID) != null && !ui.getMetaTable().Key.equals(parentView.getMetaTable().MetaTableKey)) {
				parentView.evaluateUIExp("MidEvalExp({LoadObject()})+ShowBill()");
				return true;
			}

			return true;
		}

	}

	private class UpdateViewExImpl implements IUIFunctionImpl {

		/**
		 * 参数 1:父界面的表格索引
		 *
		 * @param ui
		 * @param f
		 * @param paras
		 * @return
		 * @throws Throwable
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGridIndex = VarUtil.toInt(paras[0]);
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillViewer parentView = ui.getBillParent();
			if (parentView == null) {
				return true;
			}
			BillMetaLinkedTable parentTable = parentView.getMetaTable();
			String sFilter = "";
			BillMetaField relationalFld = metaTable.getBillIDField();

			if (ui.getValue(relationalFld) == null) {
				return true;
			}

			String relationalValue = ui.getValue(relationalFld).toString();
			// The filter compares the bill ID column with the child's current bill ID value,
			// quoted by toSqlLiteral unless it is numeric.
			sFilter = relationalFld.getDBColumnName() + "=" + toSqlLiteral(relationalValue);

			int tableIndex = ((BillMetaUIGrid) parentTable.MetaGrids.Item(nGridIndex)).TableIndex;
			String tableName = parentTable.PropItems.Item(tableIndex).TableName;

			// A formula table name has its first character dropped and the rest evaluated on the
			// parent view to get the real table name.
			if (BillNormal.IsFormula(tableName)) {
				tableName = tableName.substring(1);
				tableName = parentView.evaluateString("MidEvalExp({" + tableName + "})", "");
			}

			String sSQL = "select * from " + tableName + " where " + sFilter;
			BKRowSet rstRule = BillMidLib.MBillContext_DBQuery(sSQL, ui.getEnv());
			updateGridData(parentView, nGridIndex, rstRule, relationalFld.getDBColumnName(), relationalValue);
			parentView.getBillUIForm().gridRefresh(true);
			return true;
		}

		private String toSqlLiteral(String value) {
			// Only an optional minus, digits and an optional fraction pass unquoted, so "-12.5"
			// stays as is while "1e5" or "+3" are quoted; embedded quotes are doubled, so a'b
			// becomes 'a''b'.
			if (value.matches("-?\\d+(\\.\\d+)?")) {
				return value;
			}
			return "'" + value.replace("'", "''") + "'";
		}

		private void updateGridData(BillViewer parentView, int nGridIndex, BKRowSet rstRule, String relationalColName, String relationalValue) throws SQLException {
			int tableIndex = ((BillMetaUIGrid) parentView.getMetaTable().MetaGrids.Item(nGridIndex)).TableIndex;
			BKRowSet srcRowSet = parentView.getBillDoc().getRst(tableIndex);
			// A non-empty query result means the parent has a matching row to update, or a new row
			// is inserted for it; an empty result means the record is gone, so every parent row
			// whose relation column matches is deleted.
			if (rstRule.bkSize() != 0) {
				boolean bNew = true;
				srcRowSet.bkBeforeFirst();
				while (srcRowSet.bkNext()) {
					// Rows are matched by a case-insensitive string comparison, so "ab" and "AB"
					// count as the same relation value.
					if (srcRowSet.bkGetString(relationalColName).equalsIgnoreCase(relationalValue)) {
						bNew = false;
						break;
					}
				}
				if (bNew) {
					srcRowSet.bkFirst();
					srcRowSet.bkInsertRow();
				}
				// 只复制两边都有的列
				int listFieldCount = srcRowSet.getColumnCount();
				// Column indexes are 1-based; only columns present in both row sets are copied,
				// and the rest of the row is left untouched.
				for (int i = 1; i <= listFieldCount; i++) {
					String sColumnName = srcRowSet.getColumnName(i);
					if (rstRule.existColumn(sColumnName)) {
						srcRowSet.bkUpdateObject(sColumnName, rstRule.bkGetObject(sColumnName));
					}
				}
			} else {
				srcRowSet.bkBeforeFirst();
				while (srcRowSet.bkNext()) {
					if (srcRowSet.bkGetString(relationalColName).equalsIgnoreCase(relationalValue)) {
						srcRowSet.bkDeleteRow();
					}
				}
			}
		}

	}

	private class GridRefreshImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			int gridIndex = 0;
			boolean showAllLine = false;
			if (paras != null) {
				int length = paras.length;
				if (length > 0)
					gridIndex = VarUtil.toInt(paras[0]);
				if (length > 1)
					showAllLine = VarUtil.toBoolean(paras[1]);
			}

			// With no arguments grid 0 is refreshed without showing all lines; the caller's active
			// grid and row are restored afterwards.
			int lOldActiveGrid = ui.getActiveGrid();
			int lOldActiveRow = ui.getActiveRow();
			ui.setActiveGrid(gridIndex);

			ui.getBillUIForm().gridRefresh(true, showAllLine);
			ui.getBillUIForm().addNewRow(gridIndex, -1);

			ui.setActiveGrid(lOldActiveGrid);
			ui.setActiveRow(lOldActiveRow);
			return true;
		}

	}

	private class TextImpl implements IUIFunctionImpl {

		/**
		 * 参数1: 字段键; 参数2: true表示过滤Enter符号
		 *
		 * @throws Throwable
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = VarUtil.toString(paras[0]);
			boolean keyEnter = paras.length>1 ? VarUtil.toBoolean(paras[1]) : false;
			String result = "";
			// A key equal to the table key, ignoring case, returns the form caption instead of a
			// field text.
			if (ui.getMetaTable().Key.equalsIgnoreCase(key)) { // 取表单的标题
				return ui.getMetaTable().Caption;
			}
			BillMetaField fld = ui.getMetaTable().MetaFields.Item(key);

			EBillFieldLocation lLocation = fld.getUILocation();
			if (lLocation == EBillFieldLocation.ebflHead) {
				if (fld.ControlType == EControlType.etDICTIONARY) {
					int lDicComboID = VarUtil.toInt(ui.getValue(fld));
					result = (String) ui.getDictionary(fld).getFieldValue(lDicComboID, "NAME");
				} else if (fld.ControlType == EControlType.etCOMBOBOX) {
					if (fld.FieldType == EBillFieldType.ebftStatus) {
						String sStatus = pGetUsedStatus(ui.getBillDoc().getMetaTable().Key);
						result = pGetComboxCaption(ui, fld, sStatus);
					} else {
						result = pGetComboxCaption(ui, fld);
					}
				} else if (ui.BFUI().existsHead(key)) {
					result = ui.getCaption(key);
				}
			} else if (lLocation == EBillFieldLocation.ebflUIDataRow || lLocation == EBillFieldLocation.ebflUIFixRow
					|| lLocation == EBillFieldLocation.ebflUIGroupRow) {
				result = ui.BFUI().getCellCaption(fld.GridIndex, ui.getActiveRow(), ui.getBillUIForm().pGetGridCol(fld));
			}
			// Only CR LF pairs are removed; a lone LF or CR stays.
			if (keyEnter)
				result = result.replaceAll(String.valueOf(new char[] { 13, 10 }), "");
			return result;

		}

		private String pGetComboxCaption(BillViewer ui, BillMetaField metaFld) throws Throwable {
			return pGetComboxCaption(ui, metaFld, "");
		}

		private String pGetComboxCaption(BillViewer ui, BillMetaField metaFld, String sStatus) throws Throwable {
			BillMetaUIComboBox oCombox = metaFld.getMetaUIComboBox();
			// Style 0 shows the stored value itself, style 2 maps the value to its caption, and
			// any other style gives "".
			if (oCombox.Style.get() == 0)
				return VarUtil.toString(ui.getValue(metaFld));
			else if (oCombox.Style.get() == 2) {
				String[] asCaption = null;
				String[] asValue = null;
				if (metaFld.FieldType == EBillFieldType.ebftStatus) {
					// The status string has the form "Caption,Value;Caption,Value", e.g.
					// "Open,10;Closed,20" gives captions Open, Closed and values 10, 20.
					String[] aStatus = sStatus.split(";");
					asCaption = new String[aStatus.length];
					asValue = new String[aStatus.length];
					String[] sTmp = null;
					for (int i = 0; i < aStatus.length; i++) {
						sTmp = aStatus[i].split(",");
						asCaption[i] = sTmp[0];
						asValue[i] = sTmp[1];
					}
				} else {
					asCaption = oCombox.Caption.split(";");
					asValue = oCombox.Value.split(";");
				}
				for (int l = 0; l < asValue.length; l++) {
					// Both sides go through toInt, so "010" matches a stored 10.
					if (VarUtil.toInt(asValue[l]) == VarUtil.toInt(ui.getValue(metaFld)))
						return asCaption[l];
				}
			}
			return "";
		}

		/**
		 * Collects each workflow item's status and the next status of each of its results, without
		 * duplicates and in first-seen order; keys missing from the status collection are skipped.
		 */
		private String pGetUsedStatus(String sBillKey) {
			BillMetaLinkedTable linkTbl = BillUIHelp.getBillMetaData().MetaTables.Item(sBillKey).getLinkedTable();
			BillMetaWorkFlow oWork = linkTbl.MetaWorkFlow;
			ArrayList<String> statusList = new ArrayList<String>();
			for (int i = 0; i < oWork.Count(); i++) {
				BillMetaWorkFlowItem oItem = oWork.Item(i);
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
			BillMetaStatusCollection oStatusCol = linkTbl.getParentMetaData().getStatusCollection();
			String sRet = "";
			for (int i = 0; i < statusList.size(); i++) {
				BillMetaStatus oStatus = oStatusCol.Item(statusList.get(i));
				if (oStatus != null)
					sRet += oStatus.Caption + "," + oStatus.Value + ";";
			}
			// Drops the trailing ';'; with no statuses the result stays "".
			sRet = sRet.length() > 0 ? sRet.substring(0, sRet.length() - 1) : sRet;
			return sRet;
		}
	}

}
