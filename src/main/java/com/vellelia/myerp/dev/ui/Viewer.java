/*
 * Gives a scripting layer one object for reading and changing an open bill's head fields, grid
 * cells, visibility, enable state, rows, UI variables, formulas and child bills, by passing each
 * call on to a wrapped BillViewer and its BillForm and BillUIForm. Most grid methods follow the
 * same order: check the grid index and that the UI form exists, call ensureGridLoadData so the
 * grid holds data, then read or write, and repaint after a change. The wrapped viewer is the only
 * state shared by every method, and clear() and UIClose() set it to null. A lazily filled array
 * caches grid adapters. Dimension lookups read the ExpandBill matrices that showData() rebuilds.
 */
package com.vellelia.myerp.dev.ui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIGridFixRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.GridAndRows;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.container.IBillContainer;
import com.vellelia.myerp.billui.container.IUnitBillContainer;
import com.vellelia.myerp.billui.globalformula.GlobalFormulaManager;
import com.vellelia.myerp.billui.uiopt.IUIOperationCenter;
import com.vellelia.myerp.common.ChainDictTools;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.dev.common.Document;
import com.vellelia.myerp.dev.common.IDocument;
import com.vellelia.myerp.dev.common.IEnv;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.exp.dependence.ParsedExp;
import com.vellelia.myerp.expand.Cell;
import com.vellelia.myerp.expand.Column;
import com.vellelia.myerp.expand.ExpandBill;
import com.vellelia.myerp.expand.FieldMatrix;
import com.vellelia.myerp.expand.Row;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.uicontroldesign.bill.prop.EBillProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.MetaFieldLocation;
import unnamed.BillTabAdapter;
import unnamed.BillGridAdapter;
import lombok.SneakyThrows;

public class Viewer implements IExpEvaluate,IViewer{
	/**
	 * The bill viewer that every call is delegated to. It is null after clear() or UIClose(), and
	 * after the no-argument constructor until something assigns it.
	 */
	private BillViewer billViewer;
	/**
	 * Grid adapters cached by grid index. getGrid sizes the array on first use from the meta
	 * table's grid count and fills each slot when it is first asked for.
	 */
	private IGrid[] grids;
	
	/**
	 * Leaves billViewer null, so getDocument throws BKException and the other methods cannot
	 * delegate until a viewer is set.
	 */
	public Viewer() {}

	public Viewer(BillViewer billViewer) {
		this.billViewer = billViewer;
	}
	
	public IEnv getEnv(){
		return billViewer.getEnv();
	}
	
	/**
	 * The only method that guards against a cleared viewer, reporting that the UI has been
	 * destroyed. It wraps the viewer's current BillDocument in a new Document on each call.
	 */
	public IDocument getDocument()throws BKException{
		if(billViewer == null){
			throw new BKException("当前界面已销毁请重新打开");
		}
		return new Document(billViewer.getBillDoc());
	}
	
	public IViewer getParentViewer()throws BKException{
		// Returns a new wrapper on each call, so two calls give different Viewer objects over the
		// same parent. Returns null when the bill has no parent.
		BillViewer parent = billViewer.getBillParent();
		if(parent != null){
			return new Viewer(parent);
		}
		return null;
	}
	
	public IViewer getChildViewer()throws BKException{
		BillViewer child = billViewer.getBillChild();
		if(child != null){
			return new Viewer(child);
		}
		return null;
	}
	
	public int getActiveGrid()throws BKException{
		return billViewer.getActiveGrid();
	}
	
	public int getActiveRow()throws BKException{
		return billViewer.getActiveRow();
	}

	public int getActiveRow(int gridIndex)throws BKException{
		// Reads the current row of the given grid from the UI form, which need not be the active
		// grid that getActiveRow() reports.
		return billViewer.getBillUIForm().getCurrentRow(gridIndex);
	}

	public void setActiveGrid(int girdIndex)throws BKException{
		billViewer.setActiveGrid(girdIndex);
	}

	public void setActiveRow(int rowIndex)throws BKException{
		billViewer.setActiveRow(rowIndex);
	}

	public void setActiveGridRow(int girdIndex, int rowIndex)throws BKException{
		billViewer.setCurrentRow(girdIndex, rowIndex);
	}

	@SneakyThrows
	public int getGridRowCount(int gridIndex) throws BKException{
		// Lombok's @SneakyThrows lets checked exceptions from the delegates pass up without being
		// declared or wrapped. The grid is loaded before counting, so the count covers its data
		// and not an empty, unloaded grid.
		checkGridIndex(gridIndex);
		checkUILoaded("getGridRowCount");
		billViewer.getBillUIForm().ensureGridLoadData(gridIndex);
		return billViewer.getBillForm().getGridRowCount(gridIndex);
	}

	@SneakyThrows
	public int getGridFirstDataRow(int gridIndex) throws BKException{
		checkGridIndex(gridIndex);
		checkUILoaded("getGridFirstDataRow");
		billViewer.getBillUIForm().ensureGridLoadData(gridIndex);
		// First and last data row are asked of the viewer only after the grid has been forced to
		// load, so the bounds match the loaded data.
		return billViewer.getFirstDataRow(gridIndex);
	}

	@SneakyThrows
	public int getGridLastDataRow(int gridIndex) throws BKException{
		checkGridIndex(gridIndex);
		checkUILoaded("getGridLastDataRow");
		billViewer.getBillUIForm().ensureGridLoadData(gridIndex);
		return billViewer.getLastDataRow(gridIndex);
	}

	@SneakyThrows
	public int getGridColumnCount(int girdIndex) throws BKException{
		checkGridIndex(girdIndex);
		checkUILoaded("getGridColumnCount");
		// The column count is read after loading because an unloaded grid may not have its
		// expanded columns yet.
		billViewer.getBillUIForm().ensureGridLoadData(girdIndex);
		return billViewer.getBillForm().getGridColumnCount(girdIndex);
	}

