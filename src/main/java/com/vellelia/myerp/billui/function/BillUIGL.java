/*
 * Provides client-side formula functions that run against a BillViewer, each kept as a handler
 * object in a lowercase-keyed table. The constructor fills the table through init. eval lowercases
 * the requested name and looks up its handler. Handlers that also implement IUIFunctionImpl2
 * receive the dependency collector; all others get the plain three-argument call. The handlers
 * size forms, look up accounting periods, read, write and sum expanded-grid values, and enable
 * fields, cells and panels. They also find, print, preview, design, upload and refresh print
 * templates, build WYSIWYG print grids and keep running page totals for printing. parseDepend uses
 * the same table, so only handlers implementing IFunctionParseDepend add dependency rules.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.PrintVirtualGrid;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EFieldRightType;
import com.vellelia.myerp.billmeta.print.BillPrintModes;
import com.vellelia.myerp.billmeta.print.PrintMode;
import com.vellelia.myerp.billmeta.print.PrintModes;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.DataSourceFactory;
import com.vellelia.myerp.billui.DoPrintImp;
import com.vellelia.myerp.billui.ReportDataSource;
import com.vellelia.myerp.billui.WYSIWYGPrintInfo;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.globalformula.IUIFunctionImpl2;
import com.vellelia.myerp.billui.mod.ModPrintHelper;
import com.vellelia.myerp.billui.mod.ModUITrigger;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.billui.subopt.print.ManagePrintDialog;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.IntArrayList;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.VariableFacade;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.IndexFilter;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.core.BillPrintModelRemoteResolver;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IFunctionParseDepend;
import com.vellelia.myerp.exp.dependence.IParseExpDepend;
import com.vellelia.myerp.expand.Cell;
import com.vellelia.myerp.expand.FieldMatrix;
import com.vellelia.myerp.expand.FixValue;
import com.vellelia.myerp.expand.KeyValueMap;
import com.vellelia.myerp.expand.Row;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.print2.util.IDoPrint;
import com.vellelia.myerp.print2.util.PrintInfo;

import java.awt.Dimension;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.json.JSONObject;

/**
 * 客户端自定义函数扩展
 * 
 */
public class BillUIGL implements IUIFunction, IUIFunction2 {
	private static final long serialVersionUID = 1L;

	/**
	 * Fills the function table as soon as the object exists. The handler classes are inner,
	 * non-static classes, so each instance owns its own set of handlers.
	 */
	public BillUIGL() {
		init();
	}

	/**
	 * Maps a function name to its handler. Keys are stored in lowercase, and eval and parseDepend
	 * lowercase the requested name, so lookup ignores case. The TreeMap keeps getNames in
	 * alphabetical order. One handler object can sit under several keys, and a later put with an
	 * existing key replaces the earlier handler.
	 */
	private TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

	private class SetFormSizeByPixelImpl implements IUIFunctionImpl {

		/**
		 * paras[0] is the height and paras[1] the width, the reverse of Dimension's order. For
		 * example (600, 800) gives a preferred size 800 wide and 600 high.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int width = VariantConvertor.toInt(paras[1]);
			int height = VariantConvertor.toInt(paras[0]);

			// 重设父单据大小
			ui.setPrefSize(new Dimension(width, height));

			return true;
		}
	}

	private class changeFormSizeImpl implements IUIFunctionImpl {

		/**
		 * Takes height first and width second, like SetFormSizeByPixelImpl, but applies the size
		 * through setFormSize instead of the preferred size.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int width = VariantConvertor.toInt(paras[1]);
			int height = VariantConvertor.toInt(paras[0]);

			ui.setFormSize(new Dimension(width, height));
			return true;
		}
	}

	private class GetNextPeriodImpl implements IUIFunctionImpl {

		/**
		 * Converts paras[0] to an int and returns the middle tier's next-period result for it
		 * unchanged, evaluated in the viewer's environment.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return BillMidLib.MDate2Period_GetNextPeriod(VariantConvertor
					.toInt(paras[0]), App.getEnv(ui));
		}
	}

	private class GetPreviousPeriodImpl implements IUIFunctionImpl {

		/**
		 * Mirrors GetNextPeriodImpl and asks for the period before paras[0].
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return BillMidLib.MDate2Period_GetPreviousPeriod(VariantConvertor
					.toInt(paras[0]), App.getEnv(ui));
		}
	}

	/** 按扩展列过滤条件设置扩展字段的值 */
	private class SetExpandFieldValueImpl implements IUIFunctionImpl {

		/**
		 * Parameters are field key, expand-column filter text and value. On an expanded grid, the
		 * value goes to each field that meets all of these tests: it is linked to this data field,
		 * it has a column in the expanded grid, and its column filter equals the text ignoring
		 * case. Off an expanded grid, the field itself is set.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String fldKey = VariantConvertor.toString(paras[0]);
			String expandFilter = VariantConvertor.toString(paras[1]);
			Object value = paras[2];
			BillMetaField metaFld = ui.getMetaTable().MetaFields
					.ItemNotNull(fldKey);
			int gridIndex = metaFld.GridIndex;
			// A negative GridIndex means the field is not on a grid, so the else branch writes
			// straight to the field.
			if (gridIndex >= 0
					&& ui.getMetaTable().getUIGrid(gridIndex).isExpand()) {
				for (BillMetaField oDataFld : ui.getMetaTable().MetaFields
						.values()) {
					// The link is compared by identity. A blank filter text fails this test for
					// every field, so on an expanded grid nothing is set.
					if (oDataFld.getLinkDataFld() == metaFld
							&& !StringUtil.isBlankOrNull(expandFilter)
							&& oDataFld.getColIndexInExpandedGrid() >= 0
							&& expandFilter.equalsIgnoreCase(ui.expandBill
									.getExpandColFilter(gridIndex, oDataFld
											.getColIndexInExpandedGrid()))) {
						// The loop keeps scanning after a match, so every expanded column carrying
						// the same filter receives the value.
						ui.setValue(oDataFld.Key, false, false, value);
					}
				}
			} else {
				ui.setValue(metaFld.Key, false, false, value);
			}
			return true;
		}
	}

	/** 按扩展列过滤条件获取扩展字段的值 */
	private class GetExpandFieldValueImpl implements IUIFunctionImpl {

