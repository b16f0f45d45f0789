/*
 * Builds and drives two editable grids for a bill design's metadata: grid 0 lists expression
 * formulas and grid 1 lists statuses, both read from the metadata returned by BillDesignSetting.
 * The constructor creates both grids with this handler as their callback, fills them from the
 * metadata, then numbers the rows. That order matters because loading writes into the grids and
 * numbering needs the loaded rows. Each loaded row keeps a deep clone of its formula or status as
 * extended data in column 0, and each key goes into a per-grid key map exposed through getKeyMap.
 * Cell edits, including those made through the formula dialog, are wrapped in a GridCellEditCmd
 * and run through the command history, while most other grid callbacks do nothing or return null.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billdesign.opt.IGridCmdCallback;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitNumText;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;

import java.awt.Frame;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * 单据表达式公式及状态的表格处理类
 */
public final class BillExpressionGridHandler implements IGridCmdCallback,BillFormUnitListener {
	/**
	 * Slot 0 holds the formula grid and slot 1 the status grid; methods that take a gridIndex use
	 * it directly as the index into this array, so an index other than 0 or 1 throws
	 * ArrayIndexOutOfBoundsException there.
	 */
	BillFormGrid2[] grids = new BillFormGrid2[2] ;
	
	/**
	 * Executes each cell edit as a GridCellEditCmd together with cmdCallback; see unitChanged.
	 */
	CommandHistory taskRunner = null ;
	IBaseCmdCallback cmdCallback = null ;
	/** 公式Key列表 */
	private HashMap formulaKeys = new HashMap();
	/** 状态Key列表 */
	private HashMap statusKeys = new HashMap();
	/**
	 * Read once in the constructor; loadMetaData rebuilds both grids from this stored reference.
	 */
	private BillMetaData metaData = null ;
	
	public BillExpressionGridHandler(CommandHistory taskRunner,IBaseCmdCallback cmdCallback){
		this.taskRunner = taskRunner ;
		this.cmdCallback = cmdCallback ;
		
		// metaData must be set and both grids built before loadMetaData, which writes into
		// grids[0] and grids[1]; fillAllRowLabels runs last so that it numbers the rows just
		// loaded.
		metaData = BillDesignSetting.getMetaData();
		initFormulaGrid();
		initStatusGrid();
		loadMetaData();
		fillAllRowLabels();
	}

	/**
	 * Refills both grids from metaData and rebuilds their key maps; a null collection leaves that
	 * grid with only its header row.
	 */
	void loadMetaData(){
		//公式Key列表
		formulaKeys.clear();
		// Cutting the grid back to one row keeps only the header, so a reload replaces the earlier
		// rows instead of appending to them.
		grids[0].setRowCount(1);
		if(this.metaData.getExpFormulaCollection() != null){
			BillFormTableModel2 tableModel = grids[0].getModel();
			for(Iterator it = this.metaData.getExpFormulaCollection().iterator(); it.hasNext();){
				BillMetaExpFormula expFormula = (BillMetaExpFormula)it.next();
				// insertRow with -1 returns the new row's index, which the following setValueAt
				// calls use; column 4 is left empty here because fillRowLabels writes the button
				// caption into it.
				int row = tableModel.insertRow(-1, true);
				tableModel.setValueAt(expFormula.Key, row, 1);
				tableModel.setValueAt(expFormula.para, row, 2);  
				tableModel.setValueAt(expFormula.Formula, row, 3);  
				tableModel.setValueAt(expFormula.Description, row, 5);
				// A deepClone of the formula is attached to column 0 as extended data, so each row
				// carries its own formula object alongside the displayed cells.
				tableModel.setExtendedData(expFormula.deepClone(), row, 0);
				// Keys are stored with null values, so the map works as a set; two formulas with
				// the same key give two rows but only one map entry.
				formulaKeys.put(expFormula.Key, null);
			}
		}

		//状态Key列表
		statusKeys.clear();
		grids[1].setRowCount(1);
		if(this.metaData.getStatusCollection() != null){
			BillFormTableModel2 tableModel = grids[1].getModel();
			for(Iterator it = this.metaData.getStatusCollection().iterator(); it.hasNext();){
				BillMetaStatus status = (BillMetaStatus)it.next();
				int row = tableModel.insertRow(-1, true);
				tableModel.setValueAt(status.Key, row, 1);
				tableModel.setValueAt(status.Caption, row, 2);
				tableModel.setValueAt(status.Value, row, 3);
				// Same pattern as the formulas: a deepClone of the status goes in column 0, and
				// its key is added to statusKeys with a null value.
				tableModel.setExtendedData(status.deepClone(), row, 0);
				statusKeys.put(status.Key, null);
			}
		}
	}