	public int getGridColumnIndexByKey(String fieldKey) {
		checkUILoaded("getGridColumnCount");
		checkFieldExists(fieldKey);
		// The field's own GridIndex decides which grid the key lookup uses, so the index returned
		// refers to that grid's expanded columns.
		BillMetaLinkedTable mt = billViewer.getMetaTable();
		BillMetaField mf = mt.MetaFields.ItemNotNull(fieldKey);
		int defaultColumnIndex = mf.getColIndexInExpandedGrid();
		if(defaultColumnIndex == -1){ //如果是用ColumnKey填写的，该变量为-1
			defaultColumnIndex = billViewer.getBillForm().getColumnIndexByKey(getFieldGridIndex(fieldKey),fieldKey);
		}
		return defaultColumnIndex;
	}
	
	@SneakyThrows
	public Object getHeadFieldValue(String fieldKey)throws BKException{
		checkFieldExists(fieldKey);
		// Both this getter and getGridFixRowFieldValue read through billViewer.getValue(key)
		// without checking where the field sits, so a key in the wrong place is not rejected here.
		return billViewer.getValue(fieldKey);
	}
	
	@SneakyThrows
	public Object getGridFixRowFieldValue(String fieldKey)throws BKException{
		checkFieldExists(fieldKey);
		return billViewer.getValue(fieldKey);
	}
	
	public Object getCellValue(String fieldKey , int rowIndex)throws BKException{
		checkUILoaded("getCellValue");
		checkFieldExists(fieldKey);
		BillMetaLinkedTable mt = billViewer.getMetaTable();
		BillMetaField field = mt.MetaFields.ItemNotNull(fieldKey);
		// A negative GridIndex marks a field that is not a grid column, such as a head field, and
		// that case is refused.
		int grid = field.GridIndex;
		if(grid < 0){
			throw new RuntimeException(fieldKey+"字段 不是表格列字段");
		}
		// Uses the stored expanded-grid column index, falling back to a lookup by key when none is stored.
		return getCellValue(grid , rowIndex , getGridColumnIndexByKey(fieldKey));
	}
	
	public Object getCellValue(int gridIndex, int rowIndex, int colIndex)throws BKException{
		checkGridIndex(gridIndex);
		checkUILoaded("getCellValue");
		
		return readCellValue(this.billViewer, gridIndex, rowIndex, colIndex);
	}
	
	@SneakyThrows
	public static Object readCellValue(BillViewer viewer, int gridIndex, int rowIndex, int colIndex)throws BKException{
		// Static, so code that has a BillViewer but no Viewer can read a cell. The grid's data is
		// loaded before the per-row check that follows.
		BillForm form = viewer.getBillForm();
		BillFormGrid2 grid = form.getGrid(gridIndex);
		viewer.getBillUIForm().ensureGridLoadData(gridIndex);
		// rows that are not yet loaded are shown first so their values exist
		if(!grid.isDataLoaded(rowIndex)){
			viewer.getBillUIForm().showDtlLineByRow(gridIndex, null, rowIndex);
		}
		return form.getCellValue(gridIndex, rowIndex, colIndex);
	}
	
	@SneakyThrows
	public void setHeadFieldValue(String fieldKey, Object value, boolean lock)throws BKException{
		checkFieldExists(fieldKey);
		// The lock flag is passed straight through to the viewer, together with a fixed true flag.
		this.billViewer.setValue(fieldKey, lock, true, value);
	}
	
	@SneakyThrows
	public void commitFieldValue(String fieldKey, int gridIndex)throws BKException{
		BillUIForm uiForm;
		// Unlike the setters, this does no field or UI check. An unknown key is left to
		// ItemNotNull, and when no UI form exists nothing is committed and no error is raised.
		BillMetaLinkedTable mt = billViewer.getMetaTable();
		BillMetaField field = mt.MetaFields.ItemNotNull(fieldKey);
		if((uiForm = this.billViewer.getBillUIForm()) != null){
			uiForm.commitCellData(field, gridIndex);
		}
	}
	
	@SneakyThrows
	public void setGridFixRowFieldValue(String fieldKey, Object value, boolean lock)throws BKException{
		checkFieldExists(fieldKey);
		this.billViewer.setValue(fieldKey, lock, true, value);
	}
	
	@SneakyThrows
	public void setCellValue(String fieldKey, int rowIndex, Object value, boolean lock)throws BKException{
		checkFieldExists(fieldKey);
		BillMetaLinkedTable mt = billViewer.getMetaTable();
		BillMetaField field = mt.MetaFields.ItemNotNull(fieldKey);
		// The grid comes from the field's metadata, and rowIndex is a row of that grid. The
		// repaint after setValue makes the change visible.
		int grid = getFieldGridIndex(fieldKey);
		if(grid < 0){
			throw new RuntimeException(fieldKey+"字段 不是表格列字段");
		}
		this.billViewer.setValue(grid, rowIndex, field, lock, true, true, value);
		billViewer.getBillUIForm().repaint();
	}
	
	@SneakyThrows
	public void setCellValue(int gridIndex, int rowIndex, int colIndex, Object value, boolean lock)throws BKException{
		checkGridIndex(gridIndex);

		// Resolving the field through getGridCellField2 also requires the UI form to be loaded,
		// although this method makes no direct checkUILoaded call.
		BillMetaField field = this.getGridCellField2(gridIndex, rowIndex, colIndex);
		this.billViewer.setValue(gridIndex, rowIndex, field, lock, true, true, value);
		billViewer.getBillUIForm().repaint();
	}

