package com.vellelia.myerp.billui.function;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.GridAndRows;
import com.vellelia.myerp.billui.globalformula.GlobalFormulaManager;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.expand.ExpandBill;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.JPanel;

public class BillUIFunction implements IUIFunction, IUIFunction2 {

	// 展开值过滤-FastCalcExpandValue
	private class FastCalcExpandValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			BillMetaField oCurFld = ui.GetCurFld();
			BillDocument oBillDoc = ui.getBillDoc();
			
			// 4.1 取本区表格的行过滤条件
			BillMetaUIGrid oUIGrid = oBillDoc.getMetaTable().getUIGrid(oCurFld.GridIndex);
			
			// The row filter is read from the expand table's row set, positioned on the active
			// row's bookmark. The sum is then taken over the grid table's row set below.
			BKRowSet rst = oBillDoc.getRst(oUIGrid.ExpandTblIndex);
			rst.setBookMark(ui.getBillUIForm().getRowBookMark(oCurFld.GridIndex, ui.getActiveRow()));
			String sDataRowFilter = rst.bkGetString("_RowDataFilter");
			
			String sFldFilter = "";
			String s = "";
			// 4.2 当前列的展开值过滤
			ExpandBill expandBill = ui.expandBill;
			sFldFilter = expandBill.getExpandColFilter(oCurFld.GridIndex,
							oCurFld.getColIndexInExpandedGrid());
			// A missing expand filter counts as empty.
			sFldFilter = sFldFilter == null ? "" : sFldFilter;
			
			// 4.3 指定列的汇总条件
			int rowIndex = ui.getActiveRow();
			// paras[0] is the column to sum and paras[1] the index fields for the filter. From
			// index 2 on, arguments come in key/value pairs, and each non-empty key needs a value
			// after it. A pair with an empty key is skipped.
			for (int i = 2; i < paras.length; i += 2) {
				String key = VarUtil.toString(paras[i]);
				if (key.length() > 0) {					
					String sFilter = key + "=" +  paras[i + 1].toString();
					boolean bReplace = false;
					// If the column's expand filter already holds this key with the row's source
					// value, that term is swapped for the given value instead of adding a second
					// condition on the same key. For example, "Dept=3" with key Dept and value 5
					// becomes "Dept=5".
					if(expandBill.existExpandSrcKey(oCurFld, oCurFld.GridIndex, rowIndex, key)) {
						String sReplacedFilter = key + "=" +
							expandBill.getExpandSrcValue(oCurFld, oCurFld.GridIndex, rowIndex, key);
						if (sFldFilter.indexOf(sReplacedFilter) >= 0) {
							bReplace = true;
							sFldFilter = StringUtil.replaceAll(
									sFldFilter, sReplacedFilter, sFilter);
						}						
					}
					if (!bReplace) {
						sFldFilter += (sFldFilter.length() > 0 && sFilter.length() > 0? " and "
								: "") + sFilter;
					}
				}
			}
		
			// Filters are joined with " and ", and the joiner is left out when either side is
			// empty, so two empty parts give an empty filter.
			s = sDataRowFilter + 
				(sDataRowFilter.length() > 0 && sFldFilter.length() > 0 ? " and " : "") +
				sFldFilter;
			
