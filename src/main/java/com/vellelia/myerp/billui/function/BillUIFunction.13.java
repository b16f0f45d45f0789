package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.mod.ModEapCondition;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import java.util.ArrayList;

/**
 * Bill UI formula functions, among them nested implementations that check
 * bracket balance, update grid data, add rows, count rows, set condition list
 * values, convert cell types, and read or set row heights for bill UI elements.
 */
public class BillUIFunction implements IUIFunction, IUIFunction2 {

	/**
	 * 校验左右圆括号是否匹配
	 * 
	 */
	private class CheckGridBracketImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			// 获取调用参数
			boolean bRaiseErr = false; // 是否抛出异常
			boolean bPopInfo = false; // 是否弹出提示框
			if (paras.length > 2) {
				// Only a case-insensitive "TRUE" turns a flag on; a missing or other value leaves
				// it off.
				if (VarUtil.toString(paras[2]).equalsIgnoreCase("TRUE")) {
					bRaiseErr = true;
				}
			}
			if (paras.length > 3) {
				if (VarUtil.toString(paras[3]).equalsIgnoreCase("TRUE")) {
					bPopInfo = true;
				}
			}

			boolean bRight = pCheckGridBracket(ui, VarUtil.toString(paras[0]), VarUtil.toString(paras[1]));
			if (!bRight) // 校验失败
			{
				String sInfo = "左右括弧数量不匹配,请修正";
				if (bRaiseErr) {
					// Raising takes precedence, so no dialog is shown when both flags are set.
					throw new BKError(12345, "CheckGridBracket", sInfo);
				}
				if (bPopInfo) {
					JOptionPaneEx.showMessageDialog(ui.BFDIALOG(), sInfo, "MyERP", 1);
				}
			} else // 校验成功
			{
				String sInfo = "左右括弧匹配正确!";

				if (bPopInfo) {
					JOptionPaneEx.showMessageDialog(ui.BFDIALOG(), sInfo, "MyERP", 1);
				}
			}
		}

		// p校验左右圆括号是否匹配
		private boolean pCheckGridBracket(BillViewer ui, String sLeftBracket, String sRightBracket)
				throws Throwable {
			// 校验是否通过，true:校验成功
			boolean isChecked = true;

			BillMetaLinkedTable oTable = ui.getBillDoc().getMetaTable();
			BillMetaField oFld = oTable.MetaFields.Item(sLeftBracket);
			if (null == oFld) {
				throw new BKError("BillMetaField: " + sLeftBracket + " is null!");
			}
			int nGrid = oFld.GridIndex;

			int nGridCount = oTable.GetGridCount();
			// If the field's grid index is not below the grid count, no rows are counted and the
			// check passes.
			if (nGridCount > nGrid) {
				// 保存当前网格
				int nOldActiveGrid = ui.getActiveGrid();
				int nOldActiveRow = ui.getActiveRow();
				// 变量声明
				int nLeftBracket = 0;
				int nRightBracket = 0;

				// 选择指定的网格
				ui.setActiveGrid(nGrid);

				// 获取行数
				int nRows = ui.getActiveGridRows();
				// 获取第一个数据行
				int nFirstDataRow = ui.getFirstDataRow();

				// 遍历数据行
				for (int i = nFirstDataRow; i <= nRows; i++) {
					// 选择数据行
					ui.setActiveRow(i);
					// 数据处理
					int nLeftValue = VarUtil.toInt(ui.getValue(sLeftBracket));
					int nRightValue = VarUtil.toInt(ui.getValue(sRightBracket));
					// 累加
					nLeftBracket += nLeftValue;
					nRightBracket += nRightValue;
				}

				// 恢复当前网格和行
				ui.setActiveGrid(nOldActiveGrid);
				ui.setActiveRow(nOldActiveRow);

				// 判断括弧数量是否相等
				if (nLeftBracket != nRightBracket) {
					// 设置校验结果
					isChecked = false;
				}
			}
			return isChecked;
		}
	}

	/**
	 * 数据行更新时触发(用于明细表格)
	 * 
	 */
	private class DataUpdateImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			int nCount = paras.length;
			// At least the grid index, the condition formula and the trigger formulas are
			// required.
			if (nCount < 3) {
				throw new BKError(12345, "", "参数设置不对");
			}
			String[] sTrg; // DataUpdate触发公式集合
			if (nCount > 3) {
				// The fourth parameter is passed to String.split, so it is read as a regular
				// expression; a separator such as "|" or "." must be escaped to split literally.
				sTrg = paras[2].toString().split(paras[3].toString());
			} else {
				sTrg = paras[2].toString().split(":"); // 用:分隔出所有要触发的公式
			}

			int nGrid = VarUtil.toInt(paras[0]);

			String rowKey = "";
			// 第五个参数为行级tag
			if (nCount > 4) {
				rowKey = paras[4].toString();
			}
			// Grid -1 evaluates the condition and formulas once, without switching grid or
			// visiting rows.
			if (nGrid == -1) {
				if (ui.getUIExp().evaluateBoolean(paras[1].toString(), "GridDataUpdate公式解析错误")) {
					for (int i = 0; i < sTrg.length; i++) {
						ui.getUIExp().evaluate(sTrg[i], "");
					}
				}
			} else {

				int nOldGrid = ui.getActiveGrid();
				int nOldActiveRow = ui.getActiveRow();
				try {
					int rowTotal = 0;
					// 选择指定的网格
					ui.setActiveGrid(nGrid);
					// 获取行数
					if (rowKey.isEmpty()) {
						// Without a row tag, rows up to the last data row are visited.
						rowTotal = ui.getLastDataRow(); // 取最后一数据行
					} else {
						// With a row tag, every grid row except the trailing empty one is visited,
						// not only data rows.
						rowTotal = ui.getBillUIForm().getGridRows(nGrid) - 1; // 去除多余空行
					}

					for (int i = 1; i <= rowTotal; i++) {
						ui.setActiveRow(i);
						boolean rowMatched = false;
						if (!rowKey.isEmpty()) {
							// UI rows are 1-based while the matrix rows are 0-based, so UI row i
							// is read from matrix row i - 1.
							rowMatched = ui.getMatrix(nGrid).getRow(i - 1).getMetaRowKeyBeforeExpand()
									.equalsIgnoreCase(rowKey);
						} else {
							BKBookmark bkmk = ui.getBookMark(nGrid, i);
							// Without a row tag, fixed rows and subtotal rows are skipped; a row
							// with no bookmark still counts as a match.
							if (bkmk == null || (!bkmk.isFixRow() && !bkmk.isSubTotal())) {
								rowMatched = true;
							}
						}

						if (rowMatched) {
							// The condition is evaluated again for each matched row because the
							// active row has changed, so it and the triggered formulas see that
							// row's values.
							if (ui.getUIExp().evaluateBoolean(paras[1].toString(), "GridDataUpdate公式解析错误")) {
								for (int j = 0; j < sTrg.length; j++) {
									ui.getUIExp().evaluate(sTrg[j], "");
								}
							}
						}
					}
				}

				finally {
					// 恢复原来的网格和行
					ui.setActiveRow(nOldActiveRow);
					ui.setActiveGrid(nOldGrid);
				}
			}
		}
	}

	private class AddDtlImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			ui.addNewRow();
		}
	}

	/**
	 * 获取指定网格的行数
	 * 
	 */
	private class RowCountImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// 参数总数
			int lCount = paras.length;

			// 检查参数
			if (lCount < 1) {
				throw new BKError(12345, "", "参数设置不对");
			}

			// 获取当前网格位置
			int lOldGrid = ui.getActiveGrid();

			// 选择指定的网格
			ui.setActiveGrid(VarUtil.toInt(paras[0]));
			// 获得指定网格的行数
			int pRowCount = ui.getActiveGridRows();
			ui.getActiveGridRows();
			// The previously active grid is restored so that reading the count leaves the
			// selection unchanged.
			ui.setActiveGrid(lOldGrid);

			// 函数返回:指定网格的行数
			return pRowCount;
		}
	}

	/**
	 * 获取指定网格的真实行数(去掉多余行，非数据行)
	 * 
	 */
	private class RowTotalCountImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// 参数总数
			int lCount = paras.length;

			// 检查参数
			if (lCount < 1) {
				throw new BKError(12345, "", "参数设置不对");
			}

			int gridIndex = VarUtil.toInt(paras[0]);

			// One is subtracted for the trailing empty row, so a grid holding only that row gives
			// 0.
			return ui.getBillUIForm().getGridRows(gridIndex) - 1;
		}
	}

	/**
	 * 设置cell的下拉值
	 * 
	 */
	private class SetConditionListValueImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			// 设置条件控件的下拉值
			pSetConditionListValue(ui, paras);
		}

		private void pSetConditionListValue(BillViewer ui, Object[] paras) throws Throwable {
			// 取参数
			String sSrcFld = VarUtil.toString(paras[0]);
			String sTgtFld = VarUtil.toString(paras[1]);
			String sourceBillKey = "";
			if (paras.length >= 3) {
				sourceBillKey = VarUtil.toString(paras[2]);
			}
			Object defaultValue = null;
			if (paras.length >= 4) {
				defaultValue = paras[3];
			}
			BillMetaLinkedTable sourceTable = null;
			if (sourceBillKey.length() == 0) {
				sourceTable = ui.getBillParent().getMetaTable();
			} else {
				sourceTable = BillUIHelp.getMetaTable(sourceBillKey);
			}

			// 校验参数是否有效
			if (!pCheckParameterIsValid(ui, sSrcFld, sTgtFld) && sourceBillKey.length() <= 0) {
				return;
			}

			// 获取映射后的目标字段
			BillMetaField oTgtFld = ui.getBillDoc().getMetaTable().MetaFields.Item(sTgtFld);

			// 取父单据的字段值
			String sSrcFldValue = VarUtil.toString(ui.getValue(sSrcFld));
			// The value of the source field is used as a field key in the source table, not as
			// data.
			BillMetaField oSrcFldValueField = sourceTable.MetaFields.Item(sSrcFldValue);

			EGridColType eCellType = ModEapCondition.GetFldConvertedCellType(oSrcFldValueField);
			String sListValue = ModEapCondition.GetListValueByColType(eCellType);

			// 通过类型为string的Cell中下拉框
			String[] aPara = new String[5];
			aPara[0] = oTgtFld.Key;
			aPara[1] = sListValue;
			aPara[2] = "False";
			aPara[3] = "True";
			// Without a default value, "0" is passed as the fifth drop item parameter.
			if (defaultValue != null) {
				aPara[4] = VarUtil.toString(defaultValue);
			} else {
				aPara[4] = "0";
			}
			ui.getBillUIForm().setDropItems(aPara);
		}
	}

	// p校验传入参数是否有效
	private boolean pCheckParameterIsValid(BillViewer ui, String sSrcFld, String sTgtFld) throws Throwable {
		// 获取父单据的视图
		BillViewer oUIBillParentDoc = ui.getBillParent();

		// 获取源字段
		BillMetaField oSrcFld = ui.getBillDoc().getMetaTable().MetaFields.Item(sSrcFld);
		// 获取映射后的目标字段
		BillMetaField oTgtFld = ui.getBillDoc().getMetaTable().MetaFields.Item(sTgtFld);

		// 校验字段是不是同一个table下的
		if (null == oSrcFld || null == oTgtFld) {
			return false;
		}

		int nSrcFldGridIndex = oSrcFld.GridIndex;
		int nTgtFldGridIndex = oTgtFld.GridIndex;
		// Fields in different grids are a configuration error and throw, while a missing field
		// only returns false.
		if (nSrcFldGridIndex != nTgtFldGridIndex) {
			throw new BKError(12345, "", "SetConditionListValue传入参数无效:" + sTgtFld + "和源字段" + sSrcFld
					+ "不在同一个表格中.");
		}

		// 表头是不需要设置下拉值的
		if (null == oUIBillParentDoc) {
			return false;
		}

		// 取父单据的字段值
		String sSrcFldValue = VarUtil.toString(ui.getValue(sSrcFld));
		BillMetaField oSrcFldValueField = oUIBillParentDoc.getBillDoc().getMetaTable().MetaFields
				.Item(sSrcFldValue);
		if (null == oSrcFldValueField) {
			// 无效字段值
			return false;
		}
		// 测试通过
		return true;

	}

	/**
	 * 根据条件值转换单元格类型公式
	 * 
	 */
	private class ConvertCellTypeImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			// 设置单元格类型
			pConvertCellType(ui, paras);
		}

		private void pConvertCellType(BillViewer ui, Object[] paras) throws Throwable {
			// 取参数
			String sSrcFld = VarUtil.toString(paras[0]);
			String sTgtFld = VarUtil.toString(paras[1]);
			String sourceBillKey = "";
			if (paras.length >= 3) {
				sourceBillKey = VarUtil.toString(paras[2]);
			}
			boolean bRunTrigger = false;
			if (paras.length >= 4) {
				bRunTrigger = VarUtil.toBoolean(paras[3]);
			}
			Object defaultValue = null;
			if (paras.length >= 5) {
				defaultValue = paras[4];
			}

			// 校验参数是否有效
			if (!pCheckParameterIsValid(ui, sSrcFld, sTgtFld) && sourceBillKey.length() == 0) {
				return;
			}

			String sSrcFldValue = "";
			int iActiveGrid = -1;
			int iCol = 0, iActiveRow = -1;
			BillMetaLinkedTable sourceTable = null;
			if (sourceBillKey.length() == 0) {
				sourceTable = ui.getBillParent().getBillDoc().getMetaTable();
			} else {
				sourceTable = BillUIHelp.getMetaTable(sourceBillKey);
			}
			// 取父单据的字段值
			sSrcFldValue = VarUtil.toString(ui.getValue(sSrcFld));
			// A blank source value leaves the cell type unchanged; a value that is not a field key
			// in the source table also returns silently.
			if (!StringUtil.isBlankOrStrNull(sSrcFldValue)) {
				iActiveGrid = ui.getActiveGrid();
				iActiveRow = ui.getActiveRow();
				BillMetaField oSrcFldValueFld = sourceTable.MetaFields.Item(sSrcFldValue);
				if (oSrcFldValueFld == null)
					return;
				EGridColType eCellType = ModEapCondition.GetFldConvertedCellType(oSrcFldValueFld);

				// 获取映射后的目标字段
				BillMetaField oTgtFld = ui.getBillDoc().getMetaTable().MetaFields.Item(sTgtFld);

				// The column is looked up in the active grid, so only the cell in the active row
				// is converted.
				iCol = ui.BFUI().getColumnIndexByKey(iActiveGrid, sTgtFld);

				// 修改cell类型
				ModEapCondition.ChangeCellTypeByColType(ui, oSrcFldValueFld, oTgtFld, eCellType, iActiveGrid,
						iActiveRow, iCol, bRunTrigger, defaultValue);

				ui.BFUI().repaint();
			}

		}
	}

	/**
	 * 根据源字段，设定目标字段的itemKey
	 * 
	 */
	private class pChangeItemKeyImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			// 取参数
			String sTgtFldKey = VarUtil.toString(paras[0]);
			// 通过字段Key获取元数据
			BillMetaField oTgtFld = ui.getMetaTable().MetaFields.Item(sTgtFldKey);
			String sSrcFldKey = VarUtil.toString(paras[1]);
			// 通过字段Key获取元数据
			BillMetaField oSrcFld = ui.getMetaTable().MetaFields.Item(sSrcFldKey);

			// 获取当前的网格
			int lActiveGrid = ui.getActiveGrid();
			// 获取当前行
			int lActiveRow = ui.getActiveRow();
			// 获取当前Col
			int lCol = ui.BFUI().getColumnIndexByKey(lActiveGrid, sTgtFldKey);

			// 把源字段的类型转换为数据类型
			EGridColType eFldType = ModEapCondition.GetFldConvertedCellType(oSrcFld);
			EControlType controlType = EControlType.parse(eFldType);
			IUnitType unitType = UnitFactory.getInstance().newUnitType2(controlType, true, false);

			// 对控件进行设定
			ui.BFUI().setCellType(lActiveGrid, lActiveRow, lCol, unitType);

			// 给 Cell 设置额外数据
			ui.BFUI().getGrid(lActiveGrid).setExtendedData(oSrcFld, lActiveRow, lCol);
			// 设置字典控件的ItemKey和匹配掩码
			IUnitDict dictType = (IUnitDict) unitType;
			dictType.setItemKey(oSrcFld.getItemKey());
			dictType.setMask(oSrcFld.getItemMatchMask());

			// 对目标字段的ItemKey进行设定，以便取值时，能对应到options的字符
			oTgtFld.setItemKey(oSrcFld.getItemKey());
			// The target value is reset to -1 after its item key changes.
			ui.setValue(oTgtFld.Key, -1);

			ui.BFUI().repaint();

		}
	}

	/**
	 * 设置控件的行高
	 * 
	 */
	private class SetRowHeightByKeyImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			int iRow = 0;
			int iControlHeight = 0;
			// 指定的单元格高度
			double dHeightValue = VarUtil.toDouble(paras[1]);
			// 控件所在的PanelKey
			String sPanelKey = "";
			// The first parameter is tried as a field key first; otherwise it is matched
			// case-insensitively against grid keys, and the first match wins.
			if (!ui.getBillDoc().getMetaTable().MetaFields.exists(StringUtil.CStr(paras[0]))) {
				for (int i = 0; i < ui.getBillDoc().getMetaTable().GetGridCount(); i++) {
					BillMetaUIGrid oGrid = ui.getBillDoc().getMetaTable().getUIGrid(i);
					if (oGrid.Key.equalsIgnoreCase(StringUtil.CStr(paras[0]))) {
						sPanelKey = oGrid.PanelKey;
						iRow = oGrid.Top;
						iControlHeight = oGrid.Height;
						break;

					}
				}

			} else {
				// 通过fld的key来设定控件的行高
				BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(StringUtil.CStr(paras[0]));
				BillMetaUICommon oUICommon = oFld.getUICommon();
				if (null != oUICommon) {
					sPanelKey = oUICommon.PanelKey;
					iRow = oUICommon.top;
					iControlHeight = oUICommon.height;
				}
			}

			// An unknown key or a field with no UI common data leaves the panel key empty, so no
			// height is set.
			if (sPanelKey.length() > 0) {
				// 取得Panel
				IBillFormPanel oPanel = ui.getBillForm().getPanelContainer().getPanel(sPanelKey);
				// The control covers iControlHeight rows starting at its top row; with top 3 and
				// height 2, rows 3 and 4 both get the given height.
				for (int i = 0; i < iControlHeight; i++) {
					oPanel.setRowHeight(iRow + i, dHeightValue);
				}

			}
		}

	}

	private class SetAdvancedSearchConditionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			// Only the first two parameters are passed through the zero-level term conversion; the
			// third is used as given and the fourth, an optional bill key, defaults to empty.
			String[] sParas = { VarUtil.toString(paras[0]), VarUtil.toString(paras[1]) };
			sParas = ModEapCondition.UnTransZeroLevelTermsPropertys(sParas);
			String sBillKey = "";
			if (paras.length > 3)
				sBillKey = paras[3].toString();

			ModEapCondition.pSetDefaultConditionValue(ui, sParas[0], sParas[1], VarUtil.toString(paras[2]),
					sBillKey);

			return true;
		}

	}

	private class GetConditionListValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] p) throws Throwable {
			if (p.length >= 2) {
				return pGetConditionListValue(ui, VarUtil.toString(p[0]), VarUtil.toString(p[1]));
			}
			// With a single parameter the parent bill's table is used as the source.
			return pGetConditionListValue(ui, VarUtil.toString(p[0]), "");
		}

		private String pGetConditionListValue(BillViewer ui, String sSrcFld, String sSourceBillKey)
				throws Throwable {
			// 获取父单据
			BillMetaLinkedTable soureTable = null;
			if (sSourceBillKey.length() > 0) {
				soureTable = BillUIHelp.getMetaTable(sSourceBillKey);
			} else {
				// Without an explicit bill key and without a parent bill there is nothing to look
				// up, so the list is empty.
				if (ui.getBillParent() == null)
					return "";
				soureTable = ui.getBillParent().getMetaTable();
			}

			// 转换后的字段
			String sListValue = "";

			// 校验初始动态下拉框是否存在
			BillMetaField oSrcFld = ui.getBillDoc().getMetaTable().MetaFields.Item(sSrcFld);
			if (null == oSrcFld) {
				return "";
			}

			// 获取源字段的值
			String sSrcFldValue = (String) ui.getValue(sSrcFld);

			if (null != sSrcFldValue && sSrcFldValue.length() > 0) {
				// 源字段所有的值
				BillMetaField oSrcFldValueField = soureTable.MetaFields.Item(sSrcFldValue);
				if (null != oSrcFldValueField) {
					// 把原数据的类型转换为数据类型
					EGridColType eCellType = ModEapCondition.GetFldConvertedCellType(oSrcFldValueField);
					sListValue = ModEapCondition.GetListValueByColType(eCellType);
				}
			}

			return sListValue;
		}

	}

	/**
	 * 获取控件的行高总和
	 * 
	 */
	private class GetRowHeightByKeyImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] p) throws Throwable {
			int iCalcRow = 0;
			int iCtrlHeight = 0;
			double dReturnValue = 0;
			String sPanelKey = "";
			if (!ui.getBillDoc().getMetaTable().MetaFields.exists(VarUtil.toString(p[0]))) {
				for (int i = 0; i < ui.getBillDoc().getMetaTable().GetGridCount(); i++) {
					BillMetaUIGrid oGrid = ui.getBillDoc().getMetaTable().getUIGrid(i);
					if (oGrid.Key.equalsIgnoreCase(VarUtil.toString(p[0]))) {
						sPanelKey = oGrid.PanelKey;
						iCalcRow = oGrid.Top;
						iCtrlHeight = oGrid.Height;
						break;
					}
				}
			} else {
				// 通过字段Key获取BillMetaField对象
				BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(VarUtil.toString(p[0]));
				// 通过BillMetaField获取BillMetaUICommon
				BillMetaUICommon oUICommon = oFld.getUICommon();
				// 获取PanelKey
				if (null != oUICommon) {
					sPanelKey = oUICommon.PanelKey;
					iCalcRow = oUICommon.top;
					iCtrlHeight = oUICommon.height;
				}
			}
			if (sPanelKey.length() > 0) {
				// 获取BillMetaUIPanel
				IBillFormPanel oPanel = ui.getBillForm().getPanelContainer().getPanel(sPanelKey);

				// 计算控件的高度
				for (int i = 0; i < iCtrlHeight; i++) {
					// Row heights are summed over the rows the control covers; with top 3, height
					// 2 and row heights 20 and 25 the result is 45. An unknown key gives 0.
					dReturnValue = dReturnValue + oPanel.getRowHeight(iCalcRow + i);
				}
			}

			return dReturnValue;
		}
	}

	/**
	 * 通过sql在全局变量里面添加组合变量
	 * 
	 */
	private class AddVariablesBySQLImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] p) throws Throwable {
			boolean bEveryGet = false;
			if (p.length > 4) {
				bEveryGet = VarUtil.toBoolean(p[4]);
			}
			// An existing variable is left as it is unless the fifth parameter asks for a fresh
			// load on every call.
			boolean bExists = ui.getUIExp().evaluateBoolean("ExistsVariable(" + p[0] + ")", "");
			if (bExists && !bEveryGet) {
				return true;
			}

			// The first parameter is placed into the formula text as written.
			ui.getUIExp().evaluate("AddVariable(" + p[0] + ",True)", "");
			// The third parameter lists the column names that build each group key, separated by
			// ":".
			String[] asGroup = p[2].toString().split(":");
			ArrayList<String> vGrp = new ArrayList<String>();
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(p[1].toString(), App.getEnv(ui));
			rst.bkBeforeFirst();
			while (rst.bkNext()) { // 逐个遍历产生组合变量
				String sGrpKey = p[0].toString();
				for (int j = 0; j < asGroup.length; j++) {
					// With p[0] "V", columns "A:B" and row values "x" and "y", the key becomes
					// "V|x|y".
					sGrpKey += "|" + rst.bkGetString(asGroup[j]);
				}
				// When several rows give the same key, only the first row's value is added.
				if (vGrp.contains(sGrpKey)) // 相同的组合变量只添加一次
					continue;
				vGrp.add(sGrpKey);
				// The fourth parameter names the column whose value is placed into the formula
				// text as written.
				ui.getUIExp().evaluate("AddVariable({" + sGrpKey + "}," + rst.bkGetString(p[3].toString()) + ")",
						"");
			}
			return true;
		}

	}

}