	public boolean getHeadFieldVisible(String fieldKey)throws BKException{
		checkUILoaded("getHeadFieldVisible");
		checkFieldExists(fieldKey);
		BillForm form = this.billViewer.getBillForm();
		// A head field counts as shown only when its own flag and its panel are both visible. For
		// example, a visible field on a hidden panel returns false. The panel is consulted only
		// when the field flag is true.
		boolean isShow = form.getHeadVisible(fieldKey);
		if (isShow) {
			BillMetaLinkedTable mt = billViewer.getMetaTable();
			BillMetaField field = mt.MetaFields.ItemNotNull(fieldKey);
			String panelKey = field.getUICommon().PanelKey;
			isShow = form.getPanelContainer().getPanel(panelKey).isPanelVisible();
		}
		return isShow;
	}
	
	public void setHeadFieldVisible(String flieldKey, boolean visible)throws BKException{
		checkUILoaded("setHeadFieldVisible");
		checkFieldExists(flieldKey);
		// Only the field's own flag changes. A field on a hidden panel still reads as hidden
		// through getHeadFieldVisible after this is set to true.
		this.billViewer.getBillForm().setHeadVisible(flieldKey , visible);
		billViewer.getBillUIForm().repaint();
	}
	
	public boolean getColumnVisible(String fieldKey)throws BKException{
		checkUILoaded("getColumnVisible");
		checkFieldExists(fieldKey);
		int grid = this.getFieldGridIndex(fieldKey);
		if(grid < 0){
			throw new RuntimeException(fieldKey+"字段 不是表格列字段");
		}
		BillForm form = this.billViewer.getBillForm();
		// The column index is looked up by key in the form, not taken from the field's stored
		// expanded-grid index.
		int col = form.getColumnIndexByKey(grid, fieldKey);
		return this.billViewer.getBillForm().getColumnVisible(grid, col);
	}

	public boolean getColumnVisible(int gridIndex, int colIndex)throws BKException{
		checkGridIndex(gridIndex);
		checkUILoaded("getColumnVisible");
		return this.billViewer.getBillForm().getColumnVisible(gridIndex, colIndex);
	}
	
	@SneakyThrows
	public void setColumnVisible(String fieldKey, boolean visible)throws BKException{
		checkUILoaded("setColumnVisible");
		checkFieldExists(fieldKey);
		BillMetaLinkedTable mt = billViewer.getMetaTable();
		BillMetaField field = mt.MetaFields.ItemNotNull(fieldKey);
		int grid = field.GridIndex;
		if(grid < 0){
			throw new RuntimeException(fieldKey+"字段 不是表格列字段");
		}
		// Visibility is changed through the field's metadata and not through a column index. The
		// grid is loaded first so the UI form has its columns.
		this.billViewer.getBillUIForm().ensureGridLoadData(grid);
		this.billViewer.getBillUIForm().setFieldVisible(field, visible);
		billViewer.getBillUIForm().repaint();
	}
	
	public void setColumnVisible(int gridIndex, int colIndex, boolean visible)throws BKException{
		checkGridIndex(gridIndex);
		checkUILoaded("setColumnVisible");

		// Resolves the field that sits at this column, then reuses the key-based path, which
		// checks again, loads the grid and repaints.
		BillMetaField field = this.billViewer.getBillUIForm().getGridField(gridIndex, colIndex);
		String fieldKey = field.Key;
		this.setColumnVisible(fieldKey, visible);
	}
	
	@SneakyThrows
	public void setRowVisible(int gridIndex, int rowIndex, boolean visible)throws BKException{
		// Neither the UI nor the grid index is checked here. The grid is loaded before the row
		// flag is set, and a fixed true flag is passed along.
		this.billViewer.getBillUIForm().ensureGridLoadData(gridIndex);
		this.billViewer.getBillForm().setRowVisible(gridIndex, rowIndex, visible, true);
	}
	
	public boolean getHeadFieldEnable(String fieldKey)throws BKException{
		checkUILoaded("getHeadFieldEnable");
		checkFieldExists(fieldKey);
		return this.billViewer.getBillForm().getHeadEnable(fieldKey);
	}
	
	@SneakyThrows
	public void setHeadFieldEnable(String fieldKey, boolean lock)throws BKException{
		checkUILoaded("setHeadFieldEnable");
		checkFieldExists(fieldKey);
		BillMetaLinkedTable mt = billViewer.getMetaTable();
		BillMetaField field = mt.MetaFields.ItemNotNull(fieldKey);
		// Row -1 puts the change at head scope rather than at a grid row, the same convention
		// getHeadFieldErrorInfo uses. The parameter named lock is passed as the enable state.
		this.billViewer.getBillUIForm().setFieldEnable(field, -1, lock);
		billViewer.getBillUIForm().repaint();
	}
	
	public boolean getColumnEnable(String fieldKey)throws BKException{
		checkUILoaded("getColumnEnable");
		checkFieldExists(fieldKey);
		int grid = this.getFieldGridIndex(fieldKey);
		if(grid < 0){
			throw new RuntimeException(fieldKey+"字段 不是表格列字段");
		}
		BillForm form = this.billViewer.getBillForm();
		int col = form.getColumnIndexByKey(grid, fieldKey);
		// As in getColumnVisible, the column comes from a lookup by key within the field's grid.
		return form.getColumnEnable(grid, col);
	}

	@SneakyThrows
	public boolean getColumnEnable(int gridIndex, int colIndex)throws BKException{
		checkUILoaded("getColumnEnable");
		checkGridIndex(gridIndex);
		this.billViewer.getBillUIForm().ensureGridLoadData(gridIndex);
		return this.billViewer.getBillForm().getColumnEnable(gridIndex, colIndex);
	}
	