	/**
	 * Builds the status grid, registered with this handler as index 1: one header row and four
	 * columns for the sequence label, key and caption text boxes, and a numeric value.
	 */
	private void initStatusGrid(){
		BillFormGrid2 grid = null;
		ControlGrid2 control;
		control = new NAControlGrid2( null, null, this,null);
		control.gridIndex = 1;
		NAControlGrid2 naControlGrid2 = (NAControlGrid2) control;

		BillFormTableModel2 tableModel = control.getGrid().getModel();

		// This single row becomes the fixed header once setFixedRowCount(1) is applied below.
		tableModel.insertRow(-1, true);
		tableModel.insertColumn(-1, new BillFormColInfo("","",EControlType.etLABEL,null,null));
		BillFormColInfo columnInfo = new BillFormColInfo("","",EControlType.etTEXTBOX,null,null);
		tableModel.insertColumn(-1, columnInfo);
		tableModel.insertColumn(-1, columnInfo);
		tableModel.insertColumn(-1, new BillFormColInfo("","",EControlType.etNUMTEXTBOX,null,null));
		// Column 3 was created as etNUMTEXTBOX, so its type is cast to UnitNumText; scale 0 keeps
		// values to whole numbers.
		UnitNumText numTextColumnType = (UnitNumText)tableModel.getColumnType(3);
		numTextColumnType.setScale(0);

		grid = control.getGrid();
		// Header cells without an internal type get the empty label type, and every header cell is
		// disabled so the titles cannot be edited.
		for (int i = 0; i < grid.getModel().getColumnCount(); i++) {
			IUnitType unitType = grid.getCellInternalType(0, i);
			if (unitType == null) {
				grid.setCellType(0, i, tableModel.getEmptyLabelType());
			}
			grid.setCellEnabled(0, i, false);
		}

		tableModel.setFixedRowCount(1);
		tableModel.setFixedColumnCount(0);
		tableModel.setColumnWidth(0, 30);
		tableModel.setColumnWidth(1, 80);
		tableModel.setColumnWidth(2, 80);
		tableModel.setColumnWidth(3, 60);

		grid.setCellValue(0, 0, "序号");
		grid.setCellValue(0, 1, "标志");
		grid.setCellValue(0, 2, "名称");
		grid.setCellValue(0, 3, "值");
		grid.setSelectMode(1);
		grid.setEnableEnterTraversal(false);

		this.grids[1] = grid;
	}

	/**
	 * Builds the formula grid, registered as index 0, with six columns: sequence label, key,
	 * parameter, formula, a button that opens the expression dialog, and description.
	 */
	private void initFormulaGrid(){
		BillFormGrid2 grid = null;
		ControlGrid2 control;
		control = new NAControlGrid2( null, null, this,null);
		control.gridIndex = 0;
		NAControlGrid2 naControlGrid2 = (NAControlGrid2) control;

		BillFormTableModel2 tableModel = control.getGrid().getModel();

		tableModel.insertRow(-1, true);
		tableModel.insertColumn(-1, new BillFormColInfo("","",EControlType.etLABEL,null,null));
		BillFormColInfo columnInfo = new BillFormColInfo("","",EControlType.etTEXTBOX,null,null);
		tableModel.insertColumn(-1, columnInfo);
		tableModel.insertColumn(-1, columnInfo);
		// columnInfo is reused: after the two text-box columns it is switched to a multi-line text
		// box, which is then used for the formula column and again for the description column.
		columnInfo.columnType = EControlType.etMULTITEXTBOX;
		tableModel.insertColumn(-1, columnInfo);
		BillFormColumn2 column = tableModel.getColumnByIndex(3);
		column.editable = true;
		// The button column sits directly to the right of the formula column; buttonClicked
		// depends on this layout because it reads and writes col - 1.
		tableModel.insertColumn(-1, new BillFormColInfo("","",EControlType.etBUTTON,null,null));
		tableModel.insertColumn(-1, columnInfo);
		column = tableModel.getColumnByIndex(5);
		column.editable = true;

		tableModel.setColumnWidth(0, 30);
		tableModel.setColumnWidth(1, 150);
		tableModel.setColumnWidth(2, 150);
		tableModel.setColumnWidth(3, 500);
		tableModel.setColumnWidth(4, 60);
		tableModel.setColumnWidth(5, 80);

		grid = control.getGrid();
		for (int i = 0; i < grid.getModel().getColumnCount(); i++) {
			IUnitType unitType = grid.getCellInternalType(0, i);
			if (unitType == null) {
				grid.setCellType(0, i, tableModel.getEmptyLabelType());
			}
			grid.setCellEnabled(0, i, false);
		}

		tableModel.setFixedRowCount(1);
		tableModel.setFixedColumnCount(0);

		grid.setCellValue(0, 0, "序号");
		grid.setCellValue(0, 1, "公式标志");
		grid.setCellValue(0, 2, "参数");
		grid.setCellValue(0, 3, "公式");
		grid.setCellValue(0, 5, "描述");
		grid.setSelectMode(1);
		grid.setEnableEnterTraversal(false);

		this.grids[0] = grid;
	}
	