			rst = oBillDoc.getRst(oUIGrid.TableIndex);
			String indexFields = VarUtil.toString(paras[1]);
			BKBookmark[] bkmks = rst.setFilter(s, indexFields);
			BigDecimal calcExpandValue = BigDecimal.ZERO;
			String colName = paras[0].toString();
			// When no rows match, the sum is zero.
			if (bkmks != null && bkmks.length > 0) {
				for (BKBookmark bkmk : bkmks) {
					calcExpandValue = calcExpandValue.add(
							VarUtil.toBigDecimal(rst.bkGetObject(bkmk, colName)));
				}
			}
			return calcExpandValue;
		}		
	}	
	
	private class SetEnFoldSubtoalFieldKeyImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// Unknown field keys are ignored, and the function always returns true.
			if (ui.getBillDoc().getMetaTable().MetaFields.exists(paras[0].toString())) {
				ui.EnfoldSubTotalRow(paras[0].toString());
			}
			return true;
		}
	}
	
	private class SetEnFoldGridTreeRowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// Both arguments must be numeric, otherwise nothing is folded. The result is true
			// either way.
			if (paras.length >= 2 && StringUtil.isNumeric(paras[0]) && StringUtil.isNumeric(paras[1])) {				
				ui.EnfoldGridTreeRow(VarUtil.toInt(paras[0]), VarUtil.toInt(paras[1]));
			}
			return true;
		}
	}
	
	private class EnfoldPanelImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			boolean bFirst = false;
			// Only an explicit true second argument folds the first panel. A missing or false one
			// folds the second.
			if (paras.length >= 2 && VarUtil.toBoolean(paras[1])) {
				bFirst = VarUtil.toBoolean(paras[1]);
			}
			if (bFirst) {
				ui.getBillForm().foldFirstPanel(paras[0].toString(), false);
			} else {
				ui.getBillForm().foldSecondPanel(paras[0].toString(), false);
			}
			return true;
		}
	}
	
	private class ResetPanelFoldImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {			
			ui.getBillForm().resetPanelFold(paras[0].toString());
			return true;
		}
	}
	
	private class setMbNewTabImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			ui.setMbNewTab(VarUtil.toBool(paras[0]));
			return true;
		}
	}

	private class ShowModalFinishImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			ui.getBillUIForm().addOperation();
			// Only a viewer that is neither modal nor already shown is shown here.
			if (!ui.isMbModal() && !ui.isMbShowed()) {
				ui.innerShow(ui.isMbModal(), ui.isMbShowInnerParent());				
			}			
			if(App.isWebMid()){				
				BillViewer pUI=ui.getBillParent();				
				if(pUI!=null){					
					// In web mode, the parent viewer gets the __Exp_ModelFinish flag. Without a
					// parent, nothing is set.
					pUI.getUIVariable().put("__Exp_ModelFinish", true);					
				}				
			}			
			return true;
		}
	}
	
	private class CopyNewDocImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// The stream is read before reset and written back afterwards, so the document content
			// survives the reset.
			String sStream = ui.getBillDoc().getStream();
			ui.getBillDoc().reset();
			ui.getBillDoc().setStream(sStream);
			
			// 字段含有“从ERP取值”的公式时才做，否则直接不做。
			if (ui.getMetaTable().getParentMetaData().globalFormulaPropertyAsERP) {
				BillUIForm uiForm = ui.getBillUIForm();
				uiForm.openBill();
				// mbLoading is set only while defaults are recalculated, and the finally block
				// clears it even if a default value throws.
				uiForm.mbLoading = true;
				try {
					calcDefaultValueAfterCopyNew(ui);
				} finally {
					uiForm.mbLoading = false;
				}
			}
			return true;
		}
		/**
		 * 复制新建后重新设置默认值。
		 * 
		 * <p>设置顺序为：单据头字段的默认值，各区每个网格行字段的默认值，
		 * 最后按全局公式的依赖顺序设置由全局公式计算得到的默认值。
		 * 可粘贴的字段不重新设置。
		 */
		private void calcDefaultValueAfterCopyNew(BillViewer ui) throws Throwable {
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			
			// 需要由全局公式计算默认值的字段
			List<BillMetaField> globalDefaultFields = new ArrayList<BillMetaField>();
			
			// 单据级设置默认值
			for (BillMetaField field : metaTable.MetaFields.values()) {
				// Pasteable fields keep their copied value and never get a default again.
				if (field.CanPaste) {
					continue;
				}
				int gridIndex = field.GridIndex;
			
				// 1.1 先设置默认值字段的默认值
				if (field.HasDefaultValue && gridIndex < 0) {
					ui.setValue(-1, -1, field, false, false, false, field.DefaultValue);
					continue;
				}
				
				// 1.2 再设置由表达式计算默认值的字段（非全局公式）的默认值
				if (gridIndex < 0 && !field.GlobalFormula && ui.getUIExp().FldHasDefaultValue(field)) {
					Object value = ui.getUIExp().FldDefaultValue(field);
					ui.setValue(-1, -1, field, false, false, false, value);
					continue;
				}
				
				// 1.3 将全局公式默认值的字段过滤出来
				if (field.GlobalFormula && ui.getGlobalFormulaManager().getParsedExp(field) != null) {
					// A grid field that links its table to the parent table is left out of
					// global-formula defaults, so the copied link value stays unchanged.
					if (gridIndex < 0 ||
						// 排除所在区与上级区的关联字段
						field != metaTable.getTablePropItem(metaTable.GetTableIndexByGridIndex(gridIndex)).parentRelationField) {
						globalDefaultFields.add(field);
					}
				}
			}
			
			// 网格级设置默认值
			for (int gridIndex=0; gridIndex<metaTable.GetGridCount(); gridIndex++) {
				List<BillMetaField> defaultValueFields = new ArrayList<BillMetaField>();
				for (BillMetaField field : metaTable.getUIGrid(gridIndex).getColFields()) {
					if (field.CanPaste) {
						continue;
					}
					// 2.1 默认值字段
					// 2.2 由表达式计算默认值的字段（非全局公式）
					if (field.HasDefaultValue || (!field.GlobalFormula && ui.getUIExp().FldHasDefaultValue(field))) {
						defaultValueFields.add(field);
					}
				}
				// Grids with no default-value columns are skipped without walking their rows.
				if (defaultValueFields.size() == 0) {
					continue;
				}
				GridRowIterator gridRowIterator = new GridRowIterator(ui, gridIndex);
				while (true) {
					int rowIndex = gridRowIterator.next();
					if (rowIndex == -1) {
						break;
					}
					for (BillMetaField field : defaultValueFields) {
						if (field.HasDefaultValue) {// 设置默认值字段的默认值
							ui.setValue(gridIndex, rowIndex, field, false, false, false, field.DefaultValue);
						} else {// 在当前行上计算表达式默认值							
							// The expression default is evaluated with this grid and row made
							// active. The previous active grid and rows are restored after each
							// field.
							GridAndRows oldGridAndRows = ui.setActiveGridAndRow(gridIndex, rowIndex);
							Object value = ui.getUIExp().FldDefaultValue(field);
							ui.setValue(gridIndex, rowIndex, field, false, false, false, value);
							ui.restoreActiveGridAndRows(oldGridAndRows);
						}
					}
				}
			}
			
			// 按全局公式的依赖顺序设置全局公式默认值
			GlobalFormulaManager globalFormulaManager = ui.getGlobalFormulaManager();// 全局公式管理器
			// Sorting by formula dependency lets each field's default see the already recalculated
			// defaults it depends on.
			globalDefaultFields = globalFormulaManager.sortFieldsByGlobalFormula(globalDefaultFields);
			for (BillMetaField field : globalDefaultFields) {
				int gridIndex = field.GridIndex;
				// A grid field is recalculated on every row of its grid, under every ancestor row.
				// Head fields use row -1.
				if (gridIndex >= 0) {
					GridRowIterator gridRowIterator = new GridRowIterator(ui, gridIndex);
					while (true) {
						int rowIndex = gridRowIterator.next();
						if (rowIndex == -1) {
							break;
						}
						Object value = globalFormulaManager.calcGlobalFormulaForDefaultValue(rowIndex, field);
						ui.setValue(gridIndex, rowIndex, field, false, false, false, value);
					}
					continue;
				}	
				Object value = globalFormulaManager.calcGlobalFormulaForDefaultValue(-1, field);
				ui.setValue(-1, -1, field, false, false, false, value);
			}
		}

		/** 
		 * 深度遍历所有网格行
		 *  
		 */
		class GridRowIterator {
			BillViewer viewer; // 表单
			BillMetaLinkedTable metaTable; // 元数据
			int gridIndex;

			// 遍历过程中使用的变量
			FirstLastActiveRowIndex curRow; // 当前区域网格行
			FirstLastActiveRowIndex[] parentRows; // 父区域网格行
			List<Integer> parentGridIndexes; // 父区域网格Index

			GridRowIterator(BillViewer viewer, int gridIndex) {
				this.viewer = viewer;
				metaTable = viewer.getMetaTable();
				this.gridIndex = gridIndex;
				parentGridIndexes = getParentGridIndexes(metaTable, gridIndex);
				parentRows = new FirstLastActiveRowIndex[parentGridIndexes.size()];
			}

			public int next() {
				return next(0);
			}

			/**
			 * Depth-first walk. Level i is the i-th ancestor grid, outermost first, and the level
			 * past the last ancestor is the target grid itself. When a deeper level returns -1,
			 * this ancestor moves one row on and everything below it starts over, so target rows
			 * are visited once under each ancestor row, and each ancestor row is selected before
			 * its children.
			 */
			private int next(int i) {
				if (i < parentGridIndexes.size()) {
					if (parentRows[i] == null) {
						parentRows[i] = new FirstLastActiveRowIndex(viewer, parentGridIndexes.get(i));
						if (parentRows[i].next() == -1) {
							return -1;
						}
						// A freshly started ancestor clears the cursors of all deeper ancestors
						// and of the target grid; otherwise they would continue from the previous
						// parent row.
						for (int j = i + 1; j < parentGridIndexes.size(); j++) {
							parentRows[j] = null;
						}
						curRow = null;
					}

					// 递归取下级区域的下一行，取不到时父区域前进一行，下级区域重新开始
					int result = next(i + 1);
					while (result == -1 && parentRows[i].hasNext()) {
						// 父区域找下一行
						if (parentRows[i].next() == -1) {
							return -1;
						}
						// 子区域重新开始找
						for (int j = i + 1; j < parentGridIndexes.size(); j++) {
							parentRows[j] = null;
						}
						curRow = null;
						result = next(i + 1);
					}
					return result;
				}

				if (curRow == null) {
					curRow = new FirstLastActiveRowIndex(viewer, gridIndex);
				}
				return curRow.next();
			}

			/**
			 * @param metaTable
			 *        元数据
			 * @param gridIndex
			 *        网格索引
			 * @return 网格索引对应的父网格的索引，没有父表为空，顺序从上级到下级排列。
			 */
			private List<Integer> getParentGridIndexes(BillMetaLinkedTable metaTable, int gridIndex) {
				List<Integer> result = new ArrayList<Integer>();

				while (true) {
					BillMetaTablePropItem propItem = metaTable.getTablePropItem(
							metaTable.GetTableIndexByGridIndex(gridIndex));
					if (propItem.parent == null) {
						// Ancestors are gathered from the nearest parent upwards. Reversing puts
						// the outermost first, which is the order the iterator selects rows in. A
						// grid whose table has no parent gives an empty list.
						Collections.reverse(result);
						return result;
					}
					gridIndex = metaTable.GetGridIndexByTableIndex(propItem.parent.getTableIndex());
					result.add(gridIndex);
				}
			}
		}

		/** 
		 * 逐行遍历一个区域的数据行，并选中当前行
		 *  
		 */
		class FirstLastActiveRowIndex {
			BillViewer viewer;
			int gridIndex; // 哪个区域
			int firstRowIndex; // 第一个数据行行号
			int lastRowIndex; // 最后一个数据行行号
			int activeRowIndex; // 当前活动网格行行号

			/**
			 * 初始化，默认在第一个网格行的上一行
			 * 
			 * @param viewer
			 *        表单
			 * @param gridIndex
			 *        区域索引
			 */
			FirstLastActiveRowIndex(BillViewer viewer, int gridIndex) {
				this.viewer = viewer;
				this.gridIndex = gridIndex;
				this.firstRowIndex = viewer.getFirstDataRow(gridIndex);
				this.lastRowIndex = viewer.getLastDataRow(gridIndex);
				this.activeRowIndex = -1;
			}

			/**
			 * 看是否还有下一行
			 */
			public boolean hasNext() {
				// A grid whose last data row lies before its first has no rows. An activeRowIndex
				// of -1 means the cursor is before the first data row.
				return lastRowIndex >= firstRowIndex && activeRowIndex < lastRowIndex;
			}

			/**
			 * @return 没有下一行，返回-1，否则返回下一个活动网格行。
			 */
			public int next() {
				if (!hasNext()) {
					return -1;
				}
				if (activeRowIndex == -1) {
					activeRowIndex = firstRowIndex;
				} else {
					++activeRowIndex;
				}
				// Each step selects the row in the grid and scrolls to it, so walking the rows
				// changes the visible selection.
				BillFormGrid2 grid = viewer.getBillForm().getGrid(gridIndex);
				grid.setSelectedRow(activeRowIndex);
				grid.ensureVisibleRow(activeRowIndex);
				return activeRowIndex;
			}
		}
	}
	
	private class RptRefreshPanelImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			if (paras.length > 0) {
				IBillFormPanel ipanel = ui.getBillForm().getPanelContainer().getPanel("" + paras[0]);
				// A named panel is repainted only if it is a JPanel. With no argument, the whole
				// form is repainted.
				if (ipanel instanceof JPanel) {
					((JPanel) ipanel).repaint();
				}
			} else {
				ui.getBillForm().repaint();
			}
			return true;
		}
	}
	
	private class GetUICaptionImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String key = VarUtil.toString(paras[0]);
			boolean keyEnter = paras.length > 1 ? VarUtil.toBoolean(paras[1]) : false;
			
			String result = "";
			// 单据本身的标题
			if (ui.getMetaTable().Key.equalsIgnoreCase(key)) {
				return ui.getMetaTable().Caption;
			}

			BillMetaField fld = ui.getMetaTable().MetaFields.Item(key);
			EBillFieldLocation lLocation = fld.getUILocation();
			// 单据级
			if (lLocation == EBillFieldLocation.ebflHead) {
				if (fld.ControlType == EControlType.etDICTIONARY) {
					if (fld.FieldType != EBillFieldType.ebftMultiItemID) {
						int lDicComboID = VariantConvertor.toInt(ui.getValue(fld));
						result = (String) ui.getDictionary(fld).getFieldValue(lDicComboID, "NAME");
					} else {
						if (ui.BFUI().existsHead(key)) {
							result = ui.getCaption(key);
						}
					}
				} else if (ui.BFUI() != null && fld.ControlType == EControlType.etCOMBOBOX) {
					result = ui.BFUI().getHeadCaption(fld.Key);
				} else if (ui.BFUI() != null && ui.BFUI().existsHead(key)) {
					result = ui.getCaption(key);
				}
			}
			// 网格级
			else if (ui.BFUI() != null && (lLocation == EBillFieldLocation.ebflUIDataRow
					|| lLocation == EBillFieldLocation.ebflUIFixRow || lLocation == EBillFieldLocation.ebflUIGroupRow)) {
				result = ui.BFUI().getCellCaption(fld.GridIndex, ui.getActiveRow(),
						ui.getBillUIForm().pGetGridCol(fld));
			}

			if (keyEnter) {
				// The pattern is CR followed by LF, so only that pair is removed. A lone CR or LF
				// stays.
				result = result.replaceAll(String.valueOf(new char[] { '\r', '\n' }), "");
			}

			return result;
		}
	}

	private class TransStatusImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			BillMetaLinkedTable table = ui.getMetaTable();
			BillMetaStatusCollection statusCol = table.getParentMetaData().getStatusCollection();
			for (BillMetaStatus sts : statusCol.values()) {
				// A numeric argument equal to a status value gives that status caption. Anything
				// else is returned unchanged.
				if (StringUtil.isNumeric(paras[0]))
					if (VarUtil.toInt(paras[0]) == sts.Value) {
						return sts.Caption;
					}
			}
			return paras[0];
		}
	}

	private class TransBillTypeImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			for (BillMetaTable tbl : BillUIHelp.getBillMetaData().MetaTables.values()) {
				// A numeric argument equal to a table's Key2ID gives that table's caption.
				// Anything else is returned unchanged.
				if (StringUtil.isNumeric(paras[0]))
					if (VarUtil.toInt(paras[0]) == tbl.Key2ID) {
						return tbl.Caption;
					}
			}
			return paras[0];
		}
	}

	private class HasEntryRightImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String billKey = VarUtil.toString(paras[0]);
			if (App.hasEntryRight(billKey)) {
				return true;
			} else {
				return false;
			}
		}
	}

	private class NotTopValidStatusImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String tableKey = VarUtil.toString(paras[0]);
			BillMetaData metaData = BillUIHelp.getBillMetaData();
			BillMetaLinkedTable metaTable = metaData.MetaTables.Item(tableKey).getLinkedTable();
			BillMetaWorkFlow wf = metaTable.MetaWorkFlow;
			// The result is a filter expression. It is "1=1" when the user has the operation right
			// for any checked workflow item, and "1=2" otherwise, including when the bill has no
			// workflow.
			if (wf == null) {
				return "1=2";
			}
			// Workflow items are checked from startLevel, which defaults to 1, so item 0 is
			// skipped unless 0 is passed.
			int startLevel = 1;
			if (paras.length > 1)
				startLevel = VarUtil.toInt(paras[1]);
			Env env = App.getEnv(ui);
			
			metaData = metaTable.getParentMetaData();
			MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);
			for (int i = startLevel; i < wf.Count(); i++) {
				BillMetaWorkFlowItem wfi = wf.Item(i);
				// 当前单据的Key包含传入的Key时，按当前单据的Key判断权限
				String metaKey = ui.getMetaKey();
				// Once tableKey is replaced by the current bill's key, it keeps that value for the
				// remaining items.
				if(metaKey.contains(tableKey))
					tableKey = metaKey;
				boolean hasRight = CRights.hasOperationRight(env, metaRight,
						tableKey, wfi.OptKey, metaData.MergeRoleRights, env.getRoleID());
				DebugUtil.debug(">BillMetaWorkFlowItem: tblKey=" + tableKey + ",optKey=" + wfi.OptKey + ",hasRight=" + hasRight);
				if (hasRight) {
					return "1=1";
				}
			}
			return "1=2";
		}
	}

	private class InValidStatusImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String tableKey = VarUtil.toString(paras[0]);
			BillMetaData metaData = BillUIHelp.getBillMetaData();
			BillMetaLinkedTable metaTable = metaData.MetaTables.Item(tableKey).getLinkedTable();
			BillMetaWorkFlow wf = metaTable.MetaWorkFlow;
			if (wf == null) {
				return "1=2";
			}
			String[] ins = null;
			if (paras.length > 1) {
				// The second argument lists workflow item indexes separated by commas. Without it,
				// no item is checked and the result is "1=2".
				ins = StringUtil.split("" + paras[1], ",");
			}
			Env env = App.getEnv(ui);
			for (int i = 0; i < wf.Count(); i++) {
				boolean goon = false;
				if (ins != null) {
					for (String insText : ins) {
						if (VarUtil.toInt(insText) == i) {
							goon = true;
							break;
						}
					}
				}
				if (goon) {
					BillMetaWorkFlowItem wfi = wf.Item(i);
					String metaKey = ui.getMetaKey();
					if(metaKey.contains(tableKey))
						tableKey = metaKey;
					metaData = BillUIHelp.getBillMetaData();
					boolean hasRight = CRights.hasOperationRight(env, App.getMetaRight(env, metaData.MergeRoleRights),
							tableKey, wfi.OptKey, metaData.MergeRoleRights, env.getRoleID());
					DebugUtil.debug(">BillMetaWorkFlowItem: tblKey=" + tableKey + ",optKey=" + wfi.OptKey + ",hasRight=" + hasRight);
					if (hasRight) {
						return "1=1";
					}
				}
			}
			return "1=2";
		}
	}

}