	@SneakyThrows
	public void setColumnEnable(String fieldKey, boolean lock)throws BKException{
		checkUILoaded("setColumnEnable");
		checkFieldExists(fieldKey);
		int grid = this.getFieldGridIndex(fieldKey);
		if(grid < 0){
			throw new RuntimeException(fieldKey+"字段 不是表格列字段");
		}
		// The grid is loaded before the column lookup, so the index is resolved against a loaded
		// grid.
		this.billViewer.getBillUIForm().ensureGridLoadData(grid);
		int col = this.billViewer.getBillForm().getColumnIndexByKey(grid, fieldKey);
		this.billViewer.getBillForm().setColumnEnable(grid, col, lock);
		billViewer.getBillUIForm().repaint();
	}
	
	public void setColumnEnable(int gridIndex, int colIndex, boolean lock)throws BKException{
		checkUILoaded("setColumnEnable");
		checkGridIndex(gridIndex);
		// No load step is taken here. The flag is written directly to the BillForm column at the
		// given index.
		BillForm bf = this.billViewer.getBillForm();
		bf.setColumnEnable(gridIndex, colIndex, lock);
		billViewer.getBillUIForm().repaint();
	}
	
	@SneakyThrows
	public boolean getCellEnable(String fieldKey, int rowIndex)throws BKException{
		checkUILoaded("getCellEnable");
		checkFieldExists(fieldKey);
		int grid = this.getFieldGridIndex(fieldKey);
		if(grid < 0){
			throw new RuntimeException(fieldKey+"字段 不是表格列字段");
		}
		this.billViewer.getBillUIForm().ensureGridLoadData(grid);
		BillForm form = this.billViewer.getBillForm();
		int col = form.getColumnIndexByKey(grid, fieldKey);
		return form.getCellEnable(grid, rowIndex, col);
	}
	
	@SneakyThrows
	public boolean getCellEnable(int gridIndex, int rowIndex, int colIndex)throws BKException{
		checkGridIndex(gridIndex);
		checkUILoaded("getCellEnable");
		this.billViewer.getBillUIForm().ensureGridLoadData(gridIndex);
		return this.billViewer.getBillForm().getCellEnable(gridIndex, rowIndex, colIndex);
	}
	
	@SneakyThrows
	public void setCellEnable(String fieldKey, int rowIndex, boolean lock)throws BKException{
		checkUILoaded("setCellEnable");
		checkFieldExists(fieldKey);
		BillMetaLinkedTable mt = billViewer.getMetaTable();
		BillMetaField field = mt.MetaFields.ItemNotNull(fieldKey);
		int grid = field.GridIndex;
		if(grid < 0){
			throw new RuntimeException(fieldKey+"字段 不是表格列字段");
		}
		// Passing rowIndex limits the enable change to that row, unlike setHeadFieldEnable, which
		// passes -1.
		this.billViewer.getBillUIForm().setFieldEnable(field, rowIndex, lock);
		billViewer.getBillUIForm().repaint();
	}
	
	@SneakyThrows
	public void setCellEnable(int gridIndex, int rowIndex, int colIndex, boolean lock)throws BKException{
		checkUILoaded("setCellEnable");
		checkGridIndex(gridIndex);
		BillUIForm uiform = this.billViewer.getBillUIForm();
		// The cell's field is resolved from the grid position, and the enable change is applied to
		// that field at the same row.
		BillMetaField field = uiform.getGridCellField(gridIndex, rowIndex, colIndex);
		uiform.setFieldEnable(field, rowIndex, lock);
		uiform.repaint();
	}
	
	@SneakyThrows
	public int addNewRow(int gridIndex, int rowIndex)throws BKException{
		checkUILoaded("addNewRow");
		checkGridIndex(gridIndex);

		this.billViewer.getBillUIForm().ensureGridLoadData(gridIndex);
		// The viewer adds rows relative to its active grid and row, so the target must be made
		// active first. Without this step the row would go to whatever grid was active. Only this
		// grid is repainted.
		this.billViewer.setActiveGridRow(gridIndex, rowIndex);
		int addRowIndex = this.billViewer.addNewRow();
		this.billViewer.getBillForm().repaintGrid(gridIndex);
		return addRowIndex;
	}
	
	@SneakyThrows
	public void deleteRow(int gridIndex, int rowIndex)throws BKException{
		checkUILoaded("deleteRow");
		checkGridIndex(gridIndex);
		
		this.billViewer.getBillUIForm().ensureGridLoadData(gridIndex);
		// As with addNewRow, the row must be made active before deleteRow, because the viewer
		// deletes the active row.
		this.billViewer.setActiveGridRow(gridIndex, rowIndex);
		this.billViewer.deleteRow();
		this.billViewer.getBillForm().repaintGrid(gridIndex);
	}
	
	public boolean isReadOnly()throws BKException{
		checkUILoaded("isReadOnly");
		return this.billViewer.getBillUIForm().isReadOnly();
	}
	
	@SneakyThrows
	public void showBill()throws BKException{
		this.billViewer.showBill(false, false);
	}
	
	@SneakyThrows
	public void showData()throws BKException{
		checkUILoaded("showData");
		// The expansion is rebuilt from scratch before the bill is opened. This replaces the
		// matrices that getGridCellDimension and the fix-value helpers read. After opening, the
		// status hook runs and then the new-row hook.
		this.billViewer.expandBill = new ExpandBill();
		this.billViewer.expandBill.expandBill(this.billViewer);
		BillUIForm biu = this.billViewer.getBillUIForm();
		biu.openBill();
		biu.doWillSetUIStatus();
		biu.doWillAddNewRow();
	}
	
	@SneakyThrows
	public void showGridData(int gridIndex)throws BKException{
		checkUILoaded("showGridData");
		checkGridIndex(gridIndex);
		// gridRefresh acts on the active grid, so the active grid and rows are saved and then
		// restored, and a refresh leaves the user's position where it was.
		GridAndRows gar = this.billViewer.getActiveGridAndRows();
		this.billViewer.setActiveGrid(gridIndex);
		this.billViewer.getBillUIForm().gridRefresh(true, false);
		this.billViewer.restoreActiveGridAndRows(gar);
	}
	