	/**
	 * 填充Grid左边的序号
	 */
	public final void fillAllRowLabels(){
		for(int i = 0; i < grids.length; i++){
			fillRowLabels(i);
		}
	}

	/**
	 * 填充序号
	 * @param gridIndex
	 */
	private void fillRowLabels(int gridIndex){
		BillFormGrid2 grid = grids[gridIndex];
		int rowCount = grid.getRowCount();
		// Starts at 1 to skip the header, so the data row at index 3 is labelled 3.
		for(int i = 1; i < rowCount; i++){
			grid.setCellValue(i, 0, i);       //序号列
			if(gridIndex == 0){
				// The button column of grid 0 gets its caption only here, so rows added later need
				// another pass (see refresh) to show the button text.
				grid.setCellValue(i, 4, "公式输入");
			} else if(gridIndex == 2){
				grid.setCellValue(i, 3, "公式输入");
			}
		}
	}

	@Override
	public final HashMap getKeyMap(int gridIndex){
		HashMap result = null;
		switch(gridIndex){
		case 0:
			result = formulaKeys;
			break;
		case 1:
			result = statusKeys;
			break;
		}
		return result;
	}

	/**
	 * Fuzzy lookup is not offered by this handler; both overloads return null.
	 */
	@Override
	public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery blurQuery, String where){
		return null;
	}
	@Override
	public final Integer[] blurQuery(String key, IBlurQuery blurQuery, String where){
		return null;
	}
	@Override
	public final void buttonClicked(String key){}

	@Override
	public final void cltDblClick(String key){}
	@Override
	public final void cltRClick(String key){}	
	@Override
	public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter para){}
	@Override
	public final void dicBrowseButtonClick(String key, RefParameter para){}
	@Override
	public final void editButtonClick(int gridIndex, int row, int col){}
	@Override
	public final void editButtonClick(String key){}
	@Override
	public final void editPicButtonClick(int gridIndex, int row, int col){}
	@Override
	public final void editPicButtonClick(String key){}
	@Override
	public final void fireGridColumnResized(int gridIndex, int col, int width){}
	@Override
	public final void fireGridResize(int gridIndex, int width, int height){}
	@Override
	public final void fireGridRowResized(int gridIndex, int row, int height){}
	@Override
	public final void fireNeedOwnerData(String key, Object data, RefParameter para){}
	@Override
	public final void fireNeedOwnerData(int gridIndex, int row, int col, Object data, RefParameter para){}
	@Override
	public final void keyChar(int gridIndex, int row, int col, char keyChar){}
	@Override
	public final void keyEnter(String key){}

	@Override
	public final IExpEvaluate getExpEvaluate(){
		return null;
	}
	/**
	 * buttonClicked does not use this; it finds its dialog owner as the Frame that contains the
	 * grid's host component.
	 */
	@Override
	public final JComponent getParentWnd(){
		return null;
	}
	@Override
	public final void gridRowExpand(int gridIndex, int r, int c, boolean isExpand){}
	@Override
	public final void transferFocus(String key){}
	@Override
	public final void activeRowChange(int gridIndex, int oldRow, int newRow){}


	@Override
	public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] columns, String key, String condition){
		return null;
	}
	@Override
	public final Object popupDicBrowse(String key, Integer[] columns, String key1, String condition){
		return null;
	}

	@Override
	public final void needDicFilter(String key, RefParameter para){}
	@Override
	public final void needDicFilter(int gridIndex, int row, int col, RefParameter para){}
	@Override
	public final void needDicWhereClause(String key, RefParameter para){}
	@Override
	public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter para){}
	/**
	 * Opens ExpressionInputDialog on the text in the cell to the left of the clicked button, so a
	 * click in column 4 of the formula grid edits column 3. The cell is written and routed through
	 * unitChanged only when the returned text differs, so an unchanged expression records no edit
	 * command; the grid is repainted either way.
	 */
	@Override
	public final void buttonClicked(int gridIndex, int row, int col) throws IOException {
    	// 按钮列左侧一列存放公式文本
    	String orgExpression = VariantConvertor.toString(grids[gridIndex].getModel().getValueAt(row, col - 1));
    	CurrentBillExpressionPara para = new CurrentBillExpressionPara(BillDesignSetting.getMetaData(), "", null, BillDesignSetting.getResourceResolver());
		ExpressionInputDialog dialog = new ExpressionInputDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, grids[gridIndex].toHostComponent()), orgExpression, para);
		String expression = dialog.getExpression();
		if (!orgExpression.equals(expression)) {
			grids[gridIndex].setCellValue(row, col - 1, expression);
			unitChanged(gridIndex, row, col - 1);
		}
		grids[gridIndex].repaint();
	}
	@Override
	public final void gotoPage(int gridIndex, int pageIndex, int pageCount){}
	@Override
	public final void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean shiftDown){}
	@Override
	public final void cellDblClick(int gridIndex, int r, int c){}
	@Override
	public final void dataChanged(int gridIndex, int r, int c, Object data){}
	@Override
	public final void fireTabItemChanged(String oldKey, String newKey){}
	@Override
	public final void fireTrigger(String key){}
	@Override
	public final void fireNodeSelChanged(String oldKey) {}
	@Override
	public final void fireTransitionSelChanged(String oldKey) {}
	@Override
	public final void fireDiagramSelected(String oldKey) {}
	@Override
	public final void fireDoPropertyAction(String oldKey) {}
	@Override
	public final void fireRowCheckChanged(int gridIndex, int row, boolean checked) {}
	@Override
	public final void fireCalcDropItems(String key, List itemList, List idList, RefParameter para) {}
	@Override
	public final Object fireNeedDynamicContent(String typeKey, Object inputStream) {
			return null;
	}
	@Override
	public final void refresh(int gridIndex){
		// Numbering and button captions are redone before the redraw, so rows that were added or
		// removed end up with consecutive numbers.
		fillRowLabels(gridIndex);
		grids[gridIndex].redraw();
	}
	/**
	 * Each grid cell change becomes a GridCellEditCmd that holds this handler, the grid, its index
	 * and the cell, and is executed through taskRunner with cmdCallback; the key-based overload
	 * below does nothing.
	 */
	@Override
	public final void unitChanged(int gridIndex,int r,int c){
		GridCellEditCmd cellEditCmd = new GridCellEditCmd(this,grids[gridIndex],gridIndex,r,c);
		taskRunner.execute(cellEditCmd,this.cmdCallback);
	}
	@Override
	public final void unitChanged(String key) {
	}
	@Override
	public final void unitChanging(int gridIndex, int row, int col) {
	}
	@Override
	public final void unitChanging(String key) {
	}
	@Override
	public final void fireGridRightClick(int gridIndex, int r, int c, int x, int y) {
	}
	@Override
	public final void fireInternalError(String internalKey, int interalErrorIndex, String internalErrorMessage) {
	}
	@Override
	public final void fireInternalError(int gridIndex, int row, int col, int interalErrorIndex,
			String internalErrorMessage) {
	}
	@Override
	public final void removeInternalError(String internalKey, int interalErrorIndex) {
	}
	@Override
	public final void removeInternalError(int gridIndex, int row, int col, int interalErrorIndex) {
	}
	@Override
	public final void fireGridColumnHide(int gridIndex, int col, boolean newHide) {
	}
	@Override
	public final void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {
	}
	@Override
	public final void activeGridInPanel(int gridIndex) {
	}
	@Override
	public final void needAllDynamicData(int gridIndex) {
	}
	/**
	 * This handler supplies no viewer, dictionary, blur-query keys or custom tooltip; the methods
	 * from here to the end return null or do nothing.
	 */
	@Override
	public final IBillViewer getIBillViewer() {
		return null;
	}
	@Override
	public final IDictionary needMultiDictionary(String key, RefParameter para) { 
		return null;
	}
	@Override
	public final IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter para) {
		return null;	
	}
	@Override
	public final IDictionary needDictionary(int gridIndex, int row, int col,RefParameter para, boolean multiSel) {
		return null;
	}
	@Override
	public final IDictionary needDictionary(String key, RefParameter para,boolean multiSel) {
		return null;
	}
	@Override
	public final void needDynamicData(int gridIndex) {
	}
	@Override
	public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter para) {
		
	}
	@Override
	public final String getBlurQueryPropKeys(String tableKey){
		return null;
	}
	@Override
	public final String getBlurQueryPropKeys(int gridIndex, int row, int col){
		return null;
	}
	@Override
	public final String fireNeedCustomToolTip(int gridIndex,int r,int c,BillFormCell2 cell,RefParameter para){
		return null;
	}
	@Override
	public final String fireNeedCustomToolTip(IBillFormControl control,RefParameter para){
		return null;
		
	}
	@Override
	public final void fireRestoreGridStatus(int gridIndex, int maxCount) {
	}
}