		/**
		 * Uses the same matching rules as SetExpandFieldValueImpl, but returns the value of the
		 * first matching expanded field instead of writing to all of them.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String fldKey = VariantConvertor.toString(paras[0]);
			String expandFilter = VariantConvertor.toString(paras[1]);
			BillMetaField metaFld = ui.getMetaTable().MetaFields.Item(fldKey);
			int gridIndex = metaFld.GridIndex;
			if (gridIndex >= 0
					&& ui.getMetaTable().getUIGrid(gridIndex).isExpand()) {
				for (BillMetaField oDataFld : ui.getMetaTable().MetaFields
						.values()) {
					if (oDataFld.getLinkDataFld() == metaFld
							&& !StringUtil.isBlankOrNull(expandFilter)
							&& oDataFld.getColIndexInExpandedGrid() >= 0
							&& expandFilter.equalsIgnoreCase(ui.expandBill
									.getExpandColFilter(gridIndex, oDataFld
											.getColIndexInExpandedGrid()))) {
						return ui.getValue(oDataFld);
					}
				}
				// On an expanded grid with no matching column, the result is the integer 0 rather
				// than null. For example, a filter text that no column carries gives 0.
				return 0;
			} else {
				return ui.getValue(metaFld);
			}
		}
	}

	/** 按过滤条件汇总数据集中扩展字段的值 */
	private class GetExpandValueByFilterImpl implements IUIFunctionImpl {
		/**
		 * paras[0] is the field to total. The rest come in pairs of filter field key and filter
		 * value, so filterCount is (length-1)/2. Five parameters give two filters,
		 * paras[1]/paras[2] and paras[3]/paras[4]; a lone trailing parameter is ignored. The sum
		 * reads the data rowset, not the grid.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String fldKey = VariantConvertor.toString(paras[0]);
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillMetaField fld = metaTable.MetaFields.ItemNotNull(fldKey);

			int paraLength = paras.length;
			int filterCount = (paraLength-1)/2;
			IndexFilter[] filters = new IndexFilter[filterCount];
			for (int i=0; i<filterCount; i++) {
				String filterFldKey = VariantConvertor.toString(paras[i*2+1]);
				BillMetaField filterFld = metaTable.MetaFields.ItemNotNull(filterFldKey);
				// A filter field expanded as a dictionary tree in rows takes an integer. The
				// filter accepts that tree node and all of its children, so choosing a parent node
				// also totals its descendants.
				if (filterFld.isExpandDicTreeInRow()) {
					FieldMatrix matrix = ui.getMatrix(fld.GridIndex);
					filters[i] = new IndexFilter(filterFld.DBColumnName,
							matrix.getExpandDicTreeValue(filterFld, VariantConvertor.toInt(paras[i*2+2])).getChildrenAndMe());
				} else {
					// Other filter values are converted to the filter field's type, so the rowset
					// compares them in the column's own type.
					filters[i] = new IndexFilter(filterFld.DBColumnName,
							(Comparable<?>)BillHelper.ConvertValue(paras[i*2+2], filterFld));					
				}
			}

			BKRowSet dataRst = ui.getBillDoc().getRst(fld.getDBLocation());
			// The bookmarks mark rows that pass every filter. If no row matches, the result is the
			// integer 0, not a BigDecimal.
			BKBookmark[] bkmks = dataRst.fastFilter(filters, null);
			if (bkmks == null || bkmks.length == 0)
				return 0;
			BigDecimal result = BigDecimal.ZERO;
			// Moving bookmarks changes the rowset's position, so its status is saved here and
			// restored after the loop.
			String rstStatus = dataRst.getRowSetStatus();
			String dbColumnName = fld.DBColumnName;
			for (BKBookmark bkmk : bkmks) {
				dataRst.setBookMark(bkmk);
				// Adds in BigDecimal, so decimal amounts add exactly; 1.10 plus 2.20 gives 3.30.
				result = result.add(dataRst.bkGetBigDecimal(dbColumnName));
			}
			dataRst.setRowSetStatus(rstStatus);
			return result;
		}
	}

	/** 按过滤条件获取扩展字段在界面上的值 */
	private class GetExpandUIValueByFilterImpl implements IUIFunctionImpl,
			IUIFunctionImpl2 {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			// The plain call path passes no dependency collector, so no dependency is recorded.
			return eval(ui, paras, null);
		}

		@Override
		public Object eval(BillViewer ui, Object[] paras,
				IDependence dependItems) throws Throwable {
			String fldKey = VariantConvertor.toString(paras[0]);
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillMetaField fld = metaTable.MetaFields.ItemNotNull(fldKey);

			int paraLength = paras.length;
			int gridIndex = fld.GridIndex;

			// The active row is recorded before the UI value is read and put back after it on the
			// successful return.
			int oldRowIndex = ui.getActiveRow();
			FieldMatrix matrix = ui.getMatrix(gridIndex);
			int[] rowIndexes = matrix.getRowIndexesHasDataField(fld);
			if (rowIndexes == null || rowIndexes.length == 0) {
				throw new RuntimeException("参数有问题，找到的行个数为0个。");
			}
			int filterCount = (paraLength-1)/2;

			// Candidate columns come from the first matrix row that holds the field. Every row
			// found here is assumed to have the same column layout.
			Row firstRow = matrix.getRow(rowIndexes[0]);
			// 转换成行列位置
			IntArrayList colIndexes = new IntArrayList();
			int colCount = firstRow.size();
			for (int colIndex = 0; colIndex < colCount; colIndex++) {
				BillMetaField tmpFld = firstRow.get(colIndex).getField();
				// && binds tighter than ||. The test therefore reads: an expanded, non-sum column
				// linked to fld, or a column whose field is fld itself.
				if (tmpFld.Expand && fld.equals(tmpFld.getLinkDataFld())
						&& !tmpFld.IsExpandSumField || fld.equals(tmpFld)) {
					colIndexes.add(colIndex);
				}
			}
			KeyValueMap filterFixValue = new KeyValueMap();

			for (int i=0; i<filterCount; i++) {
				String filterFldKey = VariantConvertor.toString(paras[i*2+1]);
				BillMetaField filterFld = metaTable.MetaFields.ItemNotNull(filterFldKey);
				Object value = BillHelper.ConvertValue(paras[i*2+2], filterFld);
				String dbColumnName = filterFld.DBColumnName;
				if (filterFld.isExpandColField()) { // 对列值进行过滤,找到所有满足的列
					// Walks backward so that removeInt does not shift indexes not yet visited.
					for (int index = colIndexes.size() - 1; index >= 0; index--) {
						FixValue colFixValue = matrix.getCol(
								colIndexes.getInt(index)).fixValue;
						// A column is dropped if its fixed value lacks the filter's key, as well
						// as if the value differs.
						if (!colFixValue.existKey(dbColumnName)
								|| !colFixValue.getValue(dbColumnName).equals(value))
							colIndexes.removeInt(index);
					}
				} else if (filterFld.isExpandDicTreeInRow()) {
					// A dictionary-tree filter stores the tree value found for the integer node
					// id, not the raw number.
					filterFixValue.addKeyValue(dbColumnName, matrix.getExpandDicTreeValue(filterFld, (Integer)value));
				} else {
					filterFixValue.addKeyValue(dbColumnName, value);
				}
			}

			// 正常情况下还是一个的，只有一个找到的才是对的
			if (colIndexes.size() != 1) {
				throw new RuntimeException("列条件有问题，找到的列个数为"
						+ colIndexes.size() + "个。");
			}
			int colIndex = colIndexes.getInt(0);
			// 角标为这两个值就可以拿到值了
			for (int matrixRowIndex : rowIndexes) {
				Row row = matrix.getRow(matrixRowIndex);
				KeyValueMap rowKeyValue = row.fixValue;
				// A row matches only when its fixed values equal the whole filter map; the first
				// such row in matrix order is used.
				if (rowKeyValue.equalsMapValue(filterFixValue)) {
					if (dependItems != null) {
						// Grid rows are addressed one past the matrix row index, both for the
						// dependency and in the getUIValue call below.
						dependItems.addDependItem(row.get(colIndex).getField(),
								matrixRowIndex + 1);
					}
					// 通过界面的方式返回值
					Object reValue = ui.getBillUIForm().getUIValue(gridIndex,
							matrixRowIndex + 1, colIndex);
					ui.setActiveRow(oldRowIndex);
					return reValue;
				}
			}
			throw new RuntimeException("行条件有问题，找到的行个数为0个。");
		}