	@SneakyThrows
	public IViewer UIClose()throws BKException{
		try{
			// The finally block clears this wrapper even when closing throws, so it cannot be used
			// again. The caller gets a new wrapper for the parent, or null when there is none.
			BillViewer parent = this.billViewer.UIClose();
			if(parent == null){
				return null;
			}
			return new Viewer(parent);
		}finally{
			this.clear();
		}
	}
	
	@SneakyThrows
	public void open()throws BKException{
		// Runs the same two follow-up hooks as showData, in the same order, after the viewer shows
		// the bill.
		this.billViewer.showBill(false, true,true,false,false);
		this.billViewer.getBillUIForm().doWillSetUIStatus();
		this.billViewer.getBillUIForm().doWillAddNewRow();
	}
	
	@SneakyThrows
	public void show(boolean modal)throws BKException{
		// A viewer whose UI form does not exist yet is opened first, so show works on a bill never
		// opened.
		if(this.billViewer.getBillUIForm() == null){
			this.open();
		}
		// The negation of modal is passed to both setMbModal and show, so callers must keep that
		// inversion in mind when changing either call.
		this.billViewer.setMbModal(!modal);
		this.billViewer.show(!modal,true);
	}
	
	public void setUIOptEnable(String optKey, boolean enable)throws BKException{
		checkUILoaded("setUIOptEnable");
		this.billViewer.getBillUIForm().setOptEnabled(optKey, enable);
	}
	
	@SneakyThrows
	public void runUIOperation(String optKey)throws BKException{
		// No UI-loaded check is made; the operation key goes straight to the viewer's operation
		// center.
		IUIOperationCenter optCtr = this.billViewer.getUIOperationCenter();
		optCtr.doOpt(optKey);
	}
	
	public void clear(){
		// Drops only the viewer reference. The cached grid adapters in grids are kept.
		this.billViewer = null;
	}
	
	@SneakyThrows
	public String evaluateString(String formula, String errMgs)throws BKException{
		return this.billViewer.evaluateString(formula, errMgs);
	}
	
	@SneakyThrows
	public Object evaluate(String formula, String errMgs)throws BKException{
		// Unlike evaluateString and evaluateBoolean, which pass on to the viewer, this evaluates
		// through the UI expression engine against the meta table under the ebpExp property.
		BillMetaLinkedTable mt = this.billViewer.getMetaTable();
		return this.billViewer.getUIExp().evaluate(mt, EBillProperty.ebpExp, formula, errMgs);
	}
	
	@SneakyThrows
	public boolean evaluateBoolean(String formula, String errMgs)throws BKException{
		return this.billViewer.evaluateBoolean(formula, errMgs);
	}
	
	@SneakyThrows
	public BigDecimal getBigDecimal(String fieldKey)throws BKException{
		return this.billViewer.getBigDecimal(fieldKey);
	}
	
	public boolean isDimensionCell(int gridIndex, int rowIndex, int colIndex)throws BKException{
		BillMetaField gridCellField = this.getGridCellField2(gridIndex, rowIndex, colIndex);
		if (gridCellField == null) {
			return false;
		}
		// A cell whose field links to a data field is judged by that linked field's storage. A
		// negative DB location means the field is not stored in any table, so it cannot be a
		// dimension.
		BillMetaField dataField = (gridCellField.getLinkDataFld() == null) ? gridCellField : gridCellField.getLinkDataFld();
		int tableIndex = dataField.getDBLocation();
		if (tableIndex < 0) {
			return false;
		}
		BillMetaLinkedTable mt = this.billViewer.getMetaTable();
		// For example, a cell whose linked field lives in table 2 returns true only if PropItems
		// entry 2 exists and its type is Type_Dimension.
		BillMetaTablePropItem item = mt.PropItems.Item(tableIndex);
		if (item == null || item.TableType != BillMetaTablePropItem.Type_Dimension) {
			return false;
		}
		return true;
	}
	
	private void checkUILoaded(String opt)throws BKException{
		// Throws an unchecked RuntimeException, not the declared BKException, and names the
		// attempted operation in the message.
		if(this.billViewer.getBillUIForm() == null){
			throw new RuntimeException("界面还没有载入，无法执行"+opt+"操作");
		}		
	}
	
	private void checkFieldExists(String fieldKey)throws BKException{
		// The message names both the bill's meta key and the missing field key.
		if(!this.billViewer.getMetaTable().MetaFields.exists(fieldKey)){
			throw new RuntimeException(this.billViewer.getMetaKey()+"表单中不存在"+fieldKey+"字段,请检查");
		}		
	}

	private void checkGridIndex(int gridIndex)throws BKException{
		// An index is accepted when the metadata has a UI grid for it. Whether that grid's data is
		// loaded is not checked.
		if(this.billViewer.getMetaTable().getUIGrid(gridIndex) == null){
			throw new RuntimeException("gridIndex="+gridIndex+"无效,请检查");
		}
	}
	
	private int getFieldGridIndex(String fieldKey)throws BKException{
		BillMetaLinkedTable mt = billViewer.getMetaTable();
		BillMetaField field = mt.MetaFields.ItemNotNull(fieldKey);
		// Callers treat a negative result as "not a grid column".
		return field.GridIndex;
	}
	
	private BillMetaField getGridCellField2(int gridIndex , int rowIndex, int colIndex)throws BKException{
		checkGridIndex(gridIndex);
		// Also enforces the grid-index and UI-loaded checks for every caller. Returns null when no
		// field sits at the cell, and isDimensionCell and getFieldKeyByCell handle that null.
		checkUILoaded("getFieldByRowAndColumn");
		BillUIForm uiform = this.billViewer.getBillUIForm();
		BillMetaField field = uiform.getGridCellField(gridIndex, rowIndex, colIndex);
		if(field != null){
			return field;
		}
		return null;
	}
	
