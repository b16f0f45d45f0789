/*
 * Gives bill-form scripts a set of named UI functions, each an inner IUIFunctionImpl that works on
 * the calling BillViewer, its grids, its parent and child viewers, its document row sets or a
 * remote command service. init registers every implementation under a lowercase name in a static
 * TreeMap, and eval lowercases the requested name, looks it up and forwards the viewer, name and
 * argument array. Many implementations save the viewer's active grid and row, move them to do
 * their work, and restore them before returning. Return values are read in a chain: onok and
 * oncancel write into the parent viewer's storage, and getreturnvalue and hasreturnvalue read the
 * calling viewer's own storage.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormMergeInfo;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.tool.ImageComponentData;
import com.vellelia.myerp.billform.tool.ImageComponentHelper;
import com.vellelia.myerp.billform.type.UnitDataChart;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.BillViewerStorage;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.PrintDesigner;
import com.vellelia.myerp.billui.PrintDesignerCreator;
import com.vellelia.myerp.billui.common.FormulaEditor;
import com.vellelia.myerp.billui.common.QueryFunctionHelper;
import com.vellelia.myerp.billui.container.IUnitBillContainer;
import com.vellelia.myerp.billui.script.ScriptRunner;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BKRequest;
import com.vellelia.myerp.dev.ui.ViewerTool;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.generalcmd.MidGeneralCmdDocument;
import com.vellelia.myerp.print2.util.BarCodeGenerator;
import com.hexidec.ekit.component.ExtendedHTMLEditorKit;

import java.awt.Dialog;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.ChangedCharSetException;
import javax.swing.text.Document;

public class BillUIFunction2 implements IUIFunction {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so one table is shared by every BillUIFunction2 instance; keys must be lowercase
	 * because eval lowercases the name before the lookup.
	 */
	private static TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

	/**
	 * Each construction runs init again, replacing every entry with fresh inner objects bound to
	 * the newest outer instance.
	 */
	public BillUIFunction2() {
		init();
	}

	/*
	 * 从数据源填入表格
	 */
	private class FillGridImpl implements IUIFunctionImpl {

		/**
		 * Arguments: grid index, colon-separated target field keys, colon-separated source column
		 * names, a row set, and an optional flag for running triggers (default true). Target and
		 * source keys are paired by position, so the source list needs at least as many entries as
		 * the target list. One grid row is appended for each row-set row.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {

			int gridIndex = VariantConvertor.toInt(paras[0]);
			String[] vTgtKeys = StringUtil.split((String) paras[1], ":");
			String[] vSrcKeys = StringUtil.split((String) paras[2], ":");
			BKRowSet rowSet = (BKRowSet) paras[3];
			boolean runTrigger = true;
			if (paras.length > 4) {
				runTrigger = VariantConvertor.toBool(paras[4]);
			}

			// setActiveRow below changes the viewer's row context for setValue, so the caller's
			// grid and row are saved here and put back at the end.
			int oldGridIndex = ui.getActiveGrid();
			int oldRowIndex = ui.getActiveRow();

			int keyCount = vTgtKeys.length;
			int newRowIndex = -1;
			int firstRowIndex = -1;
			int i = -1;
			BillUIForm uiForm = ui.getBillUIForm();

			if (rowSet != null) {
				for (rowSet.bkFirst(); !rowSet.bkIsAfterLast(); rowSet.bkNext()) {
					// A new row is created for each row-set row; only the first new index is kept,
					// for the focus step after the loop.
					newRowIndex = uiForm.insertNewRowAfter(gridIndex, -1);
					if (firstRowIndex == -1) {
						firstRowIndex = newRowIndex;
					}
					// setValue writes into the active row, so the new row must be made active
					// before its fields are filled.
					ui.setActiveRow(newRowIndex);
					for (i = 0; i < keyCount; i++) {
						ui.setValue(vTgtKeys[i], runTrigger, false,
								rowSet.bkGetObject(vSrcKeys[i]));
					}
				}
			}

			// Focus moves to the first inserted row only when the filled grid was the active one
			// and at least one row was added; a null or empty row set leaves firstRowIndex at -1
			// and focus unchanged.
			if (oldGridIndex == gridIndex && firstRowIndex != -1) {
				ui.setFocusRow(firstRowIndex);
			}
			// Restoring the saved grid and row must come after the focus step so that the caller
			// sees its old context; the grid is then redrawn once for all inserted rows.
			ui.setActiveGrid(oldGridIndex);
			ui.setActiveRow(oldRowIndex);
			ui.redrawGrid(gridIndex);
			return true;
		}
	}

	/*
	 * 设置所选表格的行数
	 */
	private class SetGridRowCountImpl implements IUIFunctionImpl {

		/**
		 * Arguments: grid index and new row count.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int gridIndex = VariantConvertor.toInt(paras[0]);
			int rowCount = VariantConvertor.toInt(paras[1]);
			int oldGridIndex = ui.getActiveGrid();

			ui.getBillForm().setGridRowCount(gridIndex, rowCount);
			// When the resized grid is the active one, the active row is cleared to -1 so that no
			// row index from before the resize is kept.
			if (oldGridIndex == gridIndex) {
				ui.setActiveRow(-1);
			}
			ui.redrawGrid(gridIndex);
			return true;
		}

	}

	/*
	 * 设置循环变量的状态变量
	 */
	private class SetGridEnvImpl implements IUIFunctionImpl {

		/**
		 * Sets the active grid and row and leaves them in place, so that later expressions run
		 * against that row; nothing is restored.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int gridIndex = VariantConvertor.toInt(paras[0]);
			int rowIndex = VariantConvertor.toInt(paras[1]);
			ui.setActiveGrid(gridIndex);
			ui.setActiveRow(rowIndex);
			return true;
		}
	}

	/**
	 * Returns the form's focus row for the grid index given in the first argument.
	 */
	private class GetFocusRowImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int gridIndex = VariantConvertor.toInt(paras[0]);
			BillForm billForm = ui.getBillForm();
			return billForm.getFocusRow(gridIndex);
		}
	}

	/**
	 * Collects the value of one field from every matching row of a grid into a list, in row order.
	 * Arguments: grid index, value field key, an optional criteria expression (an empty string
	 * counts as none) and an optional flag for reading from the parent viewer instead of the
	 * caller.
	 */
	private class EnumValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			BillViewer srcUI = null;
			int j = -1;
			ArrayList<Object> listValue = new ArrayList<Object>();

			int gridIndex = VariantConvertor.toInt(paras[0]);
			BillMetaField valueField = null;
			String valueFieldKey = VariantConvertor.toString(paras[1]);
			String criteria = null;
			BillMetaField metaSelectFld = null;
			// With no criteria, a row matches when the grid's first select-type detail field is
			// true; with criteria, a row matches when the expression evaluates true on that row.
			if (paras.length > 2) {
				criteria = (String) paras[2];
				if (criteria != null && criteria.isEmpty())
					criteria = null;
			}
			boolean fromParent = false;
			if (paras.length > 3) {
				fromParent = VariantConvertor.toBool(paras[3]);
			}
			if (fromParent) {
				srcUI = ui.getBillParent();
			} else {
				srcUI = ui;
			}

			BillMetaLinkedTable metaTable = srcUI.getMetaTable();
			BillMetaFieldCollection dtlFields = metaTable
					.getDtlFields(gridIndex);
			// The value field is looked up in the source viewer's full field collection, not only
			// in the grid's detail fields.
			valueField = metaTable.MetaFields.Item(valueFieldKey);
			// Only the first ebftSelect field in detail order is used, and it is searched for only
			// when no criteria is given.
			if (criteria == null) {
				int count = dtlFields.Count();
				BillMetaField tmpFld = null;
				for (j = 0; j < count; j++) {
					tmpFld = dtlFields.Item(j);
					if (tmpFld.FieldType == EBillFieldType.ebftSelect) {
						metaSelectFld = tmpFld;
						break;
					}
				}
			}

			// Each row is made active so that getValue and evaluateBooleanExp read that row; the
			// source viewer's grid and row are restored after the loop.
			int oldGridIndex = srcUI.getActiveGrid();
			int oldRowIndex = srcUI.getActiveRow();
			srcUI.setActiveGrid(gridIndex);
			int rowCount = srcUI.getGridRows(gridIndex);
			int firstDataRow = srcUI.getFirstDataRow(gridIndex);
			Object value = null;
			boolean match = false;
			// Scans from the first data row to rowCount inclusive. Example: select flags true,
			// false, true on three data rows give a list of two values, from the first and third
			// rows.
			for (int i = firstDataRow; i <= rowCount; i++) {
				srcUI.setActiveRow(i);
				match = false;
				if (criteria == null) {
					if (VariantConvertor.toBoolean(srcUI
							.getValue(metaSelectFld))) {
						value = srcUI.getValue(valueField);
						match = true;
					}
				} else {
					if (srcUI.evaluateBooleanExp(criteria, criteria, false)) {
						value = srcUI.getValue(valueField);
						match = true;
					}
				}
				if (match) {
					listValue.add(value);
				}
			}
			srcUI.setActiveGrid(oldGridIndex);
			srcUI.setActiveRow(oldRowIndex);
			return listValue;
		}

	}

	/*
	 * 对父窗口做计算
	 */
	private class EvalParent2Impl implements IUIFunctionImpl {

		/**
		 * Evaluates the expression in the parent viewer and returns its result; when there is no
		 * parent it returns true without evaluating anything.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String exp = (String) paras[0];
			BillViewer parentUI = ui.getBillParent();
			if (parentUI != null) {
				return parentUI.evaluateUIExp(exp);
			}
			return true;
		}
	}

	/*
	 * 对子窗口做计算
	 */
	private class EvalChild2Impl implements IUIFunctionImpl {

		/**
		 * Evaluates the expression given as the first argument in the child viewer and returns its
		 * result.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String exp = (String) paras[0];
			BillViewer childUI = ui.getBillChild();
			return childUI.evaluateUIExp(exp);
		}
	}

	/**
	 * Looks up a head control by key and returns the viewer manager of its container type.
	 */
	private class GetViewerMgrImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String key = VariantConvertor.toString(paras[0]);
			BillForm billForm = ui.getBillForm();
			ControlUnit control = billForm.getHeadCtrl(key);
			// The control's type must implement IUnitBillContainer, or this cast throws
			// ClassCastException.
			IUnitBillContainer typeContainer = (IUnitBillContainer) control
					.getType();
			return typeContainer.getBillViewerMgr();
		}
	}

	/**
	 * Clears every child held by the container type of the head control named by the first
	 * argument.
	 */
	private class ClearViewerMgrImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String key = VariantConvertor.toString(paras[0]);
			BillForm billForm = ui.getBillForm();
			ControlUnit control = billForm.getHeadCtrl(key);
			IUnitBillContainer typeContainer = (IUnitBillContainer) control
					.getType();
			typeContainer.clearAllChild();
			return true;
		}
	}

	/*
	 * 执行javascript脚本,需要设置脚本的名称
	 */
	private class ExecJSImpl implements IUIFunctionImpl {

		/**
		 * Runs a named function from the script source stored in the metadata. Only the first
		 * argument, the function name, is passed on to ScriptRunner.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			// The source bytes are decoded below with the platform default charset, because new
			// String(byte[]) uses it.
			byte[] b = ui.getMetaTable().getJSData();
			if (b == null) {
				throw new RuntimeException(App.t("无法加载javascript源文件"));
			}

			if (paras.length == 0) {
				throw new RuntimeException(App.t("未指定js的函数名"));
			}

			return ScriptRunner
					.runScript(ui, new String(b), paras[0].toString());
		}
	}

	/**
	 * Changes the corporation ID on the caller's environment, taken from the first argument as an
	 * int.
	 */
	private class setCorpIDImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int corpID = VariantConvertor.toInt(paras[0]);
			ui.getEnv().setCorpID(corpID);
			return true;
		}

	}

	// 获取单据的billid
	private class GetBillIDImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return ui.getBillDoc().getBillID();
		}
	}

	// 获取界面的viewid
	private class GetViewIDImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return ui.getViewID();
		}
	}

	// 注册界面选项回调函数
	private class RegUIOptCallbackImpl implements IUIFunctionImpl {

		/**
		 * Arguments: option key, callback, target viewer and executor viewer. A null target makes
		 * this a no-op that still returns true.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String uiOptKey = (String) paras[0];
			String callback = (String) paras[1];
			BillViewer targetViewer = (BillViewer) paras[2];
			BillViewer executor = (BillViewer) paras[3];
			if (targetViewer != null) {
				targetViewer.registerUIOptCallback(uiOptKey, callback, executor);
			}
			return true;
		}
	}

	// 刷新表头核对规则
	private class RefreshCheckRuleImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			ui.getBillUIForm().checkHeadCheckRule();
			return true;
		}

	}

	// 获取子界面
	private class GetChildImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return ui.getBillChild();
		}

	}

	// 获取父界面
	private class GetParentImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return ui.getBillParent();
		}

	}

	// 获取子界面的单据对象
	private class GetChildDocImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return ui.getBillChild().getBillDoc();
		}

	}

	// 获取父界面的单据对象
	private class GetParentDocImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return ui.getBillParent().getBillDoc();
		}
	}

	// 拷贝测试方法
	private class DoMapTestImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			BillForm billForm = ui.getBillForm();
			billForm.activateCell(0, 2, "bizhong_1");

			return true;
		}

	}

	// sortGrid(表格索引,字段列表冒号分隔,排序方式冒号分隔)
	private class SortGridImpl implements IUIFunctionImpl {

		/**
		 * Sorts a grid by several columns. Arguments: grid index, colon-separated field keys and
		 * colon-separated descending flags paired by position. For example, "name:qty" with "a:b"
		 * sorts by name using the flag from "a", then by qty using the flag from "b". The flag
		 * list needs at least as many entries as the key list.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int gridIndex = VariantConvertor.toInt(paras[0]);
			String strColumns = (String) paras[1];
			String strDescs = (String) paras[2];

			// An empty key list returns null instead of true and leaves the grid unsorted.
			if (strColumns.isEmpty() == true) {
				return null;
			}

			String[] vColumnKey = strColumns.split(":");
			String[] vDescValue = strDescs.split(":");

			int length = vColumnKey.length;

			int[] vColumn = new int[length];
			boolean[] vDesc = new boolean[length];

			int i;
			String columnKey = null;
			BillUIForm uiForm = ui.getBillUIForm();

			int columnIndex = -1;
			boolean bDesc = false;
			// Field keys are turned into grid column indexes through the UI form, because
			// sortByColumnSet works with column positions.
			for (i = 0; i < length; i++) {
				columnKey = vColumnKey[i];

				// 根据fieldKey来找对应的columnIndex
				columnIndex = uiForm.getGridColumnIndexByFieldKey(gridIndex,
						columnKey);
				vColumn[i] = columnIndex;

				bDesc = VariantConvertor.toBoolean(vDescValue[i]);
				vDesc[i] = bDesc;
			}

			BillForm billForm = uiForm.getBillForm();
			BillFormGrid2 grid = billForm.getGrid(gridIndex);

			// Both arrays have the same length, one entry per sort key, in priority order.
			grid.sortByColumnSet(vColumn, vDesc);
			return true;
		}

	}

	// 文档内容加载
	private class LoadDocModuleImpl implements IUIFunctionImpl {

		/**
		 * Downloads a file and returns its contents as a string. The bytes are first parsed as
		 * HTML only to find a charset declared in a META tag; the parsed document is then
		 * discarded.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String filepath = (String) paras[0];
			byte[] buffer = BKMSysBase.SysFileBank_FileDownload(filepath,
					ui.getEnv());

			// The editor kit raises ChangedCharSetException when the markup declares a charset
			// other than the current one; that is how the encoding is found.
			ExtendedHTMLEditorKit rek = new ExtendedHTMLEditorKit();
			final Document doc = rek.createDefaultDocument();

			// Stays null when parsing finishes without a charset change, and the bytes are then
			// decoded with the platform default charset.
			String whatEncoding = null;
			try {
				// 先用byte的方式解析出来
				rek.read(new java.io.ByteArrayInputStream(buffer), doc, 0);
			} catch (ChangedCharSetException ccse) {
				// This exception is thrown when the htm parser encounters a
				// <META> tag that specifies a different encoding from the
				// current one. First, we get the spec string...
				String charsetType = ccse.getCharSetSpec().toLowerCase();
				// Find the charset spec by searching for 'charset', then
				// advance past the next "="...
				int pos = charsetType.indexOf("charset");

				// charset= not specified, we cannot handle this
				if (pos == -1)
					throw ccse;

				// walk to end of charset
				while ((pos < charsetType.length()) && charsetType.charAt(pos) != '=') {
					pos++;
				}
				// ff beyond =
				pos++;
				// Example: the spec "text/html; charset=utf-8" gives "charset" at position 11 and
				// "=" at 18, so the substring from 19 trimmed is "utf-8".
				whatEncoding = charsetType.substring(pos).trim();
			}
			// The whole raw buffer is decoded here, not the parsed document text.
			if (whatEncoding == null) {
				return new String(buffer);
			} else {
				return new String(buffer, whatEncoding);
			}
		}
	}

	// 获取表格指定行的行类型
	private class GetRowTypeImpl implements IUIFunctionImpl {

		/**
		 * Arguments: grid index and an optional row index; when the row index is missing, the
		 * viewer's active row is used.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int gridIndex = VariantConvertor.toInt(paras[0]);
			int rowIndex = -1;

			if (paras.length > 1) {
				rowIndex = VariantConvertor.toInt(paras[1]);
			} else {
				rowIndex = ui.getActiveRow();
			}

			BillFormGrid2 grid = ui.getBillForm().getGrid(gridIndex);
			BillFormTableModel2 model = grid.getModel();
			BillFormRow2 row = model.getRowByIndex(rowIndex);
			return row.getRowType();
		}

	}

	// 获取指定表格行的核对状态
	private class GetRowCheckImpl implements IUIFunctionImpl {

		/**
		 * Arguments: grid index and row index; returns the check state the grid holds for that
		 * row.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int gridIndex = VariantConvertor.toInt(paras[0]);
			int rowIndex = VariantConvertor.toInt(paras[1]);

			BillFormGrid2 wrapperGrid = ui.getBillForm().getGrid(gridIndex);
			return wrapperGrid.getRowCheck(rowIndex);
		}
	}

	// 设置表格指定行的核对状态
	private class SetRowCheckImpl implements IUIFunctionImpl {

		/**
		 * Arguments: grid index, row index and the new check state.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int gridIndex = VariantConvertor.toInt(paras[0]);
			int rowIndex = VariantConvertor.toInt(paras[1]);
			boolean check = VariantConvertor.toBool(paras[2]);

			BillFormGrid2 wrapperGrid = ui.getBillForm().getGrid(gridIndex);
			wrapperGrid.setRowCheck(rowIndex, check);
			return true;
		}
	}

	// 获取界面的图片缓存内容，缓存中没有时加载并放入缓存
	private class GetCachedImageImpl implements IUIFunctionImpl {

		/**
		 * Arguments: file name and an optional config name (default empty string). The cache is
		 * keyed by file name alone, so the same file loaded under different config names shares
		 * one cache entry.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String fileName = VariantConvertor.toString(paras[0]);
			// 优先从缓存中获取，获取不到时再加载
			BillViewerStorage storage = ui.ensureStorage();
			// ensureStorage is used so that the cache exists on the first call.
			Image image = storage.getCachedImage(fileName);

			String configname = "";
			if (paras.length > 1) {
				configname = VariantConvertor.toString(paras[1]);
			}
			// The loader is called only on a cache miss.
			if (image == null) {
				ImageComponentData data = ImageComponentHelper.loadImage(
						ui.getEnv(), configname, fileName);

				// A failed load returns null and caches nothing, so the next call tries to load
				// again.
				if (data != null) {
					image = data.getImage();
					storage.setCachedImage(fileName, image);
				}
			}
			return image;
		}

	}

	// 创建一个抄送事件
	private class createCC implements IUIFunctionImpl {

		/**
		 * Sends command 0, sub-command 0, with the bill ID, bill key, user ID list and field list
		 * as slots 1, 3, 10 and 11. The first argument must be an Integer, since the cast and
		 * unboxing throw otherwise.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int billID = (Integer) paras[0];
			String billKey = (String) paras[1];
			ArrayList<Integer> CCuserList = (ArrayList) paras[2];
			ArrayList<String> fieldlist = (ArrayList) paras[3];
			MidGeneralCmdDocument doc = new MidGeneralCmdDocument();
			doc.setCmdID(0);
			doc.setSubCmdID(0);
			doc.addData(1, billID);
			doc.addData(3, billKey);
			doc.addData(10, CCuserList);
			doc.addData(11, fieldlist);
			BKRequest.invokeService(doc, App.getEnv(ui));
			return true;
		}
	}

	// 打开一个抄送事件
	private class openCC implements IUIFunctionImpl {

		/**
		 * Sends command 0, sub-command 1, with the record ID in slot 1, and reads three reply
		 * values: an Integer, a String and a list. Any other reply types make the casts throw. The
		 * call returns true.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int CCID = (Integer) paras[0];
			MidGeneralCmdDocument doc = new MidGeneralCmdDocument();
			doc.setCmdID(0);
			doc.setSubCmdID(1);
			doc.addData(1, CCID);
			MidGeneralCmdDocument ret = BKRequest
					.invokeService(doc, App.getEnv(ui));
			int billID = (Integer) ret.getValue(0);
			String metaKey = (String) ret.getValue(1);
			ArrayList<String> fieldList = (ArrayList) ret.getValue(2);
			return true;
		}

	}

	// 抄送事件更新状态（已读、未读）
	private class CCStateUpdate implements IUIFunctionImpl {

		/**
		 * Sends command 0, sub-command 2, adding the record ID and then the state, both as
		 * Integers.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int CCID = (Integer) paras[0];
			int state = (Integer) paras[1];
			MidGeneralCmdDocument doc = new MidGeneralCmdDocument();
			doc.setCmdID(0);
			doc.setSubCmdID(2);
			doc.addData(1, CCID);
			doc.addData(1, state);
			BKRequest.invokeService(doc, App.getEnv(ui));
			return true;
		}

	}

	// 删除单个抄送事件
	private class DeleteCC implements IUIFunctionImpl {

		/**
		 * Sends command 0, sub-command 3, with one record ID in slot 1.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int CCID = (Integer) paras[0];
			MidGeneralCmdDocument doc = new MidGeneralCmdDocument();
			doc.setCmdID(0);
			doc.setSubCmdID(3);
			doc.addData(1, CCID);
			BKRequest.invokeService(doc, App.getEnv(ui));
			return true;
		}

	}

	// 批量删除抄送事件
	private class BatchDeleteCC implements IUIFunctionImpl {

		/**
		 * Sends command 0, sub-command 4, with the whole ID list in slot 10.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			ArrayList<Integer> CCIDList = (ArrayList) paras[0];
			MidGeneralCmdDocument doc = new MidGeneralCmdDocument();
			doc.setCmdID(0);
			doc.setSubCmdID(4);
			doc.addData(10, CCIDList);
			BKRequest.invokeService(doc, App.getEnv(ui));
			return true;
		}

	}

	// mergeCellByKey(字段key,scope,[ref字段])
	private class MergeCellByKeyImpl implements IUIFunctionImpl {

		/**
		 * Tells the merge loop to end the current run after rowIndex. With no reference map it is
		 * always false; otherwise it is true when rowIndex is the bottom row of its group in the
		 * reference column. The map holds every row from 0 to rowCount, so the unboxing finds a
		 * value for any row the loop passes.
		 */
		private boolean checkNeedMerge(HashMap<Integer, Integer> mapRef,
				int rowIndex) {
			if (mapRef == null) {
				return false;
			}

			// For an unmerged reference row the map holds the row itself, so every row closes its
			// own run and no merge crosses it.
			int bottomRowIndex = mapRef.get(rowIndex);
			return bottomRowIndex == rowIndex;
		}

		/**
		 * Merges runs of equal captions in one grid column, keeping runs inside the merge groups
		 * of an optional reference column. Arguments: field key, scope, and an optional reference
		 * field key. An unknown field key merges nothing and still returns true.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			// 第一步，找到headkey的字段
			String fieldKey = (String) paras[0];
			String scope = (String) paras[1];
			String refFieldKey = "";
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillMetaField metaField = metaTable.MetaFields.Item(fieldKey);
			if (metaField != null) {
				// 第二步，获得gridIndex
				int gridIndex = metaField.GridIndex;
				// 第三步，找到columnIndex
				int columnIndex = ui.getGridColumnIndexByField(gridIndex,
						metaField);

				// 第四步，获得rowCount
				int rowCount = ui.getGridRows(gridIndex);

				// 第五步，获得grid
				BillFormGrid2 grid = ui.BFUI().getGrid(gridIndex);
				BillFormTableModel2 model = grid
						.getModel();
				String caption = null;

				// 第六步，获得ref字段，如果存在的话
				HashMap<Integer, Integer> mapRefBottom = null;
				BillMetaField refMetaField = null;

				// Builds a map from each row, 0 through rowCount, to the bottom row of the merge
				// group it belongs to in the reference column.
				if (paras.length > 2) {
					refFieldKey = (String) paras[2];
					refMetaField = metaTable.MetaFields.Item(refFieldKey);
					BillFormCell2 cell = null;
					int refColumnIndex = ui.getGridColumnIndexByField(gridIndex,
							refMetaField);

					mapRefBottom = new HashMap<Integer, Integer>();

					for (int i = 0; i <= rowCount; i++) {
						cell = model.getCell(i, refColumnIndex);
						if (cell.isMerged()) {
							BillFormMergeInfo mergeInfo = cell.getMergeInfo();
							// On a group head the merged-row flag is read as the span. Example: a
							// head at row 2 with flag 3 maps to bottom row 2 + 3 - 1 = 4.
							if (cell.isMergedHead()) {
								mapRefBottom.put(i,
										i + mergeInfo.getMergedRowFlag() - 1);
							} else {
								// On a non-head cell the flag is read as the distance back to the
								// head. Example: row 3 with flag 1 finds head row 2, whose span of
								// 3 gives bottom row 4.
								int headRowIndex = i
										- mergeInfo.getMergedRowFlag();
								BillFormCell2 headCell = model.getCell(
										headRowIndex, refColumnIndex);
								BillFormMergeInfo headMergeInfo = headCell
										.getMergeInfo();
								mapRefBottom.put(i, headRowIndex
										+ headMergeInfo.getMergedRowFlag() - 1);
							}
						} else {
							// Unmerged rows are their own bottom.
							mapRefBottom.put(i, i);
						}
					}
				}

				String lastCaption = null;
				int lastRowIndex = -1;

				// Walks rows 0 through rowCount, tracking the caption and start row of the current
				// run and merging a run when it ends, if it spans more than one row.
				for (int i = 0; i <= rowCount; i++) {
					BKBookmark bkmk = ui.getBookMark(gridIndex, i);
					// A missing bookmark, a fixed row or a subtotal row ends the run and is never
					// merged. Example: a run starting at row 3 ended by a subtotal at row 6 merges
					// 6 - 3 = 3 rows.
					if (bkmk == null || bkmk.isFixRow() || bkmk.isSubTotal()) {
						if (lastCaption != null && (lastRowIndex != i - 1)) {
							grid.mergeCell(lastRowIndex, columnIndex, i
									- lastRowIndex, 1);
						}
						lastCaption = null;
						lastRowIndex = -1;
					} else {
						caption = ui.getCaption(gridIndex, i, columnIndex);
						if (caption == null) {
							caption = "";
						}
						if (lastCaption == null) {
							lastCaption = caption;
							lastRowIndex = i;
						} else {
							// Captions are compared case-insensitively, with null treated as
							// empty. A run also ends when the row above is the bottom of a
							// reference group, even if the caption is the same.
							if (!caption.equalsIgnoreCase(lastCaption)
									|| checkNeedMerge(mapRefBottom, i - 1)) {
								if (lastRowIndex != i - 1) {
									grid.mergeCell(lastRowIndex, columnIndex, i
											- lastRowIndex, 1);
								}
								lastCaption = caption;
								lastRowIndex = i;
							}
						}
					}
				}
				// Closes the run that reaches the last row. Example: captions A, A, B, B, B on
				// rows 0 to 4 merge rows 0 and 1 at i = 2, then rows 2 to 4 here with a span of 4
				// - 2 + 1 = 3.
				if (lastCaption != null && lastRowIndex != rowCount) {
					grid.mergeCell(lastRowIndex, columnIndex, rowCount
							- lastRowIndex + 1, 1);
				}
			}
			return true;
		}
	}

	// 设置图形报表的类型
	private class SetChartTypeImpl implements IUIFunctionImpl {
		/**
		 * Arguments: field key and chart type. A BKError is thrown when the key names no control
		 * or when the control's data is not a chart.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String fieldKey = (String) paras[0];
			int type = VariantConvertor.toInt(paras[1]);

			ControlUnit cu = ui.getBillForm().getControl(fieldKey);
			if (cu == null) {
				throw new BKError("指定的字段'" + fieldKey + "'不存在!");
			} else {
				if (!(cu.getUnitData() instanceof UnitDataChart)) {
					throw new BKError("指定的字段'" + fieldKey + "'不是图形报表字段!");
				}
			}
			UnitDataChart ud = (UnitDataChart) cu.getUnitData();
			ud.setChartType(type);
			return true;
		}
	}

	/**
	 * Registers the callback given as the first argument on the calling viewer; doglobalcallback
	 * and onok later run it.
	 */
	private class RegGlobalCallbackImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String callback = (String) paras[0];

			ui.regGlobalCallback(callback);
			return true;
		}
	}

	/**
	 * Runs the global callback of the parent viewer by default; pass false as the first argument
	 * to run the caller's own callback.
	 */
	private class DoGlobalCallbackImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			boolean fromParent = true;
			if (paras.length > 0) {
				fromParent = VariantConvertor.toBool(paras[0]);
			}

			BillViewer srcUI = ui;
			if (fromParent) {
				srcUI = ui.getBillParent();
			}
			srcUI.doGlobalCallback();
			return true;
		}
	}

	// 更新RowSet指定列的值
	private class UpdateRowSetColValueImpl implements IUIFunctionImpl {

		/**
		 * Sets the named column to one value on every row of the row set. A null row set is
		 * skipped, and the cursor ends after the last row.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			BKRowSet rowSet = (BKRowSet) paras[0];
			if (rowSet != null) {
				String colName = (String) paras[1];
				Object value = paras[2];
				for (rowSet.bkFirst(); !rowSet.bkIsAfterLast(); rowSet
						.bkNext()) {
					rowSet.bkUpdateObject(colName, value);
				}
			}
			return true;
		}

	}

	private class GetParentBillIDImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return ui.getBillParent().getBillDoc().getBillID();
		}
	}

	// 返回控件所在表格的索引
	private class GetGridIndexImpl implements IUIFunctionImpl {
		/**
		 * Resolves a grid key to its index through the form's element container.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String gridKey = VariantConvertor.toString(paras[0]);

			BillForm billForm = ui.getBillForm();
			ElementContainer elementContainer = billForm.getElementContainer();
			return elementContainer.getGridIndex(gridKey);
		}
	}

	private class LoadDataTableImpl implements IUIFunctionImpl {

		/**
		 * Loads a service-type table into the bill document by evaluating its table name as an
		 * expression that yields a row set. Tables of other types are left alone, and the call
		 * still returns true.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			// 获取表索引
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			int tableIndex = -1;
			Object o = paras[0];
			// A string that is not an integer is treated as a table alias; anything else,
			// including a numeric string such as "2", is converted to an index.
			if (o instanceof String && !StringUtil.isInteger((String) o)) {
				tableIndex = metaTable
						.getMetaTablePropItemIndexByAlias((String) o);
			} else {
				tableIndex = VariantConvertor.toInt(o);
			}

			BillMetaTablePropItem propItem = metaTable.PropItems
					.Item(tableIndex);
			// The expression result is cast to BKRowSet, so the table name must evaluate to a row
			// set.
			if (propItem.TableType == BillMetaTablePropItem.Type_Service) {
				// 间接加载RowSet

				BillDocument doc = ui.getBillDoc();
				String tableName = propItem.TableName;

				// 程序计算
				BKRowSet rowSet = (BKRowSet) ui.evaluate(tableName, "计算客户端数据源");

				// Replaces the document's row set at that index.
				doc.setRst(tableIndex, rowSet);
			}

			return true;
		}

	}

	/**
	 * Resolves an alias or an index the same way as loaddatatable and returns the document's row
	 * set at that index, without loading it first.
	 */
	private class GetDataTableImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			int tableIndex = -1;
			Object o = paras[0];
			if (o instanceof String && !StringUtil.isInteger((String) o)) {
				tableIndex = metaTable
						.getMetaTablePropItemIndexByAlias((String) o);
			} else {
				tableIndex = VariantConvertor.toInt(o);
			}

			BillDocument doc = ui.getBillDoc();
			return doc.getRst(tableIndex);
		}

	}

	/**
	 * 通过数据对象刷新界面上的相关界面控件
	 */
	private class RefreshControlByDataTableImpl implements IUIFunctionImpl {

		/**
		 * Copies a document table into the UI. If it matches head controls, their values come from
		 * the first row; if it matches none, it is refreshed as grid data. Returns false when the
		 * table has no row set. Only a numeric index is accepted, not an alias.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			// 获取表索引
			int tableIndex = VariantConvertor.toInt(paras[0]);
			BKRowSet rst = ui.getBillDoc().getVRst()[tableIndex];
			if (rst == null) {
				return false;
			}
			// Head values are read from the first row only.
			rst.bkFirst();
			BillMetaField field;
			Object value;

			boolean isRefresh = false; // 记录是否存在
			// A field is refreshed only when it lives in this table, has a control on the form and
			// has its column present in the row set.
			for (int i = 0; i < ui.getMetaTable().MetaFields.Count(); i++) {
				field = ui.getMetaTable().MetaFields.Item(i);
				if (field.getDBLocation() == tableIndex
						&& ui.getBillForm().getControl(field.getKey()) != null) {
					if (rst.existColumn(field.getDBColumnName())) {
						// The column is read as a string and converted to the field's type before
						// it is set on the form.
						value = BillHelper.ConvertValue(
								rst.bkGetString(field.getDBColumnName()), field,
								true);
						ui.getBillForm().setValue(field.getKey(), value);
						isRefresh = true;
					}
				}
			}
			// When no head field matched, the table is treated as grid data: the matching grid is
			// made active, refreshed and given a new row, and then the caller's grid and row are
			// restored.
			if (!isRefresh) {

				// 如果是表格刷新

				int gridIndex = ui.getMetaTable().GetGridIndexByTableIndex(
						tableIndex);

				int lOldActiveGrid = ui.getActiveGrid();
				int lOldActiveRow = ui.getActiveRow();
				ui.setActiveGrid(gridIndex);
				ui.getBillUIForm().gridRefresh(true, true);
				ui.getBillUIForm().addNewRow(gridIndex, -1);

				ui.setActiveGrid(lOldActiveGrid);
				ui.setActiveRow(lOldActiveRow);

			}

			return true;
		}

	}

	/**
	 * do nothing
	 */
	private class NopImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return true;
		}

	}

	// 创建RowSet
	private class CreateRowSetImpl implements IUIFunctionImpl {
		/**
		 * Builds a one-row row set. The first argument is a comma-separated list of column names,
		 * all VARCHAR(255), and each later argument fills the column at the same position.
		 * Example: "a,b", "x", "y" gives one row with a = "x" and b = "y". There must be one value
		 * argument per column.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String[] fields = VariantConvertor.toString(paras[0]).split(",");
			Object[][] vFieldDefSet = new Object[fields.length][4];
			for (int i = 0; i < fields.length; i++) {
				vFieldDefSet[i][0] = fields[i];
				vFieldDefSet[i][1] = java.sql.Types.VARCHAR;
				vFieldDefSet[i][2] = 255;
				vFieldDefSet[i][3] = null;
			}
			BKRowSet rowset = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);
			// The single row is inserted before any value is written, because the updates go to
			// the current row.
			rowset.bkInsertRow();
			for (int i = 0; i < fields.length; i++) {
				rowset.bkUpdateString(fields[i],
						VariantConvertor.toString(paras[i + 1]));
			}
			return rowset;
		}

	}

	/**
	 * Called in a child viewer to return a result to its parent. The result is stored in the
	 * parent's storage, the OK flag is set, and the parent's global callback runs. At least one
	 * argument is required.
	 */
	private class OnOkImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			if (ui.getBillParent().getStorage() == null) {
				ui.getBillParent().ensureStorage();
			}
			// With two or more arguments all of them, including the first, go into a list; with
			// exactly one, that value is stored alone.
			if (paras.length > 1) {
				ArrayList<Object> values = new ArrayList<Object>();
				for (int i = 0; i < paras.length; i++) {
					values.add(paras[i]);
				}
				ui.getBillParent().getStorage().setReturnValue(values);
			} else {
				ui.getBillParent().getStorage().setReturnValue(paras[0]);
			}

			// The OK flag and value are set before the callback runs, so the callback can read
			// them through getreturnvalue on the parent.
			ui.getBillParent().getStorage().setOKReturn(true);
			ui.getBillParent().doGlobalCallback();
			return true;
		}

	}

	/**
	 * Clears the parent's return value and OK flag. Unlike onok, it does not run the parent's
	 * global callback.
	 */
	private class OnCancelImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			if (ui.getBillParent().getStorage() == null) {
				ui.getBillParent().ensureStorage();
			}
			ui.getBillParent().getStorage().setReturnValue(null);
			ui.getBillParent().getStorage().setOKReturn(false);
			return true;
		}
	}

	/**
	 * Reads the return value from the caller's own storage, which onok or oncancel in a child
	 * viewer fill.
	 */
	private class GetReturnValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			if (ui.getStorage() == null) {
				ui.ensureStorage();
			}
			return ui.getStorage().getReturnValue();
		}
	}

	/**
	 * Returns true only when a non-null return value is stored, so after oncancel, or before any
	 * child has returned, it is false.
	 */
	private class HasReturnValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			if (ui.getStorage() == null) {
				ui.ensureStorage();
			}
			return ui.getStorage().getReturnValue() != null;
		}
	}

	/**
	 * Runs the query string given as the first argument in the viewer's environment and returns
	 * the resulting row set.
	 */
	private class DBQueryResultSetImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return QueryFunctionHelper.doQueryRowSet(App.getEnv(ui),
					(String) paras[0]);
		}
	}

	/**
	 * Opens a modal formula editor over the window that holds the form's top focus component. The
	 * first argument, if given, is the starting formula.
	 */
	private class ShowFormulaInputDialog implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			FormulaEditor editor = new FormulaEditor(SwingUtilities
					.getWindowAncestor(ui.getBillForm().getTopFocusComponent()),
					Dialog.ModalityType.APPLICATION_MODAL);

			editor.setFormulaCache("");

			if (paras.length > 0) {
				editor.setFormulaCache((String) paras[0]);
			}
			// OK returns the edited formula; any other close returns the starting formula, or null
			// when none was given.
			if (editor.showDialog() == JOptionPane.OK_OPTION) {
				return editor.getValue();
			} else {
				if (paras.length > 0) {
					return (String) paras[0];
				} else {
					return null;
				}
			}
		}
	}

	private class DoLoopGridImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int gridIndex = VariantConvertor.toInt(paras[0]);
			String expresion = VariantConvertor.toString(paras[1]);

			return null;
		}

	}

	private class EndEditImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			ui.getBillUIForm().getBillForm().endEdit();
			return true;
		}

	}

	/**
	 * Opens a print designer for a test bill form in the viewer's inner manager.
	 */
	private class DoTestImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			Env env = App.getGlobalEnv();
			
			// 打开界面
			BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable("TestForm");
			BillDocument document = new BillDocument(env, metaTable);
			
			IBillViewerMgr mgr = ui.getInnerViewerMgr();
			BillViewer newUI = new BillViewer(mgr, document);
			
			PrintDesigner designer = null;
			
			designer = PrintDesignerCreator.createPrintTemplate(newUI, "TestForm", true, "bb");
		    
			mgr.showChildForm(designer, false);
			
			
			return true;
		}
	}
	
	/**
	 * Encodes the value at the given width and height with BarCodeGenerator and returns the
	 * resulting bytes as an in-memory stream.
	 */
	private class PrintStreamCode39Impl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			InputStream is = null;
			String value = (String) paras[0];
			int width = VariantConvertor.toInt(paras[1]);
			int height = VariantConvertor.toInt(paras[2]);
			BarCodeGenerator generator = new BarCodeGenerator();
			is = new ByteArrayInputStream(generator.encode(value, width, height));
			
			return is;
		}
		
	}

	/**
	 * Keys are the lowercase names eval looks up; names written in mixed case are lowercased here
	 * so that they still match.
	 */
	protected void init() {
		mapFuncImpl.put("printstreamcode39", new PrintStreamCode39Impl());
		mapFuncImpl.put("dotest", new DoTestImpl());
		mapFuncImpl.put("endedit", new EndEditImpl());
		mapFuncImpl.put("dbqueryresultset", new DBQueryResultSetImpl());
		mapFuncImpl.put("hasreturnvalue", new HasReturnValueImpl());
		mapFuncImpl.put("getreturnvalue", new GetReturnValueImpl());
		mapFuncImpl.put("oncancel", new OnCancelImpl());
		mapFuncImpl.put("onok", new OnOkImpl());
		mapFuncImpl.put("createrowset", new CreateRowSetImpl());
		mapFuncImpl.put("nop", new NopImpl());
		mapFuncImpl.put("refreshcontrolbydatatable",
				new RefreshControlByDataTableImpl());
		mapFuncImpl.put("getdatatable", new GetDataTableImpl());
		mapFuncImpl.put("loaddatatable", new LoadDataTableImpl());
		mapFuncImpl.put("getgridindex", new GetGridIndexImpl());
		mapFuncImpl.put("getparentbillid", new GetParentBillIDImpl());
		mapFuncImpl.put("updaterowsetcolvalue", new UpdateRowSetColValueImpl());
		mapFuncImpl.put("mergecellbykey", new MergeCellByKeyImpl());
		mapFuncImpl.put("setrowcheck", new SetRowCheckImpl());
		mapFuncImpl.put("getrowcheck", new GetRowCheckImpl());
		mapFuncImpl.put("getrowtype", new GetRowTypeImpl());
		mapFuncImpl.put("sortgrid", new SortGridImpl());
		mapFuncImpl.put("domaptest", new DoMapTestImpl());
		mapFuncImpl.put("getparent", new GetParentImpl());
		mapFuncImpl.put("getchild", new GetChildImpl());
		mapFuncImpl.put("getparentdoc", new GetParentDocImpl());
		mapFuncImpl.put("getchilddoc", new GetChildDocImpl());
		mapFuncImpl.put("refreshcheckrule", new RefreshCheckRuleImpl());
		mapFuncImpl.put("reguioptcallback", new RegUIOptCallbackImpl());
		mapFuncImpl.put("getbillid", new GetBillIDImpl());
		mapFuncImpl.put("setgridrowcount", new SetGridRowCountImpl());
		mapFuncImpl.put("fillgrid", new FillGridImpl());
		mapFuncImpl.put("setgridenv", new SetGridEnvImpl());
		mapFuncImpl.put("getfocusrow", new GetFocusRowImpl());
		mapFuncImpl.put("enumvalue", new EnumValueImpl());
		mapFuncImpl.put("evalparent2", new EvalParent2Impl());
		mapFuncImpl.put("evalchild2", new EvalChild2Impl());
		mapFuncImpl.put("getviewermgr", new GetViewerMgrImpl());
		mapFuncImpl.put("clearviewermgr", new ClearViewerMgrImpl());
		mapFuncImpl.put("execjs", new ExecJSImpl());
		mapFuncImpl.put("setCorpID".toLowerCase(), new setCorpIDImpl());
		mapFuncImpl.put("loaddocmodule", new LoadDocModuleImpl());
		mapFuncImpl.put("getcachedimage", new GetCachedImageImpl());
		mapFuncImpl.put("createcc", new createCC());
		mapFuncImpl.put("opencc", new openCC());
		mapFuncImpl.put("ccstateupdate", new CCStateUpdate());
		mapFuncImpl.put("deletecc", new DeleteCC());
		mapFuncImpl.put("batchdeletecc", new BatchDeleteCC());
		mapFuncImpl.put("setcharttype", new SetChartTypeImpl());
		mapFuncImpl.put("getviewid", new GetViewIDImpl());
		mapFuncImpl.put("regglobalcallback", new RegGlobalCallbackImpl());
		mapFuncImpl.put("doglobalcallback", new DoGlobalCallbackImpl());
		mapFuncImpl.put("showformulainputdialog", new ShowFormulaInputDialog());
		mapFuncImpl.put("setRoleList".toLowerCase(), new SetRoleList());
		mapFuncImpl.put("dbquery4Combox".toLowerCase(), new dbquery4Combox());
		mapFuncImpl.put("r_sum", new R_SumImpl());
		mapFuncImpl.put("setUIVariableAndReturn".toLowerCase(), new setUIVariableAndReturn());
	}

	/**
	 * Static and shared by every r_sum call on every instance. Only the single-neighbour case
	 * below sets it, and it is never set back to false, so once true it stays true.
	 */
	private static boolean isUP = false;

	private class R_SumImpl implements IUIFunctionImpl {

		/**
		 * Sums one column over the child rows of the current cell's row, choosing from row levels
		 * whether the children lie above or below it. The grid comes from the named field, but the
		 * row and column come from the UI form's current cell location. An unknown field key
		 * returns zero.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			
			String fieldkey = VariantConvertor.toString(paras[0]);

			BillMetaField metaField = ui.getMetaTable().MetaFields.Item(fieldkey);

			BillForm billform = ui.getBillForm();
			BillUIForm billUIForm = ui.getBillUIForm();
			// Element 0 is read as the row index and element 1 as the column index.
			int[] location = billUIForm.getCellLocation();
			int startRowIndex = location[0];
			int columnIndex = location[1];
			BigDecimal result = BigDecimal.ZERO;
			if (metaField != null) {
				
				BillFormGrid2 gridCtrl = billform.getGrid(billUIForm.getGridIndex(metaField));
				BillFormTableModel2 model = gridCtrl.getModel();
				ArrayList<BillFormRow2> rows = model.getRows();
				// The first row can only have children below it, and the last row only above it.
				if (startRowIndex ==0) {
					result = getColumnSumDown(rows, columnIndex, startRowIndex);
				}else if (startRowIndex == rows.size()-1) {
					result = getColumnSumUP(rows, columnIndex, startRowIndex);
				}else {
					int currentLevel = rows.get(startRowIndex).getLevel();
					int nextLevel = rows.get(startRowIndex + 1).getLevel();
					int lastLevel = rows.get(startRowIndex - 1).getLevel();
					// A row with a lower level than both neighbours has deeper rows on both sides,
					// so isUP decides the direction.
					if ((currentLevel < lastLevel) && (currentLevel < nextLevel)) {
						if (isUP == true) {
							result = getColumnSumUP(rows, columnIndex, startRowIndex);
						}else {
							result = getColumnSumDown(rows, columnIndex, startRowIndex);
						}
					}else {
						// A row deeper only above is summed upward, and isUP is set from then on;
						// otherwise the sum goes downward. Example: levels 1, 2, 2, 1 at row 3
						// give 1 < 2 above, so rows 2 and 1 are summed upward.
						if (currentLevel < lastLevel) {
							result = getColumnSumUP(rows, columnIndex, startRowIndex);
							if (isUP == false) {
								isUP = true;
							}
							
						}else {
							result = getColumnSumDown(rows, columnIndex, startRowIndex);
						}
						
					}
				}
			} else if (fieldkey.indexOf("@") > 0) {
				// 带@的字段暂不处理
			}

			return result;
		}

		/**
		 * Walks upward from the row above the start row and stops at the first row whose level is
		 * not deeper than the start row's. Only type-3 rows are added, so deeper rows of other
		 * types are passed over without ending the walk.
		 */
		private BigDecimal getColumnSumUP(ArrayList<BillFormRow2> rows, int columnIndex, int startRowIndex) {
			BigDecimal sum = BigDecimal.ZERO;
			int currentLevel = 0;
			int startLevel = rows.get(startRowIndex).getLevel();

			for (int i = startRowIndex - 1; i >= 0; i--) {
				currentLevel = rows.get(i).getLevel();
				if (currentLevel <= startLevel) {
					break;
				} else {
					// 行类型3为数据行
					if (rows.get(i).getRowType() == 3) {
						BigDecimal currentValue = VariantConvertor
								.toBigDecimal(rows.get(i).getCell(columnIndex).getUnitData().getData());
						sum = sum.add(currentValue);
					}
				}

			}
			return sum;
		}

		/**
		 * The same walk going downward. Example: levels 1, 2, 2, 1 from row 0 add rows 1 and 2 and
		 * stop at row 3.
		 */
		private BigDecimal getColumnSumDown(ArrayList<BillFormRow2> rows, int columnIndex, int startRowIndex) {
			BigDecimal sum = BigDecimal.ZERO;
			int currentLevel = 0;
			int startLevel = rows.get(startRowIndex).getLevel();

			for (int i = startRowIndex + 1; i < rows.size(); i++) {
				currentLevel = rows.get(i).getLevel();
				if (currentLevel <= startLevel) {
					break;
				} else {
					// 行类型3为数据行
					if (rows.get(i).getRowType() == 3) {
						BigDecimal currentValue = VariantConvertor
								.toBigDecimal(rows.get(i).getCell(columnIndex).getUnitData().getData());
						sum = sum.add(currentValue);
					}
				}
			}
			return sum;
		}

	}

	/**
	 * Name matching is case-insensitive because the name is lowercased before lookup; an
	 * unregistered name throws RuntimeException.
	 */
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras)
			throws Throwable {
		f = f.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + f);
		}
		return impl.eval(ui, f, paras);
	}

	/**
	 * TreeMap keys come out in ascending order, so the names are returned sorted.
	 */
	@Override
	public String[] getNames() {
		return mapFuncImpl.keySet().toArray(new String[0]);
	}

	/**
	 * Loads the distinct roles of the operator ID given as the first argument, keeping roles whose
	 * status is 0 or 1, and stores their IDs as the environment's role list. The call returns
	 * null.
	 */
	private class SetRoleList implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			int operatorID = VarUtil.toInt(paras[0]);

			// 获得指定职员的所有角色
			String sql = String.format(
					"select distinct n.id as id,n.name as name from GP_OPTRole m left join GP_Roles n on m.roleid=n.id where m.optid =%d and n.status in(0,1)",
					operatorID);
			BKRowSet rst = ViewerTool.getResultSet(ui.getEnv(), sql);

			// The array is sized by the result row count and filled in row order.
			Integer[] vRole = new Integer[rst.bkSize()];
			int roleID = -1;
			int index = 0;

			rst.bkBeforeFirst();
			String result = "";
			while (rst.bkNext()) {
				roleID = rst.bkGetInt("ID");
				result = result + ";" + rst.bkGetString("Name") + "," + roleID;
				vRole[index] = roleID;
				index++;
			}
			ui.getEnv().setRoleList(vRole);
			// substring(1) drops the leading ";" added before the first entry.
			if (result.length() > 0) {
				result = result.substring(1);
			}
			return null;
		}
	}

	/**
	 * Runs a query that must return exactly two columns and joins them as caption,value pairs
	 * separated by ";". Example: rows (A,1) and (B,2) build ";A,1;B,2" before the leading
	 * separator is trimmed. No rows return an empty string.
	 */
	private class dbquery4Combox implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sql = VarUtil.toString(paras[0]);
			BKRowSet rst = ViewerTool.getResultSet(ui.getEnv(), sql);
			if (rst.getColumnCount() != 2) {
				throw new BKError("sql不对,格式为select caption,value From tableName");
			}

			String result = "";

			rst.bkBeforeFirst();
			while (rst.bkNext()) {
				result = result + ";" + rst.bkGetString(1) + "," + rst.bkGetString(2);
			}
			if (!StringUtil.isBlankOrNull(result)) {
				result = StringUtil.mid(result, 1);
			}
			return result;
		}
	}

	/**
	 * Stores the second argument under the key given as the first argument in the viewer's
	 * variable map, then returns the same value so that an expression can set and use it in one
	 * call.
	 */
	private class setUIVariableAndReturn implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String key = paras[0].toString();
			Object value = paras[1];
			ui.getUIVariable().put(key, value);
			return value;
		}

	}

}