		@Override
		public void parseDepend(String functionName, ASTFunOp node,
				IParseExpDepend globalExpProcess) throws Throwable {
			// 只有参数0才是放入依赖关系的，其余参数是作为条件，不放入依赖关系
			globalExpProcess.setChildIsDepend(node, 0);
		}
	}

	/** 设置扩展列可编辑性 */
	private class SetExpandFldEnableImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String sFldKey = VariantConvertor.toString(paras[0]);
			boolean enable = VariantConvertor.toBoolean(paras[1]);

			BillMetaField dataFld = ui.getMetaTable().MetaFields.Item(sFldKey);
			for (BillMetaField oDataFld : ui.getMetaTable().MetaFields.values()) {
				if (oDataFld.getLinkDataFld() == dataFld
						&& !oDataFld.IsExpandSumField) {
					ui.getBillUIForm().setFieldEnable(oDataFld, enable);
				}
			}
			return true;
		}
	}

	/** 告诉系统，自己激活了 */
	private class BFUISetActiveImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			ui.BFUI().restoreFocus();
			return true;
		}
	}

	private class RemoveFldWidthImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			ui.setGridFldWidthDic(null);
			return true;
		}
	}

	/** 实现父单据数据缓冲区变量设值 */
	private class ParentDocAddParaValueImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			String key = VariantConvertor.toString(paras[0]);
			String v = VariantConvertor.toString(paras[1]);
			if (ui.getBillParent() != null) {
				ui.getBillParent().getBillDoc().paraDictionary.set(key, v);
			}
		}
	}

	/** 获取父单据数据缓冲区变量 */
	private class ParentDocGetParaValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			if (null != ui.getBillParent())
				return ui.getBillParent().getBillDoc().paraDictionary.get(paras[0]);
			return null;
		}
	}

	/** 执行字段的按钮点击触发器 */
	private class RunFieldButtonClickTriggerImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item("" + paras[0]);
			ModUITrigger.processButtonClickTrigger(ui, oFld);
			return true;
		}
	}

	/** 设置界面的行列位置 */
	private class SetActiveRowImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
			ui.setActiveRow(VariantConvertor.toInt(paras[0]));
			if (paras.length>1) {
				int lCol = ui.getBillForm().getColumnIndexByKey(ui.getActiveGrid(), VariantConvertor.toString(paras[1]));
				if (paras.length == 3) {
					ui.getBillForm().setFocusCell(ui.getActiveGrid(), ui.getActiveRow(), lCol, VariantConvertor.toBoolean(paras[2]));
				} else {
					ui.getBillForm().setFocusCell(ui.getActiveGrid(), ui.getActiveRow(), lCol, false);					
				}
			}
		}
	}

	/** 启动计时器，不做任何事 */
	private class StartTaskTimerImpl extends UIFunctionImpl {

		@Override
		public void eval(BillViewer ui, Object[] paras) throws Throwable {
		}
	}
	
	/** 取得单据的打印模板 */
	private class GetPrintTempletImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String sBillKey = VariantConvertor.toString(paras[0]);
			String sPrintModesKey = "Default";
			if (paras.length >= 2) { // 自定义的模板组
				sPrintModesKey = VariantConvertor.toString(paras[1]);
			}
			BillPrintModes oPrintModes = BillUIHelp.getLocalBillPrintModes(ui.getConfigName());
			PrintModes modes = oPrintModes.PrintModesCollection.Item(sPrintModesKey);
			if (modes == null) {
				throw new BKError(12345, null, "无默认模板，请在配置当中设置");
			}
			PrintMode mode = modes.Item(sBillKey);
			if (mode != null)
				return mode.getAllTemplateKey();
			return "";
		}
	}

	/** 取得单据的默认打印模板 */
	private class GetPrintDefaultImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String sBillKey = VariantConvertor.toString(paras[0]);
			String sPrintModesKey = "Default";
			if (paras.length >= 2) { // 自定义的模板组
				sPrintModesKey = VariantConvertor.toString(paras[1]);
			}

			String path = "";
			BillPrintModes oPrintModes = BillUIHelp.getLocalBillPrintModes(ui.getConfigName());
			PrintModes modes = oPrintModes.PrintModesCollection.Item(sPrintModesKey);
			if (modes == null) {
				throw new BKError(12345, "GetPrintDefault", sBillKey + " 默认打印模板没有找到,建议选择打印模板或配置默认打印模板(GetPrintDefault)。");
			}

			if (modes.exists(sBillKey)) {
				PrintMode mode = modes.Item(sBillKey);
				path = mode.Item(mode.getDefaultKey()).File;
			}
			return path;
		}
	}

	/** 当前活动的打印模板进行打印 */
	private class PrintTempletImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String sFileName = VariantConvertor.toString(paras[0]);

			BillPrintModelRemoteResolver.getInstance(ui.getConfigName()).downloadPrintTemplate(ui.getConfigName(), sFileName);
			
			// An absent paras[1] leaves this false, and it is then passed to setFillEmptyPrint.
			boolean bNoCellPrint = false;
			if (paras.length > 1) {
				bNoCellPrint = VariantConvertor.toBoolean(paras[1]);
			}
			
			if (paras.length > 2) {
				ui.setBatchPrintID(paras[2].toString());
			}
			
			DoPrintImp printImpl = BillUIHelp.getIDoPrint(ui);
			// 判断是否需要自动填充空白行 参数3
			if (paras.length > 3) {
				printImpl.setAlertFillEmpty(VariantConvertor.toBoolean(paras[3]));
			}
			// 是否弹出打印对话框
			if (paras.length > 4) {
				printImpl.setShowDlg(VariantConvertor.toBoolean(paras[4]));
			}
			
			printImpl.setFillEmptyPrint(bNoCellPrint);

			ReportDataSource dataSource = DataSourceFactory.instanse.getReportDataSource();
			dataSource.setBillViewer(ui);
			printImpl.printImmi(App.getEnv(ui), dataSource, null, sFileName, ui.getBillUIForm().toHostComponent(), BillPrintModelRemoteResolver.getInstance(ui.getConfigName()));
			return true;
		}
	}

	/** 当前活动的打印模板进行打印预览 */
	private class PrePrintTempletImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String sFileName = VariantConvertor.toString(paras[0]);
			if (StringUtil.isBlankOrNull(sFileName)) {
				throw new BKError(12345, "PrePrintTemplet", "默认打印模板没有找到,建议选择打印模板或配置默认打印模板(PrePrintTemplet)。");
			}

			BillPrintModelRemoteResolver.getInstance(ui.getConfigName()).downloadPrintTemplate(ui.getConfigName(), sFileName);
			
			boolean bNoCellPrint = false;
			if (paras.length > 1) {
				bNoCellPrint = VariantConvertor.toBoolean(paras[1]);
			}
			
			if (paras.length > 2) {
				ui.setBatchPrintID(paras[2].toString());
			}

			DoPrintImp printImpl = BillUIHelp.getIDoPrint(ui);
			// 判断是否需要自动填充空白行
			if (paras.length > 3) {
				printImpl.setAlertFillEmpty(VariantConvertor.toBoolean(paras[3]));
			}
			printImpl.setFillEmptyPrint(bNoCellPrint);

			ReportDataSource dataSource = DataSourceFactory.instanse.getReportDataSource();
			dataSource.setBillViewer(ui);
			printImpl.printPreview(App.getEnv(ui), dataSource, null, sFileName, ui.getBillUIForm().toHostComponent(), null, BillPrintModelRemoteResolver.getInstance(ui.getConfigName()));
			return true;
		}
	}
	
	/** 取得单据的默认打印模板标题 */
	private class GetPrintDefaultCaptionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String sBillKey = VariantConvertor.toString(paras[0]);
			String sPrintModelFilePath = null;
			if (paras.length > 1) {
				sPrintModelFilePath = VariantConvertor.toString(paras[1]);
			}
			
			String sPrintModesKey = "Default";
			if (paras.length > 2) { // 自定义的模板组
				sPrintModesKey = VariantConvertor.toString(paras[2]);
			}

			BillPrintModes oPrintModes = BillUIHelp.getLocalBillPrintModes(ui.getConfigName());
			PrintModes modes = oPrintModes.PrintModesCollection.Item(sPrintModesKey);
			if (modes == null) {
				throw new BKError(12345, "GetPrintDefaultCaption.modes", sBillKey + " 默认打印模板没有找到,建议选择打印模板或配置默认打印模板(GetPrintDefaultCaption.m)。");
			}
			PrintMode oPrintMode = modes.Item(sBillKey);
			if (sPrintModelFilePath != null) {
				if (oPrintMode == null) {
					throw new BKError(12345, "GetPrintDefaultCaption.oPrintMode", sBillKey + " 默认打印模板没有找到,建议选择打印模板或配置默认打印模板(GetPrintDefaultCaption.o)。");
				}
				String sPrintModelKey = oPrintMode.getItemKeyByFile(sPrintModelFilePath);
				return oPrintMode.getItemCaption(sPrintModelKey);
			} else {
				// Existence is checked against oPrintModes rather than the selected group's modes.
				if (oPrintModes.existsBillKey(sBillKey)) {
					return oPrintMode.getItemCaption(oPrintMode.getDefaultKey());
				}
				return "";
			}
		}
	}
	
	/** 打印模板设计 */	
	private class EditPrintTempletImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String sFileName = VariantConvertor.toString(paras[0]);
			boolean bNoCellPrint = false;
			if (paras.length > 1) {
				bNoCellPrint = VariantConvertor.toBoolean(paras[1]);
			}
			String printID = null;
			
			if (paras.length > 2) {
				printID = paras[2].toString();
			}
			
			String sConfigName = ui.getConfigName();

			if (App.isWebMid()) {
				if ("PrintManage".equalsIgnoreCase(ui.getMetaKey())) {
					String sPrintModelKey = ui.getBillParent().getMetaKey();
					// getName drops any directory part, so a/b/Order.xml becomes Order.xml.
					String sModelKey = new File(sFileName).getName();
					if (StringUtil.isEmpty(sConfigName)
							&& StringUtil.isEmpty(sFileName)
							&& StringUtil.isEmpty(printID)) {
						JSONObject cmd = UICommand.createPrintTemplate(ui, true, sPrintModelKey, sModelKey);
						App.addCommands(ContextUtil.get(), cmd);
						return true;
					} else {
						JSONObject cmd = UICommand.modifyPrintTemplate(ui, true, sPrintModelKey, sModelKey);
						App.addCommands(ContextUtil.get(), cmd);
						return true;				
					}
				}
				throw new BKError(12345, "EditPrintTempletImpl", "请到App版本中修改打印模板");
			}

			// On the desktop path, the local path is resolved first and the template is then
			// downloaded to it, so the designer opens the latest copy.
			String sFilePath = BillPrintModelRemoteResolver.getInstance(sConfigName).getPrintModelLocalPath(sFileName);
			// 先将模板下载到本地
			BillPrintModelRemoteResolver.getInstance(sConfigName).downloadPrintTemplate(sConfigName, sFileName);
			if (printID != null) {
				ui.setBatchPrintID(printID);
			}
			IDoPrint idoprint = BillUIHelp.getIDoPrint(ui);
			idoprint.setFillEmptyPrint(bNoCellPrint);
			ReportDataSource dataSource = DataSourceFactory.instanse.getReportDataSource();
			BillViewer viewer4Bill = ui;
			// The designer's data comes from the parent viewer when there is one, otherwise from
			// this viewer.
			if (ui.getBillParent() != null) viewer4Bill = ui.getBillParent();
			dataSource.setBillViewer(viewer4Bill);
			boolean bSave = idoprint.printDesign(sFilePath, ui.getBillUIForm().toHostComponent(), ui.getDialog(), null, viewer4Bill);
			Env env = App.getEnv(ui);
			if (bSave) {
				// The template is uploaded only when the designer reports a save. Its key is the
				// file name minus the last four characters, so Order.xml becomes Order.
				ModPrintHelper.updatePrintTemplate(env, sConfigName, sFileName.substring(0, sFileName.length() - 4), sFilePath);
			}
			return true;
		}
	}
	
	/** 更新单个打印模板 */
	private class UpdateSingleTemplateImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String sFileName = VariantConvertor.toString(paras[0]);
			String sConfigName = ui.getConfigName();

			if (App.isWebMid()) {
				if ("PrintManage".equalsIgnoreCase(ui.getMetaKey())) {
					String sPrintModelKey = ui.getBillParent().getMetaKey();
					String sModelKey = new File(sFileName).getName();
					if (StringUtil.isEmpty(sConfigName)
							&& StringUtil.isEmpty(sFileName)) {
						JSONObject cmd = UICommand.createPrintTemplate(ui, true, sPrintModelKey, sModelKey);
						App.addCommands(ContextUtil.get(), cmd);
						return true;
					} else {
						JSONObject cmd = UICommand.modifyPrintTemplate(ui, true, sPrintModelKey, sModelKey);
						App.addCommands(ContextUtil.get(), cmd);
						return true;				
					}
				}
				throw new BKError(12345, "EditPrintTempletImpl", "请到App版本中修改打印模板");
			}

			boolean ret = ModPrintHelper.updateSingleTemplate(sConfigName,sFileName);
			if (ret) {
				JOptionPaneEx.showMessageDialog(null,App.t("模板更新成功"));
			}else{
				JOptionPaneEx.showMessageDialog(null,App.t("模板更新失败"));
			}
			return ret;
		}
	}
	
	/** 更新所有打印模板 */
	private class UpdateAllTemplateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			ModPrintHelper.downloadPrintTempList(ui.getConfigName(), "Default", ui.GetPrintModeKey());
			JOptionPaneEx.showMessageDialog(null,App.t("模板更新成功"));
			return true;
		}
	}
	
	/** 上传打印模板 */
	private class UploadTemplateImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String sFileName = VariantConvertor.toString(paras[0]);
			BillViewer oBillViewer = ui.getBillParent() != null ? ui.getBillParent() : ui;
			String sConfigName = oBillViewer.getConfigName();
			Env env = App.getEnv(ui);
			boolean ret = ModPrintHelper.uploadPrintTemplate(env,ui.GetPrintModeKey(),
					sFileName.substring(0,sFileName.length() - 4), sFileName,sConfigName);
			if (ret) {
				JOptionPaneEx.showMessageDialog(null,App.t("模板上传成功"));
			}else{
				JOptionPaneEx.showMessageDialog(null,App.t("模板上传失败"));
			}
			return ret;
		}
	}

	/** 增加打印模板 */
	private class AddPrintTempletImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			System.err.println("AddPrintTemplet公式未实现！");
			return false;
		}
	}

	private class GetPrintOffSetXImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return ModPrint.GetPrintOffSetX(ui.getConfigName(), VariantConvertor.toString(paras[0]));
		}
	}

	private class GetPrintOffSetYImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return ModPrint.GetPrintOffSetY(ui.getConfigName(), VariantConvertor.toString(paras[0]));
		}

	}

	private class SetPrintOffSetImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String sKey = VariantConvertor.toString(paras[0]);
			Double OffSetX = VariantConvertor.toDouble(paras[1]);
			Double OffSetY = VariantConvertor.toDouble(paras[2]);
			ModPrint.SetPrintOffSet(ui.getConfigName(), sKey, OffSetX, OffSetY); // 记录偏移量
			return true;
		}
	}

	/** 设置表单为可编辑或者不可编辑 */
	private class SetBillEditStatusImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			ui.getBillUIForm().setBillEditStatus(VariantConvertor.toBoolean(paras[0]));
			return true;
		}
	}

	/** 设置列宽 */
	private class SetFldWidthImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			ParaCollection oGridFldWidth = new ParaCollection();
			String[] aFldKey = paras[0].toString().split(":");
			String[] aFldWidth = paras[1].toString().split(":");
			for (int i = 0; i < aFldKey.length; i++) {
				oGridFldWidth.put(aFldKey[i], aFldWidth[i]);
			}
			ui.setGridFldWidthDic(oGridFldWidth);
			return true;
		}
	}
	
	private class ReNameTabNameImpl implements IUIFunctionImpl  {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sPanelKey = VariantConvertor.toString(paras[0]);
			String sNewCaption = VariantConvertor.toString(paras[1]);
			PanelContainer container = ui.BFUI().getPanelContainer();
			IBillFormPanel formPanel = container.getPanel(sPanelKey);
			if (formPanel != null) {
				IBillFormPanel parentPanel = formPanel.getParentPanel();
				if (parentPanel != null) {
					formPanel.setTitle(sNewCaption); // 修改面板标题
					parentPanel.layoutTabPanel(); // 重新布局成 TabPanel
				}
			}
			return true;
		}
	}

	/** 设置列宽 */
	private class SetCellWidthImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int lGridWidth = ui.getBillForm().getGridWidth(VariantConvertor.toInt(paras[0]));
			if (ui.getGridFldWidthDic() != null) {
				ui.SetCellWidth(VariantConvertor.toInt(paras[0]), lGridWidth);
			}
			return true;
		}
	}
	
	/** 设置表格的列可编辑性 */
	private class SetColEnableImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {

			String[] aFldKey = StringUtil.split(paras[0].toString(), "|");
			if (aFldKey.length <= 0) return false;
			boolean bEnable = VariantConvertor.toBoolean(paras[1]);

			BillMetaLinkedTable oTable = ui.getBillDoc().getMetaTable();
			Env env = App.getEnv(ui);
			for (int i=0; i<aFldKey.length; i++) {
				if (oTable.MetaFields.exists(aFldKey[i])) {
					BillMetaField oFld = oTable.MetaFields.Item(aFldKey[i]);
					int lGridIndex = oFld.GridIndex;
					boolean bFldEnable = bEnable;
					// Enabling is granted only when the role holds the eEnabledWhen right for the
					// field; otherwise the column stays disabled. Disabling needs no rights check.
					if (bFldEnable) {
						BillMetaData metaData = BillUIHelp.getBillMetaData();
						bFldEnable = CRights.hasFieldRight(env,
								App.getMetaRight(env, metaData.MergeRoleRights), oTable.Key,
								oFld.Key, ui, EFieldRightType.eEnabledWhen,
								metaData.MergeRoleRights, env.getRoleID());
					}
					// Passes -1 as the row, whereas SetCellEnableImpl passes a specific row.
					ui.getBillUIForm().setFieldEnable(oFld, -1, bFldEnable);
				}
			}
			// Repaints once after all columns are processed.
			ui.getBillForm().repaint();
			return true;
		}
	}

	/** 设置表格的单元格可编辑性 */
	private class SetCellEnableImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {

			String sFldKey = paras[0].toString();
			int lRow = VariantConvertor.toInt(paras[1]);
			boolean bEnable = VariantConvertor.toBoolean(paras[2]);
			BillMetaLinkedTable oTable = ui.getBillDoc().getMetaTable();
			Env env = App.getEnv(ui);
			BillMetaData metaData = BillUIHelp.getBillMetaData();
			MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);
			if (oTable.MetaFields.exists(sFldKey)) {
				BillMetaField oFld = oTable.MetaFields.ItemNotNull(sFldKey);
				if (bEnable) {
					bEnable = CRights.hasFieldRight(env, metaRight, oTable.Key,
							oFld.Key, ui, EFieldRightType.eEnabledWhen,
							metaData.MergeRoleRights, env.getRoleID());
				}
				ui.getBillUIForm().setFieldEnable(oFld, lRow, bEnable);
			}
			ui.getBillForm().repaint();
			return true;
		}
	}

	/** 根据字段获取过滤条件 */
	private class GetDictFldFilterImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String sFldKey = paras[0].toString();
			BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(sFldKey);
			return ui.getDictFldFilter(oFld);
		}
	}

	/** 取得用于打印的参数，返回的结果是成功或者失败 */
	private class GetExpandForPrintImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			BillMetaField oFld = null;
			if (!metaTable.BeExpanded) return false;
			int gridIndex = ui.getActiveGrid();
			if (paras.length>1 && StringUtil.isNumeric(paras[1])) {
				gridIndex = VariantConvertor.toInt(paras[1]);
			}
			BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(gridIndex);
			ArrayList<BillMetaField> colKeys = metaGrid.getColFields();
			TreeSet<Integer> setColumns = new TreeSet<Integer>();
			int columnIndex = -1;
			WYSIWYGPrintInfo printInfo = new WYSIWYGPrintInfo();
			Iterator<BillMetaField> itColKey = colKeys.iterator();
			BillFormGrid2 gridCtrl = ui.getBillForm().getGrid(gridIndex);
			while (itColKey.hasNext()) {
				oFld = itColKey.next();
				if (oFld.Expand) {
					columnIndex = ui.getGridColumnIndexByField(gridIndex, oFld);
					if (columnIndex != -1 && gridCtrl.isColumnVisible(columnIndex) && gridCtrl.getColumnWidth(columnIndex) >0) {
						printInfo.addColIndex(columnIndex);
						setColumns.add(columnIndex);
					}
				}
			}
			int rowCount = gridCtrl.getRowCount();
			// Row 0 is never included in the print rows.
			for (int rowIndex=1; rowIndex<rowCount; rowIndex++) {
				if (gridCtrl.getRowHeight(rowIndex) > 0) {
					printInfo.addRowIndex(rowIndex);
				}
			}
			// 创建虚拟表格
			ui.setWYSIWYGPrintInfo(printInfo);
			ArrayList<Integer> arrMergeConstraints = null;
			// paras[0] is an optional comma-separated list of integers, so "1,3" becomes [1, 3].
			// An empty string means no merge constraints. Each piece goes to Integer.parseInt, so
			// it must be a bare integer.
			if (paras.length > 0) {
				String mergeConstraints = (String)paras[0];
				if (!mergeConstraints.isEmpty()) {
					String[] conts = mergeConstraints.split(",");
					arrMergeConstraints = new ArrayList<Integer>();
					for (int i=0; i<conts.length; i++) {
						arrMergeConstraints.add(Integer.parseInt(conts[i]));
					}
				}
			}
			PrintVirtualGrid virtualGrid = new PrintVirtualGrid(gridCtrl.getModel(), printInfo.arrRowIndexes, printInfo.arrColIndexes, arrMergeConstraints);
			printInfo.setVirGrid(virtualGrid);
			return true;
		}
	}
	
	/** 取得用于打印的参数，返回的结果是成功或者失败 */
	private class GetExpandForPrint2Impl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int gridIndex = VariantConvertor.toInt(paras[0]);
			String mergeConstraints = (String)paras[1];
			BillForm billForm = ui.getBillForm();
			BillFormGrid2 gridCtrl = billForm.getGrid(gridIndex);
			BillFormTableModel2 model = gridCtrl.getModel();
			
			FieldMatrix matrix = ui.getMatrix(gridIndex);
			int matrixRowCount =  matrix.getRowCount();
			Row matrixRow = null;
			for (int i=0; i<matrixRowCount; i++) {
				matrixRow = matrix.getRow(i);
				if (matrixRow.isDataRow()) {
					break;
				}
				matrixRow = null;
			}
			// A matrix without a data row returns true without setting any print info.
			if (matrixRow == null) return true;
			int firstColumnIndex = -1, lastColumnIndex = -1, size = matrixRow.size();
			Cell matrixCell = null;
			BillMetaField metaField = null;
			for (int i=0; i<size; i++) {
				matrixCell = matrixRow.get(i);				
				metaField = matrixCell.getField();
				if (metaField.Expand) {
					if (firstColumnIndex == -1) firstColumnIndex = i;
					lastColumnIndex = i;
				}
			}
			
			WYSIWYGPrintInfo printInfo = new WYSIWYGPrintInfo();
			// Unlike GetExpandForPrintImpl, the grid index is recorded on the print info, and the
			// info is registered only after the virtual grid is attached.
			printInfo.gridIndex = gridIndex;
			int rowCount = model.getRowCount();
			for (int rowIndex=1; rowIndex<rowCount; rowIndex++) {
				if (model.getRowHeight(rowIndex) > 0) {
					printInfo.addRowIndex(rowIndex);
				}
			}
			
			for (int columnIndex=firstColumnIndex; columnIndex<=lastColumnIndex; columnIndex++) {
				if (model.isColumnVisible(columnIndex)) {
					printInfo.addColIndex(columnIndex);
				}
			}
			ArrayList<Integer> arrMergeConstraints = null;
			// The merge string is parsed as in GetExpandForPrintImpl, but here paras[1] must be
			// present.
			if (!mergeConstraints.isEmpty()) {
				String[] conts = mergeConstraints.split(",");
				arrMergeConstraints = new ArrayList<Integer>();
				for (int i=0; i<conts.length; i++) {
					arrMergeConstraints.add(Integer.parseInt(conts[i]));
				}
			}			
			PrintVirtualGrid virtualGrid = new PrintVirtualGrid(model, printInfo.arrRowIndexes, printInfo.arrColIndexes, arrMergeConstraints);
			printInfo.setVirGrid(virtualGrid);

			ui.setWYSIWYGPrintInfo(printInfo);
			return true;
		}
	}

	private class GetGridFieldValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			int lOldGrid = -1;
			int lOldRow = 0;
			if (ui.getActiveGrid()>=0) {
				lOldGrid = ui.getActiveGrid();
				lOldRow = ui.getActiveRow();
			}
			ui.setActiveGrid(VariantConvertor.toInt(paras[0]));
			ui.setActiveRow(VariantConvertor.toInt(paras[1]));
			Object v = ui.getValue(paras[2].toString());
			if (lOldGrid >= 0) {
				ui.setActiveGrid(lOldGrid);
				ui.setActiveRow(lOldRow);
			}
			return v;
		}
	}

	private class GetBatchPrintCurIDImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return ui.getBatchPrintCurID();
		}

	}

	private class SetPanelVisibleImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String panelKey = paras[0].toString();
			IBillFormPanel panel = ui.BFUI().getPanelContainer().getPanel(panelKey);
			if (panel != null) {
				if (panel.setPanelVisible(VariantConvertor.toBoolean(paras[1])))
					ui.getBillUIForm().changePanelVisible(panelKey);
				IBillFormPanel parentPanel = panel.getParentPanel();
				if (parentPanel != null) {
					parentPanel.layoutTabPanel();
				}
			}
			return true;
		}
	}

	/**打印遍历字段**/
	private class GetBatchPageSumImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {

			PrintInfo printInfo = null;
			if (ui.getPrintObj() == null) return false;
			printInfo = ui.getPrintObj().getPrintInfo();
			
			String sFldKeys = paras[0].toString();
			String sCondition = "";
			String sLastValueKey = "";

			if (paras.length>1) sCondition = paras[1].toString();
			String[] asFld = StringUtil.splitVB(sFldKeys, ":");
			// Colons are wrapped round the key list so matching uses whole keys: ":qty:" is found
			// in ":qty:" but not in ":qtyx:". paras[2] may itself hold several keys, so "A:B"
			// becomes ":A:B:" and matches both.
			if (paras.length>2) sLastValueKey = ":" + paras[2].toString() + ":";
			int lCount = asFld.length;
			BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(asFld[0]);
			int lOldGrid = ui.getActiveGrid();
			int lOldRow = ui.getActiveRow();
			ui.setActiveGrid(oFld.GridIndex);
			int lFirstDataRow = 0;
			// The first page starts at the grid's first data row. Later pages start at
			// LastPrintRow, which the previous call stored.
			if (printInfo.getCurPageIndex() == 0) {
				lFirstDataRow = ui.getFirstDataRow();
			} else {
				lFirstDataRow = VariantConvertor.toInt(ui.evaluateUIExp("GetVariable(LastPrintRow)"));
			}
			ui.getBillForm().getGrid(oFld.GridIndex);
			int n;
			boolean bCondition = false;
			BigDecimal[] dData = new BigDecimal[lCount];
			Arrays.fill(dData, BigDecimal.ZERO);
			int curPrintRow = ui.getCurPrintRow();
			int curPrintPage = ui.getCurPrintPage();
			Object value = null;
			// Scans up to but not including the current print row, capped by the active grid's row
			// count. For example, a first row of 1 and a print row of 21 give rows 1 to 20.
			for (int i=lFirstDataRow; i<curPrintRow && i<=ui.getActiveGridRows(); i++) {
				ui.setActiveRow(i);
				// An empty condition counts every row.
				if (sCondition.length() == 0) {
					bCondition = true;
				} else {
					bCondition = VariantConvertor.toBoolean(ui.evaluateUIExp(sCondition)); 
				}
				if (bCondition) {
					for (n=0; n<lCount; n++) {
						value = ui.getValue(asFld[n]);
						// A last-value field is overwritten by each qualifying row; every other
						// field is added up.
						if (StringUtil.instr(sLastValueKey.toLowerCase(), ":" + asFld[n].toLowerCase() + ":") >= 0) {
							dData[n] = VariantConvertor.toBigDecimal(value);
						} else {
							dData[n] = dData[n].add(VariantConvertor.toBigDecimal(value));							
						}
					}
				}
			}
			BigDecimal dTemp = BigDecimal.ZERO;
			for (n=0; n<lCount; n++) {
				dTemp = BigDecimal.ZERO;
				// From page 2 on, summed fields add the total stored by the previous page. For
				// example, 100 carried over plus 50 on this page stores 150. Last-value fields are
				// stored as they are.
				if (curPrintPage > 1 && StringUtil.instr(sLastValueKey.toLowerCase(), ":" + asFld[n].toLowerCase() + ":") < 0) {
					dTemp = dData[n].add(VariantConvertor.toBigDecimal(ui.evaluateUIExp("GetVariable(" + asFld[n] + ")")));
				} else {
					dTemp = dData[n];
				}
				// Each total is stored as a variable named after its field key, which the next
				// page reads back through GetVariable.
				VariableFacade.addVariable(ui.getEnv(), asFld[n], dTemp);
			}
			// Stores the current print row as the next page's starting row.
			VariableFacade.addVariable(ui.getEnv(), "LastPrintRow", ui.getCurPrintRow());
			// Restores the grid and row that were active before the scan.
			ui.setActiveGrid(lOldGrid);
			ui.setActiveRow(lOldRow);
			return true;
		}

	}

	private class GetDicIDImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			// paras[0] is the dictionary key, paras[1] the column name and paras[2] the value to
			// find. The result is what the dictionary's normal-select locate returns.
			return pGetDicID(App.getEnv(ui), paras);
		}
		
		private Object pGetDicID(Env env, Object[] paras) {
			// 检测字典ID
			String sItemKey = paras[0].toString();
			String sValue = paras[2].toString();
			String colName = paras[1].toString();
			IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, sItemKey);
			return dic.locate(sValue, colName, null, EnumItemMatchMask.eimmNormalSelect);
		}

	}

	private class CheckHasParentUIImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			boolean ret = (ui.getBillParent() != null);
			if (ret) {
				ret = ui.getBillParent().getBillUIForm() != null;
			}
			return ret;
		}
	}

	/** 是否第2种增加行的方式，选中最后一行，设置值就不用点击新增行按钮 */
	private class SetGridAddNewBehaviorImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			ui.getGridBehavior().setDenyGridAddnew(VariantConvertor.toInt(paras[0]), VariantConvertor.toBoolean(paras[1]));
			return true;
		}
	}

	private class BillParentAddNewImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			BillViewer oParentUI = ui.getBillParent();
			oParentUI.getBillDoc().reset();
			oParentUI.showBill(false, false, true, false, false);
			oParentUI.getBillUIForm().setReadOnly(false);
			oParentUI.getBillUIForm().setWillSetUIStatus();
			oParentUI.getBillUIForm().setWillAddNewRow();
			oParentUI.getBillUIForm().doWillAddNewRow(); //执行预AddNew触发器
			oParentUI.getBillUIForm().doWillSetUIStatus(); //执行预SetUIStatus触发器
			oParentUI.setActiveGrid(VariantConvertor.toInt(paras[0]));
			return true;
		}
	}
	
	/** 获取满足过滤条件的明细个数 */
	private class GetDtlCountByFilterImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			ArrayList<BKBookmark> aDtlBkmk = new ArrayList<BKBookmark>();
			ArrayList<Integer> aSelectedRows = new ArrayList<Integer>();
			return ui.getSelectedDtl(aDtlBkmk, VariantConvertor.toInt(paras[0]),
					VariantConvertor.toString(paras[1]), true,aSelectedRows);
		}
	}
	
	/**
	 * 获取默认打印模板的文件名。
	 */
	private class GetDefaultPrintTempletImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			String defaultFileName = ui.getBillDoc().paraDictionary.get("default");
			String sDefault = defaultFileName;
			if (StringUtil.isBlankOrNull(defaultFileName)) {
				String sKey = ui.getMetaKey();
				sDefault = ManagePrintDialog.getDefaultPrintTemplate(ui.getConfigName(), sKey);
				if (StringUtil.isBlankOrNull(sDefault)) {
					throw new RuntimeException(ui.getBillUIForm().getMetaTableCaption()+"未设置默认打印模板。");
				}
			}
			return sDefault+".xml";
		}
	}

	private void init() {
		// Each key is written in lowercase, either literally or with toLowerCase, to match the
		// lowercased lookup in eval.
		mapFuncImpl.put("editprinttemplet", new EditPrintTempletImpl());
		mapFuncImpl.put("GetBatchPageSum".toLowerCase(), new GetBatchPageSumImpl());
		mapFuncImpl.put("getdictfldfilter", new GetDictFldFilterImpl());
		mapFuncImpl.put("updatesingletemplate",new UpdateSingleTemplateImpl());
		mapFuncImpl.put("updatealltemplate",new UpdateAllTemplateImpl());
		mapFuncImpl.put("uplaodtemplate",new UploadTemplateImpl());
		mapFuncImpl.put("setfldwidth", new SetFldWidthImpl());
		mapFuncImpl.put("ReNameTabName".toLowerCase(), new ReNameTabNameImpl());
		mapFuncImpl.put("setcellwidth", new SetCellWidthImpl());
		mapFuncImpl.put("setcolenable", new SetColEnableImpl());
		mapFuncImpl.put("setcellenable", new SetCellEnableImpl());
		mapFuncImpl.put("setformsizebypixel", new SetFormSizeByPixelImpl());
		mapFuncImpl.put("getnextperiod", new GetNextPeriodImpl());
		mapFuncImpl.put("getpreviousperiod", new GetPreviousPeriodImpl());
		UIFunctionImpl func = new ParentDocAddParaValueImpl();
		// The same handler serves its older name here and its current name on the next line.
		mapFuncImpl.put("ParentExtraValueSet".toLowerCase(), func); // 旧名称
		mapFuncImpl.put("ParentDocAddParaValue".toLowerCase(), func);
		mapFuncImpl.put("ParentDocGetParaValue".toLowerCase(), new ParentDocGetParaValueImpl());
		mapFuncImpl.put("SetExpandFieldValue".toLowerCase(), new SetExpandFieldValueImpl());
		mapFuncImpl.put("GetExpandFieldValue".toLowerCase(), new GetExpandFieldValueImpl());
		mapFuncImpl.put("GetExpandValueByFilter".toLowerCase(), new GetExpandValueByFilterImpl());
		mapFuncImpl.put("GetExpandUIValueByFilter".toLowerCase(), new GetExpandUIValueByFilterImpl());
		mapFuncImpl.put("SetExpandFldEnable".toLowerCase(), new SetExpandFldEnableImpl());
		mapFuncImpl.put("BFUISetActive".toLowerCase(), new BFUISetActiveImpl());
		mapFuncImpl.put("removefldwidth", new RemoveFldWidthImpl());
		mapFuncImpl.put("RunFieldButtonClickTrigger".toLowerCase(), new RunFieldButtonClickTriggerImpl());
		mapFuncImpl.put("setactiverow", new SetActiveRowImpl());
		mapFuncImpl.put("starttasktimer", new StartTaskTimerImpl());
		mapFuncImpl.put("getprinttemplet", new GetPrintTempletImpl());
		mapFuncImpl.put("getprintdefault", new GetPrintDefaultImpl());
		mapFuncImpl.put("printtemplet", new PrintTempletImpl());
		mapFuncImpl.put("getprintdefaultcaption", new GetPrintDefaultCaptionImpl());
		mapFuncImpl.put("preprinttemplet", new PrePrintTempletImpl());
		// Puts a new EditPrintTempletImpl under the same key used on the first line of init; the
		// map keeps only this later object.
		mapFuncImpl.put("editprinttemplet", new EditPrintTempletImpl());
		mapFuncImpl.put("addprinttemplet", new AddPrintTempletImpl());
		mapFuncImpl.put("getprintoffsetx", new GetPrintOffSetXImpl());
		mapFuncImpl.put("getprintoffsety", new GetPrintOffSetYImpl());
		mapFuncImpl.put("setprintoffset", new SetPrintOffSetImpl());
		mapFuncImpl.put("SetBillEditStatus".toLowerCase(), new SetBillEditStatusImpl());
		mapFuncImpl.put("getexpandforprint", new GetExpandForPrintImpl());
		mapFuncImpl.put("getexpandforprint2", new GetExpandForPrint2Impl());
		mapFuncImpl.put("getgridfieldvalue", new GetGridFieldValueImpl());
		mapFuncImpl.put("GetBatchPrintCurID".toLowerCase(), new GetBatchPrintCurIDImpl());
		mapFuncImpl.put("SetPanelVisible".toLowerCase(), new SetPanelVisibleImpl());
		mapFuncImpl.put("getdicid", new GetDicIDImpl());
		mapFuncImpl.put("SetGridAddNewBehavior".toLowerCase(), new SetGridAddNewBehaviorImpl());
		mapFuncImpl.put("CheckHasParentUI".toLowerCase(), new CheckHasParentUIImpl());
		mapFuncImpl.put("BillParentAddNew".toLowerCase(), new BillParentAddNewImpl());
		mapFuncImpl.put("GetDtlCountByFilter".toLowerCase(), new GetDtlCountByFilterImpl());
		mapFuncImpl.put("GetDefaultPrintTemplet".toLowerCase(), new GetDefaultPrintTempletImpl());
		mapFuncImpl.put("changeFormSize".toLowerCase(), new changeFormSizeImpl());
		mapFuncImpl.put("getCurFldKey".toLowerCase(), new getCurFldKeyImpl());
	}

	@Override
	public Object eval(BillViewer ui, String f, Object[] paras)
			throws Throwable {
		// The plain entry point passes no dependency collector.
		return eval(ui, f, paras, null);
	}

	@Override
	public Object eval(BillViewer ui, String f, Object[] paras,
			IDependence dependItems) throws Throwable {
		// Lowercasing here gives case-insensitive lookup against the lowercase keys. An unknown
		// name throws a RuntimeException.
		f = f.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		if (impl == null)
			throw new RuntimeException("unkown function:" + f);
		// IUIFunctionImpl2 handlers take the dependency collector but not the function name.
		if (impl instanceof IUIFunctionImpl2) {
			return ((IUIFunctionImpl2) impl).eval(ui, paras,
					dependItems);
		} else {
			return impl.eval(ui, f, paras);
		}
	}

	@Override
	public void parseDepend(String functionName, ASTFunOp node,
			IParseExpDepend globalExpProcess) throws Throwable {
		// Uses the same case-insensitive lookup as eval. Handlers without IFunctionParseDepend add
		// no dependency rules.
		String f = functionName.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		if (impl == null)
			throw new RuntimeException("unkown function:" + f);
		if (impl instanceof IFunctionParseDepend) {
			((IFunctionParseDepend) impl).parseDepend(functionName, node,
					globalExpProcess);
		}
	}

	@Override
	public String[] getNames() {
		// Returns lowercase names in sorted order, with one entry per key, so aliases appear
		// separately.
		return mapFuncImpl.keySet().toArray(new String[0]);
	}

	private class NoImpl implements IUIFunctionImpl {
		/**
		 * A do-nothing handler that always returns true. Its add method registers this same object
		 * under any lowercased name.
		 */
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return true; // 什么都不做
		}

		public void add(String f) {
			mapFuncImpl.put(f.toLowerCase(), this);
		}
	}

	/**
	 * One shared instance, so any number of names can map to the same do-nothing handler.
	 */
	private final NoImpl noImpl = new NoImpl();

	private class getCurFldKeyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			BillMetaField fld = ui.GetCurFld();
			if (fld != null) {
				return fld.Key;
			}
			return "";
		}
	}

}