	public BillViewer getBillViewer() {
		return this.billViewer;
	}

	public IBillViewerMgr getInstanceViewerMgr(){
		IBillViewerMgr bil = this.billViewer.getInnerViewerMgr();
		return bil;
	}
	
	@SneakyThrows
	public int getBillID()throws BKException{
		// Builds a new Document wrapper just to read the bill ID.
		return this.getDocument().getID();
	}
	
	@SneakyThrows
	public int getBillDtlID(int gridIndex, int rowIndex)throws BKException{
		// Returns 0 for a negative grid, a detail table without a detail-ID field, or a row
		// without a bookmark.
		if(gridIndex<0){
			return 0;
		}			
		BillMetaLinkedTable mt = this.billViewer.getMetaTable();
		int tableIndex = mt.getUIGrid(gridIndex).TableIndex;
		BillMetaField field =  mt.getBillDtlIDField(tableIndex);
		if(field == null){
			return 0;
		}	
		BKBookmark boo = this.billViewer.getBookMark(gridIndex, rowIndex);
		if(boo == null){
			return 0;
		}
		BillDocument doc = this.billViewer.getBillDoc();
		BKRowSet rst = doc.getRst(tableIndex);
		// setBookMark moves the shared row set, so its status string is saved first and restored
		// after the read, and other code sees the same status. Only the status is restored, not
		// the earlier position.
		String status = rst.getRowSetStatus();
		rst.setBookMark(boo);
		int billDtlID = rst.bkGetInt(field.getDBColumnName());
		rst.setRowSetStatus(status);
		return billDtlID;
	}
	
    private HashMap getRowFixValues(int gridIndex, int rowIndex){
    	HashMap map = new HashMap();
    	FieldMatrix matrix = this.billViewer.expandBill.getMatrix(gridIndex);
    	// Fixed values come from the row just above: rowIndex 4 reads matrix row 3. Because rowFix
    	// must exceed 0, rowIndex 0 and 1 give an empty map.
    	int rowFix = rowIndex -1;
    	if(rowFix > 0){
        	Row row = matrix.getRow(rowFix);
        	if(row != null){
            	if(row.fixValue != null && row.fixValue.hasData()){
            		for(Iterator ite = row.fixValue.keyIterator(); ite.hasNext(); ){
            			String key = (String)ite.next();       			
            			map.put(key, row.fixValue.getKeyValue(key));
            		}
            	}        		
        	}
    	}
    	return map;
    }
    
    private HashMap getColumnFixValues(int gridIndex, int colIndex){
    	HashMap map = new HashMap();
    	FieldMatrix matrix = this.billViewer.expandBill.getMatrix(gridIndex);
    	// The column is taken by its expanded-grid index. A missing column gives an empty map.
    	Column column = matrix.getCol(colIndex);
    	if(column == null){
    		return map;
    	}
    	if(column != null && column.fixValue != null && column.fixValue.hasData()){
    		for(Iterator ite = column.fixValue.keyIterator(); ite.hasNext(); ){
    			String key = (String)ite.next();
    			map.put(key, column.fixValue.getKeyValue(key));
    		}
    	}
    	return map;
    }
    
    private Map getCellFixValues(int gridIndex, int rowIndex, int colIndex){
    	HashMap map = new HashMap();
    	FieldMatrix matrix = this.billViewer.expandBill.getMatrix(gridIndex);
    	// Uses the row above, as getRowFixValues does, but reads only the cell in the same column,
    	// and only when that row's meta row is a fixed row. For example, rowIndex 5 and colIndex 2
    	// read cell 2 of matrix row 4.
    	int rowFix = rowIndex -1;
    	if(rowFix > 0){
        	Row row = matrix.getRow(rowFix);
        	BillMetaUIGridRow metaRow = row == null ? null : row.getMetaRow();
        	if(metaRow instanceof  BillMetaUIGridFixRow){
        		Cell cell = row.get(colIndex);
        		if(cell != null && cell.fixValue != null && cell.fixValue.hasData()){
        			for(Iterator ite = cell.fixValue.keyIterator();ite.hasNext();){
        				String key = (String)ite.next();
        				map.put(key, cell.fixValue.getKeyValue(key));
        			}
        		}
        	}
    	}
    	return map;
    }
    
    public String getFieldKeyByCell(int gridIndex,int rowIndex,int colIndex)throws BKException{
        // Gives an empty string rather than null when no field sits at the cell.
        String fieldKey = "";
    	BillMetaField field = this.getGridCellField2(gridIndex, rowIndex, colIndex);
    	if(null != field){
    		fieldKey = field.Key;
    	}
    	return fieldKey;
    }
    
    public void setUIVariable(String varKey , Object value)throws BKException{
    	// set is used for an existing key and put for a new one, so the call works whether or not
    	// the variable was declared before.
    	if(this.billViewer.getUIVariable().exists(varKey)){
    		this.billViewer.getUIVariable().set(varKey, value);
    	}else{
    		this.billViewer.getUIVariable().put(varKey, value);
    	}
    }
    
    public boolean existsUIVariable(String varKey)throws BKException{
    	return this.billViewer.getUIVariable().exists(varKey);
    }
    
    public void removeUIVariable(String varKey)throws BKException{
    	// Removal happens only when the key exists, so removing an unknown variable does nothing.
    	if(this.billViewer.getUIVariable().exists(varKey)){
    		this.billViewer.getUIVariable().remove(varKey);
    	}
    }
    
    public Object getUIVariable(String varKey)throws BKException{
    	return this.billViewer.getUIVariable().getObject(varKey);
    }
    
