package com.vellelia.myerp.billui;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitDict;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridExpandRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EFieldRightType;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.mod.ModBillFormFunction;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillFormFocusManager;
import com.vellelia.myerp.common.ui.IBillFormToolBar;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.IDictionary;
import java.util.ArrayList;

public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer
{
	protected IBillFormToolBar toolBar = null;

	protected BillViewer billViewer;

	protected BillForm billForm;

	private int[] activeRows;

	private int mlActiveGrid = 0;

	public boolean BillModified = false;

	private ParaCollection moColFldDropValue = null;

	private boolean onTaskbar = false;

	/**
	 * Rebuilds the drop list of a head field (GridIndex < 0) or of one grid cell. The previous
	 * value is kept only if it is still among the new items; otherwise the field is set to "".
	 */
	public void setDropItems(BillMetaField metaFld, int rowIndex, String sDropValue) throws Throwable
	{
		ArrayList<String> asCaption = new ArrayList<String>();
		ArrayList<String> avValue = new ArrayList<String>();

		BillMetaLinkedTable metaTable = getBillViewer().getMetaTable();
		Object oldValue = getValue(metaFld);
		boolean oldValueInList = false;

		EBillFieldType eDropFieldType = metaFld.FieldType;
		int lCount = BillFormHelp.splitDropValue(metaTable.Key, sDropValue, asCaption, avValue, eDropFieldType, "");

		int gridIndex = metaFld.GridIndex;
		if (gridIndex < 0) {
			String fieldKey = metaFld.Key;
			getBillForm().clearCmb(fieldKey);
			for (int l = 0; l < lCount; l++) {
				// Non-varchar items are converted to int, so the comparison with the old value is
				// numeric.
				Object value = (eDropFieldType == EBillFieldType.ebftVarchar) ?
								avValue.get(l) : VarUtil.toInt(avValue.get(l));
				getBillForm().appendCmbItem(fieldKey, value.toString(), asCaption.get(l), false);
				if (VarUtil.isEquals(value, oldValue)) {
					oldValueInList = true;
				}
			}
			billForm.setCmbInited(fieldKey, true);
		} else {
			int lCol = metaFld.getColIndexInExpandedGrid();
			metaFld.IsDymamicDropItem = true;

			BillForm billForm = getBillForm();
			billForm.clearCmb(gridIndex, rowIndex, lCol);
			for (int l = 0; l < lCount; l++) {
				Object value = (eDropFieldType == EBillFieldType.ebftVarchar) ?
								avValue.get(l) : VarUtil.toInt(avValue.get(l));
				getBillForm().appendCmbItem(gridIndex, rowIndex, lCol, asCaption.get(l), value.toString(), getExpEvaluate(),
						true);
				if (VarUtil.isEquals(value, oldValue)) {
					oldValueInList = true;
				}
			}
			billForm.setCmbInited(gridIndex, rowIndex, lCol, true, true);
		}
		if (oldValueInList) {
			pSetUIValue(gridIndex, rowIndex, metaFld, oldValue);
			// The kept value is also written to the head values, but only for head-located fields
			// that are not Expand.
			if ((metaFld.getDBLocation() == 0) || (gridIndex == -1)) {
				if (!metaFld.Expand) {
					getBillDoc().getHeadValue().put(metaFld.Key, oldValue);
				}
			}
		} else {
			pSetUIValue(gridIndex, rowIndex, metaFld, "");
		}
	}

	/**
	 * Any earlier entry for the key is removed first, so only the latest drop value is kept.
	 */
	private void pSetFldDropValue(String sFldKey, String sDropValue)
	{
		if (moColFldDropValue == null) {
			moColFldDropValue = new ParaCollection();
		}
		if (moColFldDropValue.exists(sFldKey)) {
			moColFldDropValue.remove(sFldKey);
		}

		moColFldDropValue.put(sFldKey, sDropValue);
	}

	@Override
	public void initFocus()
	{
		billForm.initFocus();

		int gridCount = billForm.getGridCount();
		// If the active grid cannot take focus, the first focusable grid becomes active. If none
		// can, the active grid is kept.
		if (gridCount > 0) {
			ControlGrid2 grid = billForm.getGridControl(billViewer.getActiveGrid());
			if ((grid != null) && (!grid.isFocusable())) {
				for (int i = 0; i < gridCount; i++) {
					ControlGrid2 gridNew = billForm.getGridControl(i);
					if (gridNew.isFocusable()) {
						billViewer.setActiveGrid(gridNew.getGridIndex());
						return;
					}
				}
				return;
			}
		}
	}

	public void downToLastFocus()
	{
		billForm.downToLastFocus();
	}

	/**
	 * paras[0] is the field key. The optional paras[1] is an expression giving the row; without
	 * it, the grid's active row is used.
	 */
	public void setFieldFocus(Object[] paras) throws Throwable {

        int nCount = paras.length;
        BillMetaField oFld = getMetaTable().MetaFields.Item(paras[0].toString());

        if (oFld.getUILocation() == EBillFieldLocation.ebflHead) {
            this.billForm.setHeadFocus(paras[0].toString());
        } else {
            int gridIndex = oFld.GridIndex;
            int nRow;
            if (nCount < 2) {
                nRow = getActiveRow(gridIndex);
            } else {
                nRow = this.billViewer.getUIExp().evaluateInt(paras[1].toString(), "");
            }
            
            int nCol = pGetGridCol(oFld);

            // The active grid and row are set before the focus cell, so both refer to the same
            // row.
            this.setActiveGridAndRow(gridIndex, nRow);

            this.billForm.setFocusCell(gridIndex, nRow, nCol, false);

            BillFormGrid2 grid = this.billForm.getGrid(gridIndex);
            grid.fireResize();
            grid.ensureVisible(nRow, nCol);
            grid.requestFocus();
        }
	}

	@Override
	public void onActivate()
	{
	}

	@Override
	public void setBillFormFocusManager(IBillFormFocusManager focusManager)
	{
	}

	@Override
	public void setParentForm(IChildForm parentForm)
	{
	}

	@Override
	public boolean isOnTaskbar()
	{
		return this.onTaskbar;
	}

	public void setOnTaskbar(boolean onTaskbar)
	{
		this.onTaskbar = onTaskbar;
	}

	/**
	 * The bookmark's getI() is only a starting hint. The search runs from the hint to the last
	 * row, then wraps from the first data row up to the hint. With hint 5 and 10 rows it checks
	 * 5..9, then firstDataRow..4. Returns -1 when no row matches.
	 */
	public int getRowByBookmark(int idxGrid, BKBookmark vBKmark) {
		// Grid data is loaded before scanning, and load failures are rethrown through
		// BKException.dealEx. A negative grid index skips loading.
		if (idxGrid > -1) {
			try {
				ensureGridLoadData(idxGrid);
			} catch (Throwable e) {
				throw BKException.dealEx(e);
			}
		}
		int lFirstFindRow = vBKmark.getI();
		// A hint of zero or below starts the search at row 1.
		if (lFirstFindRow <= 0) {
			lFirstFindRow = 1;
		}
		int nRows = billForm.getGridRowCount(idxGrid);
		for (int i = lFirstFindRow; i < nRows; i++) {
			if (getRowBookMark(idxGrid, i) != null && getRowBookMark(idxGrid, i).equals(vBKmark)) {
				return i;
			}
		}
		for (int i = billViewer.getFirstDataRow(); i < lFirstFindRow; i++) {
			if (getRowBookMark(idxGrid, i) != null && getRowBookMark(idxGrid, i).equals(vBKmark)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * The result of getRst is not used. The call is made for the expand table before
	 * SetFieldValueByObject, which takes no table index.
	 */
	private void pUpdateExpandFld(BillMetaField metaFld, Object vValue, int nGrid, int rowIndex) throws Throwable {
		BillMetaUIGrid oUIGrid = getMetaTable().MetaGrids.Item(nGrid);
		int lVirtualTblIndex = oUIGrid.ExpandTblIndex;
		BillDocument billDoc = getBillDoc();
		billDoc.getRst(lVirtualTblIndex);
		billDoc.SetFieldValueByObject(metaFld, vValue);
		updateAllFixValueForExpandDataField(metaFld, rowIndex);
	}

	/**
	 * A head field is enabled only if its enable-when expression, panel right and field right all
	 * allow it, and it is not a map-fixed field of either kind.
	 */
	public void setMapFixedFldEnable() throws Throwable
	{
		doWillSetUIStatus();
		BillMetaLinkedTable metaTable = getBillViewer().getMetaTable();
		for(BillMetaField oFld : metaTable.HeadFields.values()) {
			boolean bEnable = billViewer.getUIExp().evalFldEnableWhen(oFld, null);
			if(bEnable) {
				BillMetaData metaData = BillUIHelp.getBillMetaData();
                Env env = (App.getEnv(billViewer));
				MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);
				
				//表格面板权限
				bEnable = CRights.hasPanelRight(env, metaRight, metaTable.Key, oFld.getPanelKey(), billViewer, EFieldRightType.eEnabledWhen, metaData.MergeRoleRights, env.getRoleID());
				if(bEnable) {
					bEnable = CRights.hasFieldRight(env, metaRight, metaTable.Key, oFld.Key, billViewer, EFieldRightType.eEnabledWhen, metaData.MergeRoleRights, env.getRoleID());
				}
			}
			if(bEnable) {
				// 自带影射字段
				bEnable = !getBillViewer().getBillDoc().isMapFixedFld(oFld) && !getBillDoc().isMapFixedFld_NewMap(oFld);
			}
			billForm.getHeadCtrl(oFld.Key).setEnable(bEnable);
		}

	}

	/**
	 * -1 is treated as column 0. The first visible column at or right of lCol wins, then one to
	 * its left. If none is visible, lCol itself is returned. With lCol 3, columns 3 and up hidden
	 * and column 2 visible, the result is 2.
	 */
	private int pShowSubtotalLine_GetVisibleCol(Integer lGrid, int lCol) {
		if (lCol == -1) {
			lCol = 0;
		}
		int ret;
		for (ret = lCol; ret < billForm.getGridColumnCount(lGrid); ret++) {
			if (billForm.getColumnVisible(lGrid, ret)) {
				return ret;
			}
		}

		for (ret = lCol - 1; ret > 0; ret--) {
			if (billForm.getColumnVisible(lGrid, ret)) {
				return ret;
			}
		}
		return lCol;
	}

	/**
	 * 来源 末位行列到上下两行求取
	 */
	private Object pShowSubtotalLine_GetSubtotalValue(Integer lGrid, int lCol, int lRow, boolean GroupUp) {
		return pShowSubtotalLine_GetSubtotalValue(lGrid, lCol, lRow, GroupUp, true);
	}

	/**
	 * With GroupUp, rows after lRow through the last data row are scanned, and the first non-empty
	 * caption (or that cell's value) is returned. Otherwise rows before lRow are scanned down to
	 * row 1, and the first non-null result is taken. As a caption, it gets the translated subtotal
	 * suffix.
	 */
	private Object pShowSubtotalLine_GetSubtotalValue(Integer lGrid, int lCol, int lRow, boolean GroupUp,
			boolean bGetCaption) {
		String sCaption;
		Object s = null;
		BillFormTableModel2 model = billForm.getGrid(lGrid).getModel();
		if (GroupUp) {
			for (int i = lRow + 1; i < getBillViewer().getLastDataRow(lGrid) + 1; i++) {

				// Each row is materialised before it is read. A failure is only logged, and the
				// scan goes on to the next row.
				try {
					showDtlLineByRow(lGrid, model, i);
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
				sCaption = billForm.getCellCaption(lGrid, i, lCol);
				if (sCaption != null && sCaption.length() > 0) {
					if (!bGetCaption) {
						s = billForm.getCellValue(lGrid, i, lCol);
					} else {
						s = sCaption;
					}
					return s;
				}
			}
			// 向后找一个不为空行
		} else {
			for (int i = lRow - 1; i > 0; i--) {

				try {
					showDtlLineByRow(lGrid, model, i);
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
				if (bGetCaption) {
					s = billForm.getCellCaption(lGrid, i, lCol);
				} else {
					s = billForm.getCellValue(lGrid, i, lCol);
				}
				if (s != null) {
					break; // 向前找一个不为空行
				}
			}
			if (bGetCaption) {
				s = s + App.t(getMetaKey(),"小计");
			}
		}
		return s;
	}

	public void setBillEditStatus(boolean status)
	{
		this.BillModified = status;
		billForm.restoreFocus();
	}

	public void restoreFocus()
	{
		if (billForm != null) {
			billForm.restoreFocus();
		}
	}

	public void uiTransferFocus()
	{
		if (billForm != null) {
			billForm.transferFocus();
		}
	}

	/**
	 * Returns null for fields of another linked table, or for anything whose unit type is not
	 * UnitDict.
	 */
	private IDictionary getUIDictionary(BillMetaField metaField, int rowIndex, boolean dicPrepareEnv) throws Throwable {

		if (!metaField.getParentLinkedTable().equals(billViewer.getMetaTable())) {
			return null;
		}

		IUnitType unitType = getUnitType(metaField, rowIndex);
		if (unitType != null && unitType instanceof UnitDict) {
			UnitDict unitDict = (UnitDict)unitType; 
			// Before the dictionary is read, its environment is prepared: the grid cell for the
			// given row (the active row when -1), or the head control as listener.
			if (dicPrepareEnv) {
				int gridIndex = metaField.GridIndex;
				if (gridIndex >= 0) {
					if (rowIndex == -1) {
						rowIndex = getActiveRow(gridIndex) ;
					}
					int colIndex = metaField.getColIndexInExpandedGrid();
					BillFormGrid2 grid = billForm.getGrid(gridIndex);
					BillFormTableModel2 gridModel = grid.getModel();
					gridModel.prepareNormalEnv(rowIndex, colIndex);
				} else {
					IUnitListener listener = billForm.getHeadCtrl(metaField.Key);
					unitDict.prepareEnv(listener);
				}				
			}
			IDictionary dictionary = unitDict.getDictionary();
			if (dictionary != null) {
				return dictionary;
			}
		}		
		return null;
    }
	
    public IDictionary getUIDictionary(BillMetaField metaField) throws Throwable {
    	return getUIDictionary(metaField, -1, false);
    }

    public IDictionary getUIDictionary(BillMetaField metaField, int rowIndex) throws Throwable {
    	return getUIDictionary(metaField, rowIndex, false);
    }
    
	public IDictionary getUIDictionary(BillMetaField metaField, boolean dicPrepareEnv) throws Throwable {
    	return getUIDictionary(metaField, -1, dicPrepareEnv);
    }

	private void setUIDictionary(BillMetaField metaField, int rowIndex, IDictionary dictionary) throws Throwable {

		IUnitType unitType = getUnitType(metaField, rowIndex);
		if (unitType != null && unitType instanceof UnitDict) {
			UnitDict unitDict = (UnitDict)unitType; 
			unitDict.setDictionary(dictionary);
		}
    }

    private void setUIDictionary(BillMetaField metaField, IDictionary dictionary) throws Throwable {
    	setUIDictionary(metaField, -1, dictionary);
    }
    
    /**
     * Returns null when the field is neither in the head nor in a grid, or when no form exists for
     * a grid field. Row -1 is resolved through getRowIndex.
     */
    private IUnitType getUnitType(BillMetaField metaField, int rowIndex) {
		IUnitType unitType = null;
		if (metaField.getUILocation() == EBillFieldLocation.ebflHead) {
			unitType = getBillForm().getHeadUnitType(metaField.Key);
		} else if (metaField.GridIndex >= 0){
			if (rowIndex == -1) {
				rowIndex = getRowIndex(metaField);
			}
			if(billForm != null) {
				unitType = billForm.getCellUnitType(metaField.GridIndex, rowIndex, metaField.getColIndexInExpandedGrid());
			}
		}
		return unitType;
    }

	public boolean RefreshGridControl(int nGrid) throws Throwable
	{

		// Cell status, rows and columns are all cleared before the columns are rebuilt from
		// metadata. Always returns true.
		getCellStatusManager().clearGrid(nGrid);

		BillForm BFUI = this.billViewer.getBillForm();

		BFUI.setGridRowCount(nGrid, 0);

		// 清空所有列信息
		BFUI.setGridColumnCount(nGrid, 0);

		BillMetaLinkedTable metaTable = getMetaTable();
		BillFormGrid2 formGrid = BFUI.getGrid(nGrid);
		BillFormTableModel2 tm = formGrid.getModel();
		BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(nGrid);

		int nColumnIndex = -1;

		ArrayList<BillMetaField> colFormulaFlds = null;
		if (!metaGrid.FormulaColKeys.isEmpty()) {
			String sFormulaColKeys = metaGrid.FormulaColKeys;

			if (BillNormal.IsFormula(sFormulaColKeys)) {
				String sColKeys = VarUtil.toString(this.billViewer.evaluateUIExp(StringUtil.mid(sFormulaColKeys, 1)));
				if (!sColKeys.isEmpty()) {

					colFormulaFlds = new ArrayList<BillMetaField>();
					// 转为Fields，增加新的Field Element
					BillHelper.GetFieldArrayFromStr(sColKeys, metaTable.MetaFields, colFormulaFlds);
				}
			}
		}

		ArrayList<BillMetaField> colFields = new ArrayList<BillMetaField>();

		// Column sources in priority order: formula-evaluated keys, then the data row of a
		// non-expanded grid, otherwise the expand bill's default fields. The later fallbacks apply
		// only while the list is still empty.
		if (colFormulaFlds == null) {
			if (metaGrid.getMetaDataRow() != null && !metaGrid.isExpand()) {
				colFields = metaGrid.getMetaDataRow().getColFields();

			} else {
				colFields = billViewer.expandBill.getColDefaultFields(nGrid);
			}
		} else {
			colFields = colFormulaFlds;
		}

		if (colFields == null) {
			colFields = new ArrayList<BillMetaField>();
		}
		if (colFields == null) {
			colFields = new ArrayList<BillMetaField>();
		}

		if (colFields.isEmpty()) {
			BillMetaUIGridExpandRow expandRow = metaGrid.getExpandRow();
			if (expandRow != null && !metaTable.BeExpanded) { // 非展开单据时应优先显示展开行，因此这里判断非展开时再处理
				colFields = expandRow.getColFields();
			}
		}

		// With no columns from any source, adding and deleting rows is denied. The first fixed row
		// that has columns supplies them.
		if (colFields.isEmpty()) {
			// 没有列时禁止增删行，取固定行的列
			billViewer.getGridBehavior().setDenyGridAddnew(nGrid,true);
			billViewer.getGridBehavior().setDenyGridDelete(nGrid,true);
			for(BillMetaUIGridRow row : metaGrid.rows) {
				if(row.isFixedRow()) {
					colFields = row.getColFields();
					if(colFields != null && !colFields.isEmpty()){
						break;
					}
				}
			}
		}

		if (colFields != null && !colFields.isEmpty()) {
			for (BillMetaField metaFld : colFields) {
				if (metaFld != null) {
					BillMetaUIGridCell metaCell = (BillMetaUIGridCell) metaFld.ControlObj;
					EControlType controlType = ModBillFormFunction.getEControlTypeFromEGridColType(metaCell.CellType);
					tm.insertColumn(-1,
							    new BillFormColInfo(metaFld.Key, metaFld.Caption,
								controlType, metaFld.FieldType, metaFld));

					// insertColumn(-1, ...) is relied on to append, since the new column is read
					// back as the last index.
					nColumnIndex = tm.getColumnCount() - 1;
					BillFormColumn2 col = tm.getColumnByIndex(nColumnIndex);
					if (metaGrid.PanelKey.equalsIgnoreCase("dic") || metaGrid.GridTreeField == metaFld) {
						col.setIsTreeColumn(true);
						// 字典树列显示图标
						if (col.getInternalType() instanceof UnitDict) {
							((UnitDict) col.getInternalType()).setRenderHasIcon(true);
						}
					}
                    IBillFormArchive archive = BillFormArchiveFactory.newArchive(0);
					archive.loadGridColumnProp(billViewer, metaTable, metaGrid, BFUI, tm, nGrid,
							nColumnIndex, -1, metaFld, billViewer);
					archive = null;
				} else { // 添加空列，用于占位
					EControlType controlType = EGridColType.getEControlTypeFromEGridColType(EGridColType.eGCT_LABEL);
					tm.insertColumn(-1,
								    new BillFormColInfo("", "",
									controlType, EBillFieldType.ebftVarchar, null));
					nColumnIndex = tm.getColumnCount() - 1;
                    IBillFormArchive archive = BillFormArchiveFactory.newArchive(0);
					archive.configGridColumn(BFUI, tm, nGrid,
								    nColumnIndex, -1, metaFld, billViewer);
				}
			}
			// -1 means no locked columns are configured, and the model's fixed column count is
			// left as it is.
			if (metaGrid.LockColumnCount != -1) {
				tm.setFixedColumnCount(metaGrid.LockColumnCount);
			}
		}

		if (metaGrid.GridTreeField != null) {
			int nGridTreeColIndex = ModBillFormFunction.getColTreeIndex(metaGrid, formGrid);
			billForm.getGrid(nGrid).setTreeColumn(nGridTreeColIndex);
			formGrid.setAutoscrolls(true);
			formGrid.setAutoResizeMode(4);
		} else {
			formGrid.setAutoscrolls(false);
			formGrid.setAutoResizeMode(4);
		}
		
		pSetGridFreeze(metaGrid.FreezeKeys, tm);

		setWillSetUIStatus();

		return true;
	}

	/**
	 * freezeKeys is read as "top:left:bottom" with optional further parts. More than four parts
	 * turns on follow for the bottom rows. The left count is reduced by 2, so "1:3:0" freezes 1
	 * top row, 1 left column and 0 bottom rows. Fewer than three parts would index past the array;
	 * an empty string leaves freezing untouched.
	 */
	private void pSetGridFreeze(String freezeKeys, BillFormTableModel2 tm) {
		if(!"".equals(freezeKeys)) {
			String[] freeze = freezeKeys.split(":");
			boolean follow = freeze.length>4;
			tm.setFreezeTopRowCount(VarUtil.toInt(freeze[0]));
			tm.setFreezeLeftColumnCount(VarUtil.toInt(freeze[1])-2);
			tm.setFreezeBottomRowCount(VarUtil.toInt(freeze[2]), follow);
		}
	}

	public void SetUIOptEnable(String sUIOptKey) throws Throwable {

		BillMetaUIOpt oUIOpt = getBillViewer().getMetaTable().getUIOpt(sUIOptKey);
		boolean RSH = VarUtil.toBoolean(this.billViewer.evaluateUIExp(oUIOpt.PreCondition));
		setOptEnabled(sUIOptKey, RSH);
	}

	/**
	 * Does nothing when there is no toolbar.
	 */
	public void setOptEnabled(String optKey, boolean enabled) {
		if (toolBar != null) {
			toolBar.setButtonEnable(optKey, enabled);
		}
	}

	private int getActiveRow() {
		return getActiveRow(mlActiveGrid);
	}

	/**
	 * Returns -1 for a grid index outside activeRows.
	 */
	private int getActiveRow(int gridIndex) {
		if ((gridIndex >= 0) && (gridIndex < activeRows.length)) {
			return activeRows[gridIndex];
		}
		return -1;
	}

	/**
	 * Returns lRow even when the active grid is out of range and nothing was stored.
	 */
	private int pSetActiveRow(int lRow) {
		if ((mlActiveGrid >= 0) && (mlActiveGrid < activeRows.length)) {
			activeRows[mlActiveGrid] = lRow;
		}
		return lRow;
	}

	/**
	 * 设置当前表格及当前行
	 */
	public void setActiveGridRow(int gridIndex, int rowIndex) {
		// A negative grid index is ignored. An index past activeRows still becomes the active
		// grid, but no row is stored.
		if (gridIndex < 0) {
			return;
		}
		mlActiveGrid = gridIndex;
		if ((gridIndex >= 0) && (gridIndex < activeRows.length)) {
			activeRows[gridIndex] = rowIndex;
		}
	}

	public GridAndRows setActiveGridAndRow(int gridIndex, int rowIndex) {
		// The state is captured before the change, so callers get the previous grid and rows back.
		GridAndRows result = getActiveGridAndRows();
		setActiveGridRow(gridIndex, rowIndex);
		return result;
	}
}
