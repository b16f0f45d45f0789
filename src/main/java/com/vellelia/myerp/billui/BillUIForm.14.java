package com.vellelia.myerp.billui;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.GridRowColIndex;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.common.BillUIProfile;
import com.vellelia.myerp.billui.globalformula.DicFieldFilterWhereClause;
import com.vellelia.myerp.billui.globalformula.GlobalFormulaContext;
import com.vellelia.myerp.billui.mod.ModUITrigger;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.debug.RunnableNoThrow;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.expand.ExpandBill;
import com.vellelia.myerp.expand.Row;
import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.HashMap;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class BillUIForm implements IChildForm, IBillFormChevronCallback,
		IYIGOContainer {

	private CellStatusManager cellStatusManager = null;
	GlobalFormulaContext globalFormulaContext;

	protected BillViewer billViewer;
	protected BillForm billForm;

	public boolean _readOnly = false;
	private int mlActiveGrid = 0;
	private boolean mbLineEdit;

	public boolean BillModified = false;
	private BillUIGridBehavior GridBehavior = null;

	private Handle handle = null;
	private DicFieldFilterWhereClause dicFieldFilterWhereClause;

	private Integer pGetSelectedDtl(ArrayList<BKBookmark> aDtlBkmk,
			ArrayList<Integer> alGrid, String sFormula, Boolean bSelectAll,
			ArrayList<Integer> aSelRow) throws Throwable {
		// With no grids nothing is collected and 0 is returned.
		if (alGrid.size() == 0) {
			return 0;
		}
		HashMap<String, BillMetaField> aoSelectFld = new HashMap<String, BillMetaField>();
		// 1. 查出选择行的字段
		for (int l = 0; l < alGrid.size(); l++) {
			int lGrid = alGrid.get(l).intValue();
			for (BillMetaField oFld : billViewer.getBillDoc().getMetaTable()
					.getDtlFields(lGrid).values()) {
				// Only the first select field of each grid is used, keyed by the grid index as a
				// string.
				if (oFld.FieldType == EBillFieldType.ebftSelect) {
					Boolean bSelectFldFound = true;
					aoSelectFld.put(String.valueOf(lGrid), oFld);
					break;
				}
			}
		}
		// 2. 取每个表格选择行，并执行选择方法，得到满足条件的行
		GridAndRows old = this.getActiveGridAndRows();
		boolean bNullSelected = false;
		BKBookmark bkmk = null;
		BillFormRow2 row = null;
		BillFormTableModel2 model = null;
		
		for (int l = 0; l < alGrid.size(); l++) {
			int lGrid = alGrid.get(l).intValue();

			model = this.billForm.getGrid(lGrid).getModel();
			BillMetaField oFld = aoSelectFld.get(String.valueOf(lGrid));
			if (oFld != null) {
				// 查找选择字段的快速方法，直接获取列的值
				billViewer.setActiveGrid(lGrid);
				// Only when bSelectAll is set: if no loaded row is ticked in any grid with a
				// select field, bNullSelected stays true and every bookmarked row in those grids
				// counts as selected in the next loop.
				if (bSelectAll) { // 只有全不选才需要判断
					bNullSelected = true;
					
					int lastDataRow = billViewer.getLastDataRow();
					for (int rowIndex = billViewer.getFirstDataRow(); rowIndex <= lastDataRow; ++rowIndex) {
						row = model.getRowByIndex(rowIndex);
						if (!row.isDataLoaded())
							continue;

						// The select field is read as an Integer; 1 means ticked, any other value
						// means not ticked.
						if (((Integer) this.getCellData(lGrid, rowIndex,
								oFld)).intValue() == 1) {
							bNullSelected = false;
							break;
						}
					}
					if (!bNullSelected)
						break;
				}
			}
		}

		int bkmkCount = 0;
		for (int l = 0; l < alGrid.size(); l++) {
			int lGrid = alGrid.get(l).intValue();

			model = this.billForm.getGrid(lGrid).getModel();
			BillMetaField oFld = aoSelectFld.get(String.valueOf(lGrid));
			if (oFld != null) { // 该表格有选择字段
				// 查找选择字段的快速方法，直接获取列的值
				// 保持原来的状态，设置选择列后再恢复
				int tableIndex = billViewer.getMetaTable()
						.GetTableIndexByGridIndex(lGrid);
				BKRowSet rstNeedData = billViewer.getBillDoc().getRst(
						tableIndex, true);
				String oldStatuses = rstNeedData.getRowSetStatus();
				
				billViewer.setActiveGrid(lGrid);
				int lastDataRow = billViewer.getLastDataRow();
				for (int rowIndex = billViewer.getFirstDataRow(); rowIndex <= billViewer.getLastDataRow(); ++rowIndex) {
					row = model.getRowByIndex(rowIndex);
					bkmk = row == null ? null : row.bookmark;
					// Rows without a bookmark and subtotal rows are never collected.
					if (bkmk == null || bkmk.isSubTotal())
						continue;

					boolean bSelected = bNullSelected;
					if (!bSelected) {
						bSelected = ((Integer) this.getCellData(lGrid,
								rowIndex, oFld)).intValue() == 1;
					}

					if (bSelected) {
						// The bookmark and active row are moved to this row first so that sFormula
						// is evaluated against it; an empty formula accepts every selected row.
						billViewer.getBillDoc().setBookmarkAndGridIndex(lGrid,
								bkmk);
						billViewer.setActiveRow(rowIndex);
						boolean formulaResult;
						if (sFormula.length() == 0) {
							formulaResult = true;
						} else {
							formulaResult = billViewer.getUIExp()
									.evaluateBoolean(
											sFormula,
											"在GetSelectedDtl方法中计算用户设置的选择行条件");
						}
						if (formulaResult) {
							// Bookmarks are inserted from index 0 upward, so entries already in
							// aDtlBkmk end up after the new ones, while aSelRow is appended at its
							// end.
							aDtlBkmk.add(bkmkCount, bkmk);
							bkmkCount++;
							aSelRow.add(rowIndex);
						}
					}
				}
				// Positioning rows and evaluating the formula may change the row set status, so it
				// is put back per grid, and the active grid and rows are restored once at the end.
				rstNeedData.setRowSetStatus(oldStatuses);
			}
		}
		this.restoreActiveGridAndRows(old);
		return bkmkCount;
	}

	public void deletDtl(int lRow) throws Throwable {
		deleteDtl(mlActiveGrid, lRow);
	}

	public void deleteDtl(int gridIndex, int lRow) throws Throwable {
		// -10000 stands for the last grid row. Rows outside 1..lastDataRow are ignored, so row 0
		// is never deleted.
		if (lRow == -10000) {
			lRow = billForm.getGridRowCount(gridIndex);
		}
		if (lRow <= 0 || lRow > billViewer.getLastDataRow()) {
			return;
		}
		// 执行删除行事件
		billViewer.getGlobalFormulaManager().beforeDeleteRow(gridIndex, lRow);

		BKBookmark vBkmk = getRowBookMark(gridIndex, lRow);
		int lTblIndex = billViewer.getBillDoc().getMetaTable()
				.GetTableIndexByGridIndex(gridIndex);
		// Rows backed by a data table are deleted there first; if that fails the grid, cell flags
		// and formulas are left untouched. Rows with no table or no bookmark are removed from the
		// grid only.
		if (lTblIndex > 0 && vBkmk != null) {
			// 先从数据表中删除该行，失败则不再继续
			if (!billViewer.getBillDoc().deleteDtl(lTblIndex, vBkmk)) {
				return;
			}
		}
		setMapFixedFldEnable();
		// The meta row is read before the grid row is removed, while lRow still points at the row
		// being deleted; its column fields are needed by deleteRow below.
		BillMetaUIGridRow metaRow = getMetaRow(gridIndex, lRow);

		this.billForm.removeRow(gridIndex, lRow);
		//删除后，行标识也要做相应动作
		this.cellStatusManager.removeRow(gridIndex, lRow);
		billViewer.getGlobalFormulaManager().deleteRow(gridIndex, lRow,
				metaRow.getColFields());
		if (this.globalFormulaContext != null) {
			this.globalFormulaContext.deleteRow(gridIndex, lRow);
		}
		ModUITrigger.processUIRowTriggers(this.billViewer, billViewer.getBillDoc().getMetaTable().MetaGrids.Item(gridIndex));

		mbLineEdit = false;
		this.BillModified = true;
	}

	public void setRowLevel(int gridIndex, int rowIndex, boolean getTreeIcon)
			throws Throwable {
		BillMetaLinkedTable metaTable = this.getMetaTable();
		BillMetaUIGrid metaGrid = metaTable.getUIGrid(gridIndex);
		BillMetaField metaFld = metaGrid.GridTreeField;
		if (metaFld == null) {
			return;
		}
		// 没有书签的行不设置层次
		BKBookmark bkmk = this.getRowBookMark(gridIndex, rowIndex);
		if (bkmk == null) {
			return;
		}
		// 固定行带书签时，从展开后的行中找到对应的字段
		if (metaGrid.isFixRowHasBookmark()) {
			BKRowSet virtualRst = billViewer.getBillDoc().getRst(
					metaGrid.ExpandTblIndex);
			Row row = (Row) virtualRst
					.bkGetObject("fieldMatrixRow__");
			metaFld = row.get(
					metaFld.getColIndexInExpandedGrid()).getField();
			if (metaFld == null || !metaFld.isTreeField()) { // 非树字段的也当作没树处理
				return;
			}
		}
		int level = 0;
		// Subtotal rows take the current group level after their bookmark is set; other rows
		// evaluate LevelValue with metaFld as the current field; rows not valid for the field get
		// level 0.
		if (bkmk.isSubTotal()) {
			billViewer.getBillDoc().setSubtotalBkmk(gridIndex, bkmk);
			level = this.getBillDoc().getSubtotalLevel(gridIndex); // 得到当前分组层
		} else if (billViewer.isValidRowIndex(metaFld, rowIndex)) {
			BillMetaField oldCurFld = billViewer.SetCurFld(metaFld);
			level = this.getBillViewer().getUIExp()
					.evaluateInt(
							metaFld,
							EControlProperty.epLevelValue,
							billViewer.getUIExp().getString(
									metaFld,
									EControlProperty.epLevelValue,
									metaFld.LevelValue));
			billViewer.RestoreCurFld(oldCurFld);
		} else {
			level = 0;
		}
		BillFormGrid2 grid = this.getBillForm().getGrid(gridIndex);

		grid.setRowLevel(rowIndex, level);
		if (!bkmk.isFixRow() && getTreeIcon) {
			billViewer.ShowTreeIcon(gridIndex, rowIndex, metaFld);
		}
		if (!StringUtil.isBlankOrNull(metaFld.rowHasChild)) {
			boolean rowHasChild = false;
			// If rowHasChild cannot be evaluated it is only logged and the row is treated as
			// having no children.
			try {
				rowHasChild = this.getBillViewer().getUIExp()
						.evaluateBoolean(metaFld, EControlProperty.epRowHasChild,
								metaFld.rowHasChild);
			} catch (Throwable e) {
				DebugUtil.debug("billuiform:metafld=" + metaFld.rowHasChild);
			}
			grid.setRowHasToggle(rowIndex, rowHasChild);
			grid.setUndefinedTree(rowIndex, rowHasChild);
		}
		// Fixed rows are always expanded and never get a tree icon.
		if (bkmk.isFixRow()) {
			grid.expandRow(rowIndex);
		}
	}

	private Handle getHandle() {
		// Created lazily on first use and reused afterwards.
		if (this.handle == null) {
			this.handle = new Handle();
		}
		return this.handle;
	}

	public void setGridBehavior(BillUIGridBehavior behavior) {
		this.GridBehavior = behavior;
	}

	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
		if (this.billForm == null) {
			return;
		}
		ElementContainer elContainer = this.billForm.getElementContainer();
		if (null != elContainer) {
			JBillFormGrid grid = null;
			for (int i = 0; i < elContainer.getGridCount(); i++) {
				ControlGrid2 gridCtrl = (ControlGrid2) elContainer.getGrid(i);
				grid = gridCtrl.getInnerGrid();
				// 排序时允许编辑的表格不改变其编辑状态
				boolean allowEditWhenSort = allowEditWhenSort(i);
				// Grids allowed to edit while sorted keep their editing state. The read-only flag
				// is stored even when there is no form yet.
				if (!allowEditWhenSort) {
					grid.setGridEditing(!readOnly);
				}
			}
		}
	}

	private boolean allowEditWhenSort(int gridIndex) {
		BillMetaLinkedTable metaTable = this.billViewer.getMetaTable();
		BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(gridIndex);

		boolean allowEditWhenSort = false;
		// The global profile setting overrides the per-grid EditWhenSort setting.
		if (BillUIProfile.getEditWhenSort()) {
			allowEditWhenSort = true;
		} else if (metaGrid.EditWhenSort) {
			allowEditWhenSort = true;
		}
		return allowEditWhenSort;
	}

	public boolean isReadOnly() {
		return this._readOnly;
	}

	public void gotoPage(int gridIndex, int pageIndex, int pageCount) {
		IContext context = ContextUtil.get();
		int nOldActiveGrid = billViewer.getActiveGrid();
		try {
			if(context != null){
				// The flag is set only for the duration of the load; finally removes it and
				// re-enables the NeedData event even when loading fails. The old active grid is
				// restored only on success.
				context.setAttribute("IGNORE_RESETPAGEMODEL", true);
			}
			BillMetaLinkedTable oTable = billViewer.getMetaTable();
			String sPageLoad = oTable.MetaGrids.Item(gridIndex).PageLoad;
			billViewer.setActiveGrid(gridIndex);
			// A PageLoad formula replaces the default loading; otherwise reports load with
			// LoadReport and other tables with LoadObject, after which the bill is expanded again
			// and the grid refreshed.
			if (!StringUtil.isBlankOrNull(sPageLoad)) {
				billViewer.getUIExp().evaluate(sPageLoad, "");
			} else {
				RefBillDocumentInBillViewer refDoc = new RefBillDocumentInBillViewer(
						billViewer);
				if (oTable.TableType == EBillTableType.ebttReport) {
					BillMidLib.MBillContext_MidSubOperation(
							refDoc,
							"LoadReport(," + gridIndex + "," + pageIndex + ","
									+ pageCount + " ,false)",
									App.getEnv(billViewer));
				} else {
					BillMidLib.MBillContext_MidSubOperation(
							refDoc,
							"LoadObject(," + gridIndex + "," + pageIndex + ","
									+ pageCount + ",false)",
									App.getEnv(billViewer));
				}
				billViewer.expandBill = new ExpandBill();
				billViewer.expandBill.expandBill(billViewer);
				gridRefresh(false, false);	
			}
			billViewer.setActiveGrid(nOldActiveGrid);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			if(context != null){
				context.removeAttribute("IGNORE_RESETPAGEMODEL");
			}
			billForm.setEnableNeedDataEvent(gridIndex, true);
		}
	}

	private void pCltDblClick(String name) {
		try {
			GridRowColIndex newIndex = GridRowColIndex.getGridRowColIndex(name);
			if (newIndex == null) {
				return;
			}
			// Negative columns and row 0 are ignored.
			if (newIndex.columnIndex < 0 || newIndex.rowIndex < 1) {
				return;
			}

			synchronized (billViewer) {
				setActiveGridRow(newIndex.gridIndex, newIndex.rowIndex);
				BillMetaField oFld = pGetGridField(newIndex.columnIndex);
				EBillFieldType eFldType = EBillFieldType.ebftUnknown;
				if (oFld != null) {
					eFldType = oFld.FieldType;
				}
				// 字段设置了双击触发点时执行之。
				if (oFld != null
						&& !StringUtil.isBlankOrNull(oFld.dblClick)) {
					String[] trgs = StringUtil.split(oFld.dblClick, ";");
					BillMetaField oldCurFld = billViewer.SetCurFld(oFld);
					for (int i = 0; i < trgs.length; i++) {
						billViewer.getUIExp().evaluate(trgs[i], "");
					}
					billViewer.RestoreCurFld(oldCurFld);
					return;
				}

				// 物料扩展属性字段或可编辑的单元格不再继续处理
				if (eFldType == EBillFieldType.ebftMtlExProp
						&& newIndex.rowIndex >= 1
						|| getBillForm().getCellEnable(newIndex.gridIndex,
								newIndex.rowIndex, newIndex.columnIndex)) {
					return;
				}
				boolean bHasRowEvent = false;
				/* 触发行的双击事件 */
				bHasRowEvent = pRowDBLClick(newIndex.gridIndex, newIndex.rowIndex);
				if (!bHasRowEvent && eFldType != EBillFieldType.ebftGTree) {
					/* 显示单元格关联的单据 */
					pCellDblClickShowBill(newIndex.columnIndex);
				}
			}
		} catch (Throwable e) {
			App.showErrorBox(e);
		}
	}

	/**
	 * 分页/分页显示更多数据
	 * 
	 */
	@SuppressWarnings("unused")
	public void gotoPageForMultiPages(int gridIndex, int pageIndex,
			int pageCount) {
		try {
			BillMetaLinkedTable oTable = billViewer.getMetaTable();
			BillMetaUIGrid oGrid = (BillMetaUIGrid) oTable.MetaGrids
					.Item(gridIndex);
			String sPageLoad = oGrid.PageLoad;
			// The document is sent as a string through the middle-layer operation and the returned
			// string is loaded back before refreshing.
			if (oTable.TableType == EBillTableType.ebttReport) {
				String sDoc = billViewer.getBillDoc().saveToStr();
				sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc,
						"LoadReport(," + gridIndex + "," + pageIndex + ","
								+ pageCount + " ,false)",
								App.getEnv(billViewer));
				billViewer.getBillDoc().loadFromStr(
						oTable.getParentMetaData(), sDoc);
				gridRefresh(false, false);
				
			} else {
				String sDoc = billViewer.getBillDoc().saveToStr();
				sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc,
						"LoadObject(," + gridIndex + "," + pageIndex + ","
								+ pageCount + ",false)",
								App.getEnv(billViewer));
				billViewer.getBillDoc().loadFromStr(
						oTable.getParentMetaData(), sDoc);
				gridRefresh(false, false);	
			}
		} catch (Throwable e) {
			DebugUtil.error(e);
			billForm.setEnableNeedDataEvent(gridIndex, true);
		}
	}
	
	/**
	 * 动态加载数据
	 */
	public void fillDynamicData(int grid){
		if(this.billForm == null){
			return;
		}
		CellSpan2 visibleSpan = this.billForm.getVisibleSpan(grid);
		if(visibleSpan == null || !visibleSpan.rowValid){
			return;
		}
		
		final int top = visibleSpan.top;
		final int bottom = visibleSpan.bottom;
		
		final BillFormGrid2 gridCtrl = this.billForm.getGrid(grid);
		final BillFormTableModel2 model = gridCtrl.getModel();
		BillFormRow2 row = null;
		boolean isNeedLoadData = false;
		// This only checks whether any visible row still needs data; the loading itself runs on
		// the debug thread.
		for(int rowIndex = top;rowIndex <= bottom; rowIndex++){
			row = model.getRowByIndex(rowIndex);
			if(row.isVisible() && row.isNeedLoadData()){
				isNeedLoadData = true;
				break;
			}
		}
		
		if(isNeedLoadData){
			DebugThreadManager.instance.runInDebugThread(new RunnableNoThrow("fillDynamicData:" + grid, this.getBillViewer()) {
				@Override
				public void runNoThrows() {
					fillDynamicData_(grid);
				}
			});
		}

	}
	
	private void fillDynamicData_(int grid){
		if(this.billForm == null){
			return;
		}
		// The visible span is read again because it may have changed before the debug thread runs.
		CellSpan2 visibleSpan = this.billForm.getVisibleSpan(grid);
		if(visibleSpan == null || !visibleSpan.rowValid){
			return;
		}
		
		final int top = visibleSpan.top;
		final int bottom = visibleSpan.bottom;
		
		final BillFormGrid2 gridCtrl = this.billForm.getGrid(grid);
		final BillFormTableModel2 model = gridCtrl.getModel();
		BillFormRow2 row = null;
		for(int rowIndex = top;rowIndex <= bottom; rowIndex++){
			row = model.getRowByIndex(rowIndex);
			if(row.isVisible() && row.isNeedLoadData()){
				// Each row is loaded with the current row saved and restored around it; a failing
				// row is logged and the rest still load. The grid is redrawn once after the loop.
				try {
					int oldRowIndex = this.getCurrentRow(-1);
					this.showDtlLineByRow(grid, model, rowIndex);
					this.pSetActiveRow(oldRowIndex);
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
			}
		}
		gridCtrl.redraw();
	}
	
	public void fillAllDynamicData(int grid){
		if(this.billForm == null){
			return;
		}
		
		final BillFormGrid2 gridCtrl = this.billForm.getGrid(grid);
		final BillFormTableModel2 model = gridCtrl.getModel();
		BillFormRow2 row = null;
		// Unlike fillDynamicData_, this loads every row that needs data, visible or not, and does
		// not redraw.
		for(int rowIndex = 0; rowIndex < model.getRowCount();rowIndex++){
			row = model.getRowByIndex(rowIndex);
			if(row.isNeedLoadData()){
				try {
					int oldRowIndex = this.getCurrentRow(-1);
					this.showDtlLineByRow(grid, model, rowIndex);
					this.pSetActiveRow(oldRowIndex);
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
			}
		}
	}
	
	@Deprecated
	public String getDictFldFilter(BillMetaField oFld) throws Throwable{
		return dicFieldFilterWhereClause.getFilter(oFld);
	}
	
	public String getDictFldFilter(BillMetaField oFld, int rowIndex) throws Throwable{
		return dicFieldFilterWhereClause.getFilter(oFld, rowIndex);
	}
	
	public String getDictFldWhereClause(BillMetaField oFld, int rowIndex) throws Throwable{
		return dicFieldFilterWhereClause.getWhereClause(oFld, rowIndex);
	}
	
	public void clearDictFldFilterWhereClause(){
		dicFieldFilterWhereClause.clearFilterWhereClause();
	}
	

	@Override
	public Component crateMenuItem(int idnex, Component button) {
		// Popup main buttons give no menu item; arrow buttons become a submenu; any other
		// component gives null.
		if(button instanceof JUIOptButton){
			JUIOptButton uiOptButton = (JUIOptButton)button;
			if(uiOptButton.isPopupMainButton()){
				return null;
			}
			return uiOptButton.createMenuItem();
		}else if(button instanceof JArrowButton){
			JArrowButton btnDropDown = (JArrowButton)button;
			return createMenu(btnDropDown);
		}
		return null;
	}
	
	private JMenu createMenu(JArrowButton dropdown){
		JMenu menu = new JMenu(dropdown.getRefText());
		JPopupMenu popup = dropdown.getRefPopupMenu();
		// The submenu takes the enabled state of the drop-down button.
		menu.setEnabled(dropdown.isEnabled());
		if(popup != null){
			int nMenuItemCount = popup.getComponentCount();
			for(int i = 0; i < nMenuItemCount; i++){
				Component item = popup.getComponent(i);
				if(item instanceof JUIOptMenuItem){
					JUIOptMenuItem menuItem = (JUIOptMenuItem)item;
					// Items are cloned because a Swing component can belong to only one parent;
					// adding the original would take it out of its popup. Only option menu items
					// and option check box items are copied.
					menu.add(menuItem.clone());
				}else if(item instanceof JUIOptCheckBoxMenuItem){
					JUIOptCheckBoxMenuItem menuItem = (JUIOptCheckBoxMenuItem)item;
					menu.add(menuItem.clone());
				}
			}
		}
		return menu;
	}

	public void updateRow(boolean bBkmkCheck) throws Throwable {
		// Expanded bills skip line updates entirely.
		if(this.billViewer.getBillDoc().getMetaTable().BeExpanded){
			return;
		}
		int mlActiveRow = getActiveRow();
		// With bBkmkCheck set, only rows that have a bookmark are updated.
		if (bBkmkCheck) {
			if (getRowBookMark(mlActiveGrid, mlActiveRow) != null) {
				pUpdateGridLine(mlActiveGrid, mlActiveRow);
			}
		} else {
			pUpdateGridLine(mlActiveGrid, mlActiveRow);
		}
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}
}