	public int getActiveCol(){
		BillMetaField curField = this.billViewer.GetCurFld();
		try {
			// Gives -1 when there is no current field or when it is neither on a data row nor on a
			// fixed row, for example a head field.
			if(curField == null || (curField.getUILocation() != EBillFieldLocation.ebflUIDataRow && curField.getUILocation() != EBillFieldLocation.ebflUIFixRow)){
				return -1;
			}
			return this.billViewer.getBillUIForm().pGetGridCol(this.billViewer.GetCurFld());	
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public boolean hasBlankRow(int grid){
		// Reports a blank entry row only when the form is editable and the grid's behavior does
		// not deny adding new rows.
		if(this.billViewer.getBillUIForm().isReadOnly() || this.billViewer.getGridBehavior().getDenyGridAddnew(grid)){
			return false;
		}
		return true;
	}
	
	public IGrid getGrid(int index){
		if(this.grids == null){
			BillMetaLinkedTable mt = this.billViewer.getMetaTable();
			this.grids = new IGrid[mt.GetGridCount()];
		}
		// Indexes at or past the grid count are rejected with a message. Each adapter is created
		// once and then reused.
		if(index >= grids.length){
			throw new RuntimeException("表单中不存在第" + index + "个表格.");
		}
		if(this.grids[index] == null){
			this.grids[index] = new BillGridAdapter(this.billViewer, index);
		}
		return this.grids[index];
	}

	public ITab getTab(String tabKey){
		// The tab key must name a panel in the form's panel container. A new adapter is returned
		// on each call.
		if(this.billViewer.BFUI().getPanelContainer().getPanel(tabKey) == null){
			throw new RuntimeException("表单中不存在Key为" + tabKey + "的tab对象.");
		}
		return new BillTabAdapter(this.billViewer, tabKey);
	}
	
	public IViewer getViewerInContainer(String containerKey){
		BillForm form = this.billViewer.getBillForm();
		// The control's type is cast to a unit bill container. The result wraps whichever child
		// form the container's manager has selected, or is null when none is selected.
		ControlUnit cu = form.getHeadCtrl(containerKey);
		IUnitBillContainer billContainer = (IUnitBillContainer)cu.getType();
		IBillViewerMgr mgr = billContainer.getBillViewerMgr();
		IChildForm cf = mgr.getSelectedChildForm();
		if(cf != null){
			BillViewer viewer = (BillViewer)cf.getBillViewer();
			return new Viewer(viewer);
		}
		return null;
	}
	
	@SneakyThrows
	public IViewer createViewerInContainer(String containerKey, String docKey)throws BKException{
		BillMetaLinkedTable mt = this.billViewer.getMetaTable();
		BillMetaField mf = mt.MetaFields.ItemNotNull(containerKey);
		// Only fields whose control type is a bill container are accepted.
		if(mf.ControlType != EControlType.etBILLCONTAINER){
			throw new BKError("字段" + mf + "不是单据容器类型.");
		}
		BillForm form = this.billViewer.getBillForm();
		ControlUnit cu = form.getHeadCtrl(containerKey);
		IUnitBillContainer container = (IUnitBillContainer)cu.getType();
		IBillViewerMgr viewerMgr = container.getBillViewerMgr();
		
		IViewer viewer = this.getViewerInContainer(containerKey);
		// An existing child is reused when its meta table key matches docKey, ignoring case, and
		// index 0 is reselected.
		if(viewer != null && viewer.getDocument().getMetaTable().Key.equalsIgnoreCase(docKey)){
			((IBillContainer)viewerMgr).setSelectedIndex(0);
			return viewer;
		}else{
			// A child for a different bill is detached both ways first. A web-mid manager only
			// deselects, while other managers clear all their children.
			if(viewer != null){
				((Viewer)viewer).getBillViewer().setBillParent(null);
				this.billViewer.setBillChild(null);
				if(viewerMgr.isWebMid()){
					((IBillContainer)viewerMgr).setSelectedIndex(-1);
				}else{
					viewerMgr.clearAllChild();
				}
			}
			// A null docKey therefore just empties the container after the old child is detached.
			if(docKey == null){
				return null;
			}
			BillMetaLinkedTable destMt = BillUIHelp.getMetaTable(docKey);
			// The new child gets a fresh document under the parent's environment and the
			// container's viewer manager. Only its parent link is set here, and it is not opened,
			// so callers need open() or show() afterwards.
			BillDocument doc = new BillDocument(this.billViewer.getEnv() , destMt);
			BillViewer childViewer = new BillViewer(viewerMgr,doc);
			
			childViewer.setBillParent(this.billViewer);
			return new Viewer(childViewer);	
		}
	}

	public void addUIValueChangedListener(IUIValueChangedListener listener){
		// Value-change and active-row listeners go to the viewer itself, while the visibility and
		// error-info listeners below are registered on the BillForm.
		this.billViewer.addUIValueChangedListener(listener);
	}
	
	public void addActiveRowChangedListener(IActiveRowChangedListener listener){
		this.billViewer.addActiveRowChangedListener(listener);
	}
	
	public void addHeadFieldVisibleChangedListener(IHeadFieldVisibleChangedListener listener){
		this.billViewer.getBillForm().addUIFieldVisibleChangedListener(listener);
	}
	
	public void addGridColumnVisibleChangedListener(IGridColumnVisibleChangedListener listener){
		this.billViewer.getBillForm().addGridColumnVisibleChangedListener(listener);
	}
	
	public void addHeadFieldErrorInfoChangedListener(IHeadFieldErrorInfoChangedListener listener){
		this.billViewer.getBillForm().addHeadFieldErrorInfoChangedListener(listener);
	}
	
	public void addGridFieldErrorInfoChangedListener(IGridFieldErrorInfoChangedListener listener){
		this.billViewer.getBillForm().addGridFieldErrorInfoChangedListener(listener);
	}
	
	public String getHeadFieldErrorInfo(String fieldKey){
		BillMetaLinkedTable mt = this.billViewer.getMetaTable();
		BillMetaField mf = mt.MetaFields.ItemNotNull(fieldKey);
		// The cached cell status for the head field (row -1) is removed before the control's error
		// text is read.
		this.billViewer.getBillUIForm().getCellStatusManager().removeCachedCell(-1, mf);
		return BillFormHelp.getCtlHeadError(this.billViewer.getBillForm(), fieldKey);
	}
	
	public void setHeadFieldErrorInfo(String fieldKey, String errorInfo){
		BillMetaLinkedTable mt = this.billViewer.getMetaTable();
		BillMetaField mf = mt.MetaFields.ItemNotNull(fieldKey);
		// The field's CheckRuleType is passed along with the error text.
		BillFormHelp.SetCtlHeadError(this.billViewer.getBillForm() , fieldKey, errorInfo, mf.CheckRuleType);
	}
	
	public List getExpDependentFieldKeys(String expression){
		GlobalFormulaManager manager = new GlobalFormulaManager(billViewer);
		// The expression is preprocessed as a global formula so its field references can be
		// collected.
		ParsedExp parsedExp = manager.preprocessFieldGlobalFormula(null, expression);
		
		ArrayList<MetaFieldLocation> relatFields = parsedExp.fieldNodes;
		if(relatFields != null && relatFields.size() > 0){
			int len = relatFields.size();
			// Keys are kept in first-seen order without duplicates, so "A+B+A" gives A, B. The
			// method returns null, not an empty list, when the expression names no fields.
			List dependentFieldKeys = new ArrayList(len);
			for(MetaFieldLocation relatField: relatFields){
				String fieldKey = relatField.getMetaField().Key;
				if(!dependentFieldKeys.contains(fieldKey)){
					dependentFieldKeys.add(fieldKey);
				}
			}
			return dependentFieldKeys;
		}
		return null;
	}
	
	@SneakyThrows
	public void checkFieldUIValue(String fieldKey, int row){
		BillMetaLinkedTable mt = this.billViewer.getMetaTable();
		BillMetaField mf = mt.MetaFields.ItemNotNull(fieldKey);
		// A head field has a negative GridIndex, and that value is passed on as the grid. The
		// value checked is the one shown in the UI, not the document value.
		int grid = mf.GridIndex;
		BillUIForm uiForm = this.billViewer.getBillUIForm();
		Object value = uiForm.getUIValue(grid, row, mf);
		uiForm.getCellStatusManager().checkCellImmediately(grid ,row, mf, value);
	}
	
	@SneakyThrows
	public void loadDataBySQL(int gridIndex, String sqlStmt){
		BillForm bf = this.billViewer.getBillForm();
		BillFormGrid2 bfg = bf.getGrid(gridIndex);
		// The grid's current page and the page size from grid metadata are reused. For example,
		// page 3 with 20 rows per page builds the call with ",3,20)". The page count is updated
		// before the data is fetched.
		int currentPage = bfg.getCurrentPage();
		BillMetaLinkedTable mt = this.billViewer.getMetaTable();
		int pageRowCount = mt.MetaGrids.Item(gridIndex).getShowRowCount();
		ChainDictTools.setPageCount4Grid(this.billViewer , gridIndex, sqlStmt);	
		String expStmt = "MidEvalExp({LoadMultiPageData4NoTbl({"+sqlStmt+"},"+currentPage+","+pageRowCount+")})";
		// The evaluated expression returns a row set, which is moved to its first row before
		// loading so the grid is filled from the start. Selection is cleared afterwards.
		BKRowSet rowset = (BKRowSet)this.billViewer.evaluate(expStmt, "");
		rowset.bkFirst();
		this.billViewer.getBillUIForm().loadGrid4RowSet(gridIndex, rowset);
		bfg.clearAllSelection();
	}
	
	@SneakyThrows
	public Object getValue(String fieldKey){
		BillMetaLinkedTable mt = this.billViewer.getMetaTable();
		BillMetaField mf = mt.MetaFields.ItemNotNull(fieldKey);
		// Reads through the metadata field rather than the key.
		return this.billViewer.getValue(mf);
	}
	//获取字段字典数据缓冲
	@SneakyThrows
	public DicCache getDicCache(String fieldKey){
		BillMetaLinkedTable mt = this.billViewer.getMetaTable();
		BillMetaField mf = mt.MetaFields.ItemNotNull(fieldKey);
		// Wraps the dictionary that the UI form holds for this field, in a new DicCache on each
		// call.
		IDictionary dic = this.billViewer.getBillUIForm().getUIDictionary(mf);
		return new DicCache(dic);
	}
    /**
     * 取得当前单元格的维度值
     */
    public Map getGridCellDimension(int gridIndex, int rowIndex, int colIndexInExpandedGrid){
    	/*
    	 * 查找的顺序为：
    	 *  1 初始化时自带值
    	 *  2 上一行的ColumnKey固定值
    	 *  3 列固定值
    	 *  4 当前单元格固定值
    	 */
    	int row = rowIndex;
    	int col = colIndexInExpandedGrid;
    	
    	// Sources are merged with putAll in lookup order, so a key found in more than one source
    	// takes the last one's value. For example, matrix K=1 and column K=2 give K=2.
    	HashMap map = new HashMap();
    	// Reads the expansion matrices that showData() rebuilds.
    	FieldMatrix matrix = this.billViewer.expandBill.getMatrix(gridIndex);
    	if(matrix.fixValue != null){
    		for(Iterator ite = matrix.fixValue.keyIterator(); ite.hasNext(); ){
    			String key = (String)ite.next();
    			map.put(key, matrix.fixValue.getKeyValue(key));
    		}
    	}
    	
    	
    	map.putAll(this.getRowFixValues(gridIndex, row));
    	map.putAll(this.getColumnFixValues(gridIndex, col));
    	map.putAll(this.getCellFixValues(gridIndex, row, col));
    	return map;
    } 
}
