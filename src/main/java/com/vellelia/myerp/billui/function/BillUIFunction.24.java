package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billmeta.BillCommon;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.globalformula.IUIFunctionImpl2;
import com.vellelia.myerp.billui.mod.ModUITrigger;
import com.vellelia.myerp.billui.subopt.row.ResetRowNo;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.common.ui.KeyboardFocusManageTool;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.Node;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IFunctionParseDepend;
import com.vellelia.myerp.exp.dependence.IParseExpDepend;
import java.awt.Dimension;
import java.util.TreeMap;
import javax.swing.JOptionPane;

/**
 * Looks up and runs the named UI functions for bill forms.
 */
public class BillUIFunction implements IUIFunction, IUIFunction2 {
	private static TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

	private class getPopupDicBrowseFilterImpl implements IUIFunctionImpl {
		@Override
		public String eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String browseFilter = "";
			String dicFilter = ui.getDicBrowseFilter();

			if (!StringUtil.isBlankOrStrNull(dicFilter)) {
				// Each clause starts with "and ", so the result is meant to be appended to an
				// existing condition. It is empty when neither filter is set.
				browseFilter += "and (" + dicFilter + ") ";
			}
			String whereClause = ui.getDicBrowseWhereClause();
			if (!StringUtil.isBlankOrNull(whereClause)) {
				browseFilter += "and (" + whereClause + ") ";
			}
			return browseFilter;
		}
	}

	private class RunTriggersExImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// RunTriggersEx
			BillMetaFieldCollection oMetaFileds = ui.getBillDoc().getMetaTable().MetaFields;

			// Two-parameter form: the first parameter names a trigger that runs on every listed
			// field, and an empty name skips every field. One-parameter form: each listed field
			// runs its own triggers.
			if (paras.length == 2) {
				String sFields = VarUtil.toString(paras[1]);

				String[] Fields = StringUtil.split(sFields, ":");
				for (String key : Fields) {
					BillMetaField oFld = oMetaFileds.Item(key);
					if (("" + paras[0]).length() <= 0) {
						continue;
					}
					ModUITrigger.processTrigger(ui, "" + paras[0], oFld, EControlProperty.epTriggers);
				}
			} else {
				String sFields = VarUtil.toString(paras[0]);

				String[] Fields = StringUtil.split(sFields, ":");
				for (String key : Fields) {
					BillMetaField oFld = oMetaFileds.Item(key);
					if (oFld != null && oFld.Triggers != null) {
						ModUITrigger.ProcessUIFldTriggers(ui, oFld);
					}
				}
			}
			return true;
		}
	}

	private class UIRefreshImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return true;
		}
	}

	private class SetValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			boolean bRunTrigger;
			// The third parameter decides whether triggers run. It defaults to false when only a
			// key and a value are given.
			if (paras.length == 2) {
				bRunTrigger = false;
			} else {
				bRunTrigger = Boolean.parseBoolean(paras[2].toString());
			}

			ui.setValue("" + paras[0], bRunTrigger, true, paras[1]);
			if (ui.getBillForm() != null)
				ui.getBillForm().repaintGrid(ui.getActiveGrid());
			return true;
		}

	}

	private class SetDropValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = VarUtil.toString(paras[0]);
			Integer id = VarUtil.toInt(paras[1]);

			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillMetaField metaField = metaTable.MetaFields.Item(key);
			BillUIForm uiForm = ui.getBillUIForm();
			if (uiForm != null) {
				// A non-negative GridIndex means the field is a grid column. Otherwise the drop
				// value goes to the head field with this key.
				if (metaField.GridIndex >= 0) {
					int columnIndex = uiForm.pGetGridCol(metaField);
					uiForm.getBillForm().setColumnDropValue(metaField.GridIndex, columnIndex, id, null);
				} else {
					uiForm.getBillForm().setHeadDropValue(key, id, null);
				}
			}

			return true;
		}

	}

	private class SetValueExImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			boolean bRunTrigger;
			if (paras.length == 2) {
				bRunTrigger = false;
			} else {
				bRunTrigger = Boolean.parseBoolean(paras[2].toString());
			}

			String sFields = VarUtil.toString(paras[0]);
			// The same value is written to every colon-separated key.
			String[] Fields = StringUtil.splitHasNVL(sFields, ":");
			for (String key : Fields) {
				ui.setValue(key, bRunTrigger, true, paras[1]);
			}

			if (ui.getBillForm() != null)
				ui.getBillForm().repaintGrid(ui.getActiveGrid());
			return true;
		}
	}

	private class InstrRImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Backslashes are turned into forward slashes on both sides before the search. The
			// result is a 0-based index, or -1 when the text is not found.
			return StringUtil.replaceAll("" + paras[0], "\\", "/").lastIndexOf(StringUtil.replaceAll("" + paras[1], "\\", "/"));
		}

	}

	private class SetFormSizeImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// 第一个参数为高，第二个参数为宽，均按17换算
			Double width = VarUtil.toDouble(paras[1]) / 17;
			// Both inputs are divided by 17 before becoming pixels, so a height of 3400 gives 200.
			// Height is the first parameter, but Dimension takes width first.
			Double height = VarUtil.toDouble(paras[0]) / 17;
			ui.setPrefSize(new Dimension(width.intValue(), height.intValue()));
			return true;
		}

	}

	private class MsgboxImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Style codes follow the message box convention: 0 OK, 1 or 2 OK/Cancel, 3
			// Yes/No/Cancel, 4 Yes/No. A missing style means 0.
			final String vbSStyle = paras.length > 1 ? "" + paras[1] : "0";
			int vbStyle = VarUtil.toInt(vbSStyle);

			KeyboardFocusManageTool.removeEnterKey();
			int jStyle = -1;
			Object[] options = null;
			if (vbStyle == 4) {
				jStyle = JOptionPane.YES_NO_OPTION;
				options = new Object[2];
				options[0] = App.t("Yes");
				options[1] = App.t("No");
			} else if (vbStyle == 3) {
				jStyle = JOptionPane.YES_NO_CANCEL_OPTION;
				options = new Object[3];
				options[0] = App.t("Yes");
				options[1] = App.t("No");
				options[2] = App.t("Cancel");
			} else if (vbStyle == 1 || vbStyle == 2) {
				jStyle = JOptionPane.OK_CANCEL_OPTION;
				options = new Object[2];
				options[0] = App.t("OK");
				options[1] = App.t("Cancel");
			} else if (vbStyle == 0) {
				options = new Object[1];
				options[0] = App.t("OK");
				jStyle = JOptionPane.DEFAULT_OPTION;
			} else {
				DebugUtil.error("msgBox option style not find!" + vbStyle);
			}
			final String msg = App.t("" + paras[0]);
			final String title = App.t("提示");
			// On the web side the dialog cannot block, so a DelayExp is returned and maps the
			// stored answer to the same codes as the desktop branch.
			if (App.isWebMid()) {
				ModUIHelper.showMsgBox(ui, msg, title, vbStyle);
				// web端按对话框的返回值延迟计算结果
				Node node = Exp.getParseNode("switch(GetVariable(" + "__Exp_DialogRet" + ")=0," + (vbStyle == 0 ? 0 : (vbStyle == 3 || vbStyle == 4 ? 6 : 1 /* Yes */)) + ",GetVariable(" + "__Exp_DialogRet" + ")=2,2,"//
						+ "GetVariable(" + "__Exp_DialogRet" + ")=1,7,"//
						+ "GetVariable(" + "__Exp_DialogRet" + ")=-1,-1)");
				DelayExp exp = new DelayExp(ui, node);
				return exp;
			}

			// With more than one button, the second button (No or Cancel) is the default choice.
			int nRet = JOptionPaneEx.showOptionDialog(ui.BFDIALOG(), msg, title, jStyle, JOptionPane.QUESTION_MESSAGE, null, options, options != null && options.length > 1 ? options[1] : null);

			KeyboardFocusManageTool.addEnterKey();
			// Return codes are 0 for OK on style 0, 6 for Yes on styles 3 and 4, 1 for OK
			// otherwise, 7 for No, and 2 for Cancel or a closed dialog (-1).
			if (nRet == JOptionPane.YES_OPTION) {
				if (vbStyle == 0) {
					return 0;
				} // ok
				if (vbStyle == 3 || vbStyle == 4) {
					return 6;
				} // VbMsgBoxResult.vbYes
				return 1; // button 1 (Yes)
			} else if (nRet == JOptionPane.NO_OPTION) {
				return 7; // button No
			} else if (nRet == JOptionPane.CANCEL_OPTION || nRet == -1) {
				return 2;
			} else {
				DebugUtil.error("VB msgBox result not find!");
				return false;
			}

		}

	}

	private class DeleteDtlImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ui.deleteRow();
			ui.getBillForm().repaintGrid(ui.getActiveGrid());
			return true;
		}

	}

	private class ResetRowNoImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ResetRowNo rrn = new ResetRowNo();
			rrn.resetRowNo(ui);

			return true;
		}
	}

	private class ClearDateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ui.getBillDoc().clearData();
			return true;
		}
	}

	private class ResetImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int lOldGrid = 0; // 活动网格
			int lOldActiveRow = 0; // 活动网格中的行，只记住当前
			int lRow = 0;
			int lCount = 0;

			lCount = paras.length;
			if (lCount < 1) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}

			// 首先要记住现在的网格活动、行
			lOldGrid = ui.getActiveGrid();
			lOldActiveRow = ui.getActiveRow();

			ui.setActiveGrid(VarUtil.toInt(paras[0]));
			int firstRow = ui.getFirstDataRow();
			int lastRow = ui.getActiveGridRows();
			// Rows are deleted from the last to the first so that each deletion leaves the indexes
			// of the remaining rows unchanged.
			for (lRow = lastRow; lRow >= firstRow; lRow--) {
				ui.setActiveRow(lRow);
				ui.deleteRow();
			}

			// The previous grid and row are restored, so callers keep their position after the
			// grid is emptied.
			ui.setActiveGrid(lOldGrid);
			ui.setActiveRow(lOldActiveRow);
			return true;
		}
	}

	private class DBBatchSQLImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int lSize = paras.length;
			// With no statements the query is skipped and null is returned.
			if (lSize < 1) {
				return null;
			}

			String[] sSQLs = new String[paras.length];
			for (int i = 0; i < paras.length; i++) {
				sSQLs[i] = "" + paras[i];
			}

			// 做SQL查询
			return BKMSysBase.SysDBQuery_DBBatchQuery(sSQLs, true, true, App.getEnv(ui));
		}
	}

	private class GetLastValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nOldRow = ui.getActiveRow();
			Object o = null;
			// The previous row is read only when it is a data row, so the first data row yields
			// null. The active row is always restored.
			if (nOldRow - 1 >= ui.getFirstDataRow()) {
				ui.setActiveRow(nOldRow - 1);
				o = ui.getValue(paras[0].toString());
				ui.setActiveRow(nOldRow);
			}
			return o;
		}
	}


	private class ShowMeObjectImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			/***************************************************************
			 * ShowMeObject函数功能：按当前单据字段的值设置过滤和参数，并执行指定的操作。
			 * 参数说明： sFldCnds:字段Key，可用冒号隔开多个字段，多个字段传入多个字段值，一一对应
			 * sFldCndsVal:字段值，多个字段值用冒号隔开
			 * sUIOpt:要执行的操作，没有使用默认值：ShowBillEx
			 * sFldVals:要传的参数，多个字段值用冒号隔开
			 * sDealWithFilter:是否"FldKey"作为过滤处理，没有传递默认为是true
			 * sFilter:追加的过滤字符串
			 */
			String[] asFldCndKey = ("" + paras[0]).split(":");//字段key
			// The limit caps the value list at the key count, so "a:b" with "1:2:3" gives values
			// "1" and "2:3"; any surplus stays joined in the last value.
			String[] asFldCndValue = ("" + paras[1]).split(":", asFldCndKey.length);//字段值，最多有asFldCndKey.length个元素

			String sUIOptKey = "ShowBillEx";//默认执行ShowBillEx操作
			if (paras.length > 2) {
				sUIOptKey = "" + paras[2];
			}

			String sParaValue = "" + paras[1];
			String[] asParaValue = asFldCndValue;

			if (paras.length > 3) {
				if (!StringUtil.isBlankOrNull(paras[3])) {
					sParaValue = "" + paras[3];
				}
				// Parameter values are split to the same length as the condition values, so index
				// i always refers to the same field in both arrays.
				asParaValue = sParaValue.split(":", asFldCndValue.length);
			}
			for (int i = 0; i < asParaValue.length; i++) {
				// A blank parameter value falls back to the condition value at the same position,
				// so passing only conditions also fills the parameter dictionary.
				if (StringUtil.isBlankOrNull(asParaValue[i]) && !StringUtil.isBlankOrNull(asFldCndValue[i])) {
					asParaValue[i] = asFldCndValue[i];
				}
			}
			String sFilter = "";

			String[] aDealWithFilter = null;
			if (paras.length > 4) {
				aDealWithFilter = ("" + paras[4]).split(":", asFldCndValue.length);
			}
			for (int i = 0; i < asFldCndKey.length; i++) {
				if (asFldCndKey[i].length() > 0) {
					boolean bDealWithFilter;
					if (aDealWithFilter != null && aDealWithFilter.length > i && !StringUtil.isBlankOrNull(aDealWithFilter[i])) {
						bDealWithFilter = new Boolean("" + aDealWithFilter[i]);
					} else {
						bDealWithFilter = true; // 默认需要处理成过滤
					}

					// 这里只能简单字段，不能是表格，只能单据字段
					BillMetaField oFld = ui.getMetaTable().MetaFields.Item(asFldCndKey[i]);

					// For numeric fields the flag is replaced: zero means no filter and any other
					// value means filter, whatever the fifth parameter said.
					if (oFld.FieldType == EBillFieldType.ebftDecimal || oFld.FieldType == EBillFieldType.ebftInt) {
						bDealWithFilter = VarUtil.toBigDecimal(asFldCndValue[i]).signum() != 0;
					}

					// 对于字符型类型或者值不为0的数值型字段类型进行处理,如果处理不成功，就是""
					if (bDealWithFilter) {
						String sTemp = BillCommon.getFldFilter(ui.getMetaTable(), asFldCndKey[i], asFldCndValue[i], App.getEnv(ui));
						if (!StringUtil.isBlankOrNull(sTemp)) {
							sFilter += sTemp + " and ";
						}
					}
					ui.getBillDoc().paraDictionary.set(asFldCndKey[i], asParaValue[i]);
				}
			}
			String sParaFilter = "";
			if (!StringUtil.isBlankOrNull(sFilter)) {//去掉末尾的 and
				// The filter ends with " and ", so dropping the last four characters removes "and
				// " and leaves a trailing space.
				sFilter = StringUtil.left(sFilter, StringUtil.len(sFilter) - 4);
			}
			if (paras.length > 5) {
				sParaFilter = !StringUtil.isBlankOrNull(paras[5]) ? "" + paras[5] : "";
			}
			if (!StringUtil.isBlankOrNull(sParaFilter)) {
				sFilter = StringUtil.len(sFilter) > 0 ? sFilter + " and " + sParaFilter : sParaFilter;
			}

			// 先清空所有表的过滤，再只给第一个表设置过滤
			for (int i = 0; i <= ui.getBillDoc().getMetaTable().GetTableCount(); i++) {
				ui.getBillDoc().setTableFilter(i, "");
			}
			ui.getBillDoc().setTableFilter(0, sFilter);

			// The filters and parameters must be set before the operation runs, because the
			// operation reads them from the bill document.
			ui.getUIOperationCenter().doOpt(sUIOptKey);
			return true;
		}
	}

	private class GetFixColForPrintImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			if (paras.length < 1) {
				return false;
			}

			return null;
		}
	}

	/**
	 * Lookup is case-insensitive: names are lower-cased first, so every key in the map must be
	 * lower case.
	 */
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
		f = f.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + f);
		}
		return impl.eval(ui, f, paras);
	}

	//使用IDependence完成的IUIFunction2
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras, IDependence dependItems) throws Throwable {
		f = f.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + f);
		}

		// Only IUIFunctionImpl2 implementations receive the dependency collector. The others are
		// evaluated as in the plain form.
		if (impl instanceof IUIFunctionImpl2) {
			return ((IUIFunctionImpl2) impl).eval(ui, paras, dependItems);
		} else {
			return impl.eval(ui, f, paras);
		}
	}

	@Override
	public void parseDepend(String functionName, ASTFunOp node, IParseExpDepend globalExpProcess) throws Throwable {
		String f = functionName.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + f);
		}

		// Known functions that do not implement IFunctionParseDepend contribute no dependencies.
		// Unknown names throw.
		if (impl instanceof IFunctionParseDepend) {
			((IFunctionParseDepend) impl).parseDepend(functionName, node, globalExpProcess);
		}
	}

	@Override
	public String[] getNames() {
		// The names come back lower case and sorted, because the map is a TreeMap.
		return mapFuncImpl.keySet().toArray(new String[0]);
	}

	private Object pGetValue(BillViewer oViewer, Object[] paras, IDependence dependItems) throws Throwable {
		Object vRet;
		// 先获取元素
		BillMetaField fld = oViewer.getMetaTable().MetaFields.ItemNotNull(VarUtil.toString(paras[0]));
		// 这里针对指定行的情况特殊处理一下，其他走正常流程就好
		if (paras.length > 1 && paras[1] != null) {
			String sKey = (String) paras[0];
			int newRow = VariantConvertor.toInt(paras[1]);

			if (oViewer.getBillUIForm() == null) {
				// 没有UI时，直接从单据数据取值
				if (dependItems != null && fld != null) {
					dependItems.addDependItem(fld);
				}
				vRet = oViewer.getBillDoc().GetFieldValueByKey(sKey);
			} else {
				if (dependItems != null && fld != null) {
					dependItems.addDependItem(fld, newRow);
				}
				// 临时切换活动行取值，再恢复
				int lTempOldRow = oViewer.getActiveRow();
				oViewer.setActiveRow(newRow);
				vRet = oViewer.getBillUIForm().getValue(sKey);
				oViewer.setActiveRow(lTempOldRow);
			}
		} else {// 走正常流程
			if (dependItems != null && fld != null) {
				dependItems.addDependItem(fld, oViewer.getActiveRow(fld.GridIndex));
			}
			vRet = oViewer.getValue((String) paras[0]);
		}
		// An empty numeric or ID value becomes 0 before conversion.
		if (vRet == null || vRet.equals("")) {
			// 如果返回值为空，根据类型给默认值
			EBillFieldType eFldType = fld.FieldType;
			if (eFldType == EBillFieldType.ebftAmount || eFldType == EBillFieldType.ebftMoney || eFldType == EBillFieldType.ebftPrice || eFldType == EBillFieldType.ebftDecimal || eFldType == EBillFieldType.ebftInt || eFldType == EBillFieldType.ebftBillID || eFldType == EBillFieldType.ebftBillDtlID) {
				vRet = 0;
			}
		}

		// 有第三个参数且值为空时，使用第三个参数作为默认值
		if (paras.length > 2 && StringUtil.isBlankOrNull(vRet)) {
			return BillHelper.ConvertValue(paras[2], fld);
		} else {
			// 转换为目标类型
			return BillHelper.ConvertValue(vRet, fld);
		}
	}

	// 用来获取表格某行某列的值
	private Object pValueColRow(BillViewer oViewer, Object[] paras) throws Throwable {
		Object vRet = null;

		// 第一个参数 grid Index
		int lGridIndex = VarUtil.toInt(paras[0]);
		// 要指定的是行还是列，多个用冒号隔开
		String sColRows = VarUtil.toString(paras[1]);
		// 对应的列号、行号
		String sXYs = VarUtil.toString(paras[2]);

		// 拆开
		String[] ColRow = StringUtil.splitHasNVL(sColRows, ":");
		String[] XY = StringUtil.splitHasNVL(sXYs, ":");

		// Every selector in the second parameter needs one number in the third, at the same
		// position.
		if (ColRow.length != XY.length) {
			// 参数设置出错
			throw new BKError("ValueColRow公式参数设置错误");
		}

		// 切换到指定网格，默认取当前活动的行列
		oViewer.setActiveGrid(lGridIndex);
		int nCol = pGetActiveCol(oViewer);// 当前活动的列
		int nRow = oViewer.getBillUIForm().getCurrentRow(lGridIndex);// 活动行

		if (ColRow.length == 1) {// 只指定行 或者只指定列
			if (ColRow[0].equalsIgnoreCase("Col")) {
				// 指定列
				nCol = VarUtil.toInt(XY[0]);

			} else if (ColRow[0].equalsIgnoreCase("Row")) {
				// 指定行
				nRow = VarUtil.toInt(XY[0]);
			}
		} else if (ColRow.length == 2) {// 行列都指定
			// With two entries the first number is the column and the second is the row. An empty
			// first selector keeps the current cell.
			if (ColRow[0].length() > 0) {
				nCol = VarUtil.toInt(XY[0]);
				nRow = VarUtil.toInt(XY[1]);
			} else if (ColRow[0].length() == 0) {
				// 第一个为空时保持当前行列
			}
		}

		vRet = oViewer.getBillForm().getCellValue(lGridIndex, nRow, nCol);
		return vRet;
	}

	// GetUIMaxValue 取表格的最大值
	private Object pGetUIMaxValue(BillViewer oViewer, Object[] paras) throws Throwable {
		// Without a form, the maximum is taken from the document data.
		if (oViewer.getBillUIForm() == null) {
			// 没有UI时，从单据数据取值
			return oViewer.getBillDoc().getMaxValue((String) paras[0]);
		} else {
			// UI操作
			return oViewer.getBillUIForm().getMaxValue((String) paras[0]);
		}
	}

	private int pGetActiveCol(BillViewer oViewer) throws Throwable {
		BillMetaField oCurFld = oViewer.GetCurFld();

		// Only a current field on a data row or fixed row of a grid has a column. Any other case
		// gives -1.
		if (oCurFld != null && (oCurFld.getUILocation() == EBillFieldLocation.ebflUIDataRow || oCurFld.getUILocation() == EBillFieldLocation.ebflUIFixRow)) {
			return oViewer.getBillUIForm().pGetGridCol(oViewer.GetCurFld());
		}
		return -1;
	}
}
