package com.vellelia.myerp.billui;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EFieldRightType;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.globalformula.GlobalFormulaContext;
import com.vellelia.myerp.billui.globalformula.GlobalFormulaManager;
import com.vellelia.myerp.billui.mod.ModCommon;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Bill form controller: inserts and defaults grid rows, runs check rules, and sets enabled and
 * visible state on head fields and grid cells. Many helpers switch the active grid and row and
 * restore them afterwards.
 */
public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {
	private CellStatusManager cellStatusManager = null;
    private boolean _workflowAttached = false; //是否关联工作流。

	ShowArea curShowArea;

	GlobalFormulaContext globalFormulaContext; // 全局公式计算上下文
	
	protected BillViewer billViewer;
	protected BillForm billForm; 

	private int mlActiveGrid = 0;
	private BillUIGridBehavior GridBehavior = null;

    /**
     * Returns the new row index, or 0 when there is no bill, the form is read-only, adding is
     * denied for this grid, or the data layer returns no bookmark.
     */
    public int addNewFixRow(int lGrid, int lRow) throws Throwable {
    	// 单据是否为空
        if (billViewer.expandBill == null) {
            return 0;
        }
        
        BillMetaLinkedTable metaTable = billViewer.getMetaTable();
        metaTable.getUIGrid(lGrid);

        int nRet = 0;

        // 只读状态不允许增行
        if (isReadOnly() || GridBehavior.getDenyGridAddnew(lGrid)) {
            return nRet;
        }

        // The data row is created first, so a refusal leaves the UI grid unchanged.
        BKBookmark newBkmk = billViewer.expandBill.addNewFixRow(lGrid, lRow);
        if (newBkmk == null) {
            return 0;
        }
        
        int oldActiveRow = lRow;
        nRet = insertNewRowAfter(lGrid, lRow);
        
        // 把行号和 BookMark 对应起来
        setRowBookMark(lGrid, nRet, newBkmk);
        getBillForm().setDataLoaded(lGrid, nRet, true);
       
        fSetRowDefault(lGrid, nRet);

        pCheckOneRow(lGrid, nRet);
    	// 设置每行的高度，处理行，选择行都需要
    
    	pSetRowHeight(lGrid, nRet,
    	        billViewer.getMatrix(lGrid).getRow(nRet - 1).getMetaRow());
    	
    	// 针对增行后，活动行发生变化的情况，需要把活动行重新设置一下
        pSetActiveRow(oldActiveRow);
        return nRet;
    }
    /**
     * 在指定行后插入一空行。
     * @param gridIndex 分录控件索引
     * @param rowIndex 行索引
     * @return 新插入的行的索引
     * @throws Throwable
     */
    public int insertNewRowAfter(int gridIndex, int rowIndex) throws Throwable {
    	// Insert row in single model table.
    	int result = billForm.insertRow(gridIndex, rowIndex, true);
    	// Insert row in global formula grid manager.
    	billViewer.getGlobalFormulaManager().insertRowAfterIndex(gridIndex, rowIndex, 1);
    	// Insert row in global formula context.
    	if (globalFormulaContext != null) {
    		globalFormulaContext.insertRowAfterIndex(gridIndex, rowIndex);
    	}
    	return result;
    }
    
    public int insertNewRow() throws Throwable {
        // 取得表格的固定行数目
        int lPreCount = ((BillMetaUIGrid) getMetaTable().MetaGrids
                .Item(mlActiveGrid)).rows.preFixRowCount() + 1;
        int mlActiveRow = getActiveRow();

        if (mlActiveRow < lPreCount) {
            mlActiveRow = lPreCount - 1;
            mlActiveRow = pSetActiveRow(mlActiveRow);
        }

        // The active row is the last row, so the grid only grows by one. With 5 rows and active
        // row 4, the new row is 5 and the count becomes 6.
        if (mlActiveRow == billForm.getGridRowCount(mlActiveGrid) - 1) {
        	// 如果最后一行就是最后一行
        	int newRowIndex = mlActiveRow + 1;
        	billForm.setGridRowCount(mlActiveGrid, newRowIndex + 1);
            fSetRowDefault(mlActiveGrid, newRowIndex);
            pCheckOneRow(mlActiveGrid, newRowIndex);
        	// 设置每行的高度，处理行，选择行都需要
            pSetRowHeight(mlActiveGrid, newRowIndex,
                    getMetaTable().getUIGrid(mlActiveGrid).getDataRow());        	
            return newRowIndex;
        }

        // 判断是否追加到最后一行
        boolean bAppend = (mlActiveRow == billForm
                .getGridRowCount(mlActiveGrid) - 1);
        if (bAppend) {
            bAppend = getRowBookMark(mlActiveGrid, mlActiveRow + 1) == null;
        }

        if (!bAppend) {
            // A row in the middle goes through insertNewRowAfter so the formula structures shift
            // too. The new row becomes the active row.
            mlActiveRow = insertNewRowAfter(mlActiveGrid, mlActiveRow);
            pSetActiveRow(mlActiveRow);
            fSetRowDefault(mlActiveGrid, mlActiveRow);
            pCheckOneRow(mlActiveGrid, mlActiveRow);
        	// 设置每行的高度，处理行，选择行都需要
        	
        	pSetRowHeight(mlActiveGrid, mlActiveRow,
        			billViewer.getMetaTable().getUIGrid(mlActiveGrid).getDataRow());        	
        
            return mlActiveRow;
        } else {
        	// 增加到最后一行
        	int newRowIndex = mlActiveRow + 1;
        	billForm.setGridRowCount(mlActiveGrid, newRowIndex + 1);
            fSetRowDefault(mlActiveGrid, newRowIndex);
            pCheckOneRow(mlActiveGrid, newRowIndex);
        	// 设置每行的高度，处理行，选择行都需要
        	 pSetRowHeight(mlActiveGrid, newRowIndex,
        	            billViewer.getMetaTable().getUIGrid(mlActiveGrid).getDataRow());
            return newRowIndex;
        }
    }

	/**
	 * 设置行的默认值
	 * 
	 * @param lGrid
	 * @param lRow
	 * @throws Throwable
	 */
	protected void fSetRowDefault(int lGrid, int lRow) throws Throwable {
		// The show area is narrowed to this one grid row and restored in finally, even when
		// defaulting throws. In the old designer mode the work is also serialized on billViewer.
		if(DataConstant.isNewDesigner)
		{
			ShowArea oldShowArea = this.curShowArea;
			this.curShowArea = ShowArea.GridAndRow(lGrid, lRow);
			try{
				fSetRowDefault_(lGrid, lRow);
			}finally{
				this.curShowArea = oldShowArea;
			}
		}else{
			synchronized(billViewer){
				ShowArea oldShowArea = this.curShowArea;
				this.curShowArea = ShowArea.GridAndRow(lGrid, lRow);
				try{
		        fSetRowDefault_(lGrid, lRow);
				}finally{
					this.curShowArea = oldShowArea;
				}
			}
		}
        
    }
    
    /**
     * pGetGridField reads the active grid, so the grid is switched first. The previous grid and
     * row are restored in finally.
     */
    private void fSetRowDefault_(int lGrid, int lRow) throws Throwable{
		
        int lOldActiveRow = 0;
        int lOldActiveGrid = 0;
        
        lOldActiveGrid = this.mlActiveGrid;
        lOldActiveRow = getActiveRow();

        try {
            this.activeGrid(lGrid);
            int lActiveRow = this.pSetActiveRow(lRow);

        	BillMetaField oMetaFld;
        	int lExsCol = billForm
                        .getGridColumnCount(lGrid);    // 扩展后的列数
        	int lColCount = lExsCol - 1;
        	
        	for (int lCol = 0; lCol <= lColCount; lCol++) {
        		oMetaFld = pGetGridField(lCol);
				if (oMetaFld == null) {
					continue; // 避免空指针异常
				}

				// Only grid-cell fields accepted by prepareShowField are shown. endShowField runs
				// only for those fields and is not in a finally.
				if ((oMetaFld.ControlType == EControlType.etGRID)
						&& curShowArea.prepareShowField(oMetaFld)) {
					showFieldInBlankRow(oMetaFld, lActiveRow);
					curShowArea.endShowField(oMetaFld);
				}
			}
        } finally {
            this.activeGrid(lOldActiveGrid);
            this.pSetActiveRow(lOldActiveRow);
	
        }
    }
    
	/**
	 * 处理空行中字段的显示，包括表格的下拉显示，和字段默认值的显示
	 * @param oFld 表格字段
	 * @param rowIndex 新增的空行
	 * @throws Throwable 
	 */
	private void showFieldInBlankRow(BillMetaField oFld, int rowIndex) throws Throwable {
        // Fills drop-down items for combo and check-list cells, then writes the default value if
        // the field has one.
        BillMetaUIGridCell oGridCol = null;
        int l = 0;
        String sDropValue = "";

        int gridIndex = oFld.GridIndex;
        oGridCol = (BillMetaUIGridCell) oFld.ControlObj;
        if (oGridCol.CellType == EGridColType.eGCT_COMBOLIST || oGridCol.CellType == EGridColType.eGCT_CHECKLISTBOX 
        		|| oGridCol.CellType == EGridColType.eGCT_COMBOEDIT) {
        	int colIndex = oFld.getColIndexInExpandedGrid();
        	sDropValue = pGetFldDropValue(oFld);
        	ArrayList<String> aCaption = new ArrayList<String>();
        	ArrayList<String> aValue = new ArrayList<String>();
        	String metaTableKey = getMetaKey();
        	int lCount = BillFormHelp.splitDropValue(metaTableKey, sDropValue, aCaption, aValue, oFld.FieldType, "");
        	// An empty drop list (count 0) leaves the cell's items untouched.
        	if(lCount > 0)
		{
			boolean dymamicItem = isComboItemDymamic(oFld);
			// Items are cleared before appending so a refill never duplicates them. The cell is
			// then marked as filled, so later calls skip it unless isCmbInited says otherwise.
			if(! billForm.isCmbInited(gridIndex, rowIndex, colIndex, dymamicItem)){
				billForm.clearCmb(gridIndex, rowIndex, colIndex);
				for(l = 0; l < lCount; l ++)
				{
					billForm.appendCmbItem(gridIndex, rowIndex, colIndex, aCaption.get(l), aValue.get(l), this.getExpEvaluate(), dymamicItem);
				}
				billForm.setCmbInited(gridIndex, rowIndex, colIndex, true, dymamicItem);
			}
		}
		}

		if (hasFldDefaultValue(oFld)) {
			Object value = getFldDefaultValue(oFld, rowIndex);
			setCellData(gridIndex, rowIndex, oFld, value);
		}
	}
	
	public Object getFldDefaultValue(BillMetaField field, int rowIndex) throws Throwable {
		// 现有表达式设置默认值
		GlobalFormulaManager globalFormulaManager = billViewer.getGlobalFormulaManager();
		Object value;
        // A parsed global formula takes precedence over the plain UI default expression.
        if (field.GlobalFormula && globalFormulaManager.getParsedExp(field) != null) {
            value = globalFormulaManager.calcGlobalFormulaForDefaultValue(rowIndex, field);
        } else{
            value = billViewer.getUIExp().FldDefaultValue(field);
        }

        return value;
	}
	
	/**
	 * True when either the UI expression or a parsed global formula supplies a default, matching
	 * the two sources in getFldDefaultValue.
	 */
	public boolean hasFldDefaultValue(BillMetaField field) throws Throwable {
		if (billViewer.getUIExp().FldHasDefaultValue(field)) {
			return true;
		}
		
		if (field.GlobalFormula && billViewer.getGlobalFormulaManager().getParsedExp(field) != null) {
            return true;
        }
		
		return false;
	}
	
	/*
	 * 对一行数据进行校验 输入： lGridIndex:表格索引 lRow:行索引
	 */
    private void pCheckOneRow(int lGridIndex, int lRow) throws Throwable {
        int lOldActiveRow = this.getActiveRow();
        int lOldActiveGrid = this.mlActiveGrid;

        // 不是只读的状态下才进行校验
        if (!isReadOnly()) {
        	this.activeGrid(lGridIndex);
            this.pSetActiveRow(lRow);

            this.processRow();
            pCheckDtlFldCheckRule(lGridIndex, lRow);
        }

        this.activeGrid(lOldActiveGrid);
        this.pSetActiveRow(lOldActiveRow);
    }
    
	/**
	 * 对主数据字段校验规则的检查
	 */
	private void pCheckHeadFldCheckRule() throws Throwable{
		BillMetaFieldCollection headFields = getMetaTable().HeadFields;
		if (headFields != null) {
			for (BillMetaField oFld : headFields.values()) {
				if (oFld.getUILocation() == EBillFieldLocation.ebflHead && oFld.CheckRule != null
						&& oFld.CheckRule.length() > 0) {
					Object vValue = getBillDoc().GetFieldValueByObject(oFld);
					checkCell(oFld, vValue);
				}
			}
		}
	}
    
    /**
     * 对明细字段校验规则的检查
     * @throws Throwable 
     */
    private void pCheckDtlFldCheckRule(int lGridIndex, int lRow) throws Throwable {
    	// 对各个单元格进行检查
    	int lOldActiveGrid = this.mlActiveGrid;
        int lOldActiveRow = getActiveRow();
        this.activeGrid(lGridIndex);
        
		BKBookmark bookMark = this.getRowBookMark(lGridIndex, lRow);
		BillMetaLinkedTable metaTable = this.billViewer.getMetaTable();
		int lTbleIndex = metaTable.GetTableIndexByGridIndex(lGridIndex);
        int nColCount = getBillForm().getGridColumnCount(lGridIndex);
        String sColKey = "";
        BillMetaField oFld = null;
        for (int colIndex = 0; colIndex < nColCount; ++colIndex) {
        	sColKey = getBillForm().getGridColumnKey(lGridIndex, colIndex);
            oFld = metaTable.MetaFields.Item(sColKey);
			if (oFld != null) {
				/*
				 * 有 BookMark 的行从数据层取值，固定行和合计行不校验；
				 * 没有 BookMark 的空行从界面单元格取值
				 */
				if (bookMark != null) {
					if (bookMark.isFixRow()) {// 固定行
					} else if (bookMark.isSubTotal()) {// 合计行
					} else  {						
						if (oFld.CheckRule != null && oFld.CheckRule.length() > 0) {
							this.pSetActiveRow(lRow);
							// The bill document is positioned on this row's bookmark so
							// billViewer.getValue reads this row and not another.
							getBillDoc().setBookmark(lTbleIndex, bookMark);
							// 获取Value
							Object vData = billViewer.getValue(oFld);
							this.cellStatusManager.checkCell(lGridIndex, lRow, oFld, vData);
						}
					}
				} else {
					this.pSetActiveRow(lRow);
					Object vData = this.getCellData(lGridIndex, lRow, colIndex, oFld);
					this.checkCell(oFld, vData);
				}
			}
		}
        
        this.activeGrid(lOldActiveGrid);
        this.pSetActiveRow(lOldActiveRow);
    }
    
	public boolean processRow() throws Throwable {
		return this.cellStatusManager.processRow(this.mlActiveGrid, this.getActiveRow());
	}
	
	/**
	 * A cell's enable state is decided in order: CellEnabledWhen expression, then panel right,
	 * then field right, then external workflow. Each step runs only if the previous one passed.
	 */
	protected void pSetCellEnable(int gridIndex, int rowIndex, HashMap<String, Boolean> cache) throws Throwable {
		BillMetaLinkedTable oTbl = getMetaTable();
		ArrayList<BillMetaField> linkDataFlds = ModCommon.getExpandLinkFld(oTbl, gridIndex, true);
		boolean bRet = true;
		BillUIExp uiExp = billViewer.getUIExp();
		GridAndRows oldGridAndRow = setActiveGridAndRow(gridIndex, rowIndex);
		oTbl.getUIGrid(gridIndex).getColFields();
		BillFormGrid2 gridCtrl = this.billForm.getGrid(gridIndex);
		BillFormTableModel2 model = gridCtrl.getModel();
		int count = model.getColumnCount();
		Object meteData = null;
		BillMetaField oFld = null;
		Env env = App.getEnv(this.billViewer);
		HashMapKeyIgnoreCase<Integer> mapEnableFields = this.billViewer.getExternalWorkflowEnableFields();
        boolean workItemAttached = this.billViewer.getWorkItemCount() > 0; 
		BillMetaUIGrid metaGrid = oTbl.MetaGrids.Item(gridIndex);
		for (int lCol = 0; lCol < count; ++lCol) {
			meteData = model.getColumnMetaData(lCol);
			if ((meteData != null) && model.isCellVisible(rowIndex, lCol)) {
				oFld = (BillMetaField) meteData;
				// Expanded link fields are not touched here.
				if (!linkDataFlds.contains(oFld)) {
					BillMetaUIGridCell oCol = (BillMetaUIGridCell) oFld.ControlObj;
					if (!StringUtil.isBlankOrNull(oCol.CellEnabledWhen)) {
						// 设置字段属性前，设置当前处理的字段
						if (oFld.Expand) { 
							BillMetaField oldCurFld = this.billViewer.SetCurFld(oFld);
							bRet = uiExp.evaluateBoolean(oFld, EControlProperty.epCellEnabledWhen,
									oCol.CellEnabledWhen, "计算　" + oTbl.Caption + " " + oFld.Caption + "字段的可编辑属性");
							this.billViewer.RestoreCurFld(oldCurFld);
						} else {
							bRet = uiExp.evaluateBoolean(
									oFld,
									EControlProperty.epCellEnabledWhen,
									oCol.CellEnabledWhen, "计算字段的可编辑属性", cache);
						}
						
						if (bRet) {
							// Check right.
						    BillMetaData metaData = BillUIHelp.getBillMetaData();
							MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);
							bRet = CRights.hasPanelRight(env, metaRight,
									oTbl.Key, metaGrid.Key, this.billViewer,
									EFieldRightType.eEnabledWhen,
									metaData.MergeRoleRights, env.getRoleID());
							if (bRet) {
								bRet = CRights.hasFieldRight(env, metaRight,
										oTbl.Key, oFld.Key, this.billViewer,
										EFieldRightType.eEnabledWhen,
										metaData.MergeRoleRights, env.getRoleID());
							}
						}
						
						// Select fields skip the workflow restriction, and the restriction applies
						// only while work items exist.
						if(oFld.FieldType != EBillFieldType.ebftSelect && bRet && workItemAttached){
							bRet = checkExternalWorkflowEnableFieldUsable(mapEnableFields, oFld, workItemAttached);
						}
									
						this.billForm.setCellEnabled(gridIndex, rowIndex, lCol, bRet);
					}
					
					if (bRet && lineIsShow(gridIndex, rowIndex) == 1) {
						// Mapped fixed fields are locked after the enable decision, but only on
						// lines where lineIsShow returns 1.
						if (this.getBillDoc().isMapFixedFld(oFld)
								&& this.getBillDoc().isMapDtl(
										this.getRowBookMark(gridIndex, rowIndex),
										oTbl.GetTableIndexByGridIndex(gridIndex))) {
							this.billForm.setCellEnabled(gridIndex, rowIndex,
									lCol, false);
						}
						if (this.getBillDoc().isMapFixedFld_NewMap(oFld)) {
							this.billForm.setCellEnabled(gridIndex, rowIndex,
									lCol, false);
						}
					}
				}
			}
		}
		restoreActiveGridAndRows(oldGridAndRow);
	}
    
    /**
	 * 判断外部工作流下字段是否可编辑
	 * @param mapFields 字段Map
	 * @param metaField 字段控件
	 * @param workItemAttached 是否有关联的工作项
	 * @return 字段是否可编辑
	 */
	private boolean checkExternalWorkflowEnableFieldUsable(HashMapKeyIgnoreCase<Integer> mapFields,
			BillMetaField metaField, boolean workItemAttached) {
    	// Check Rights Valid.
    	if (!billViewer.isExternalWorkflowRightValid()) {
    		return true;
    	}
    	
        // 关联了工作流却没有工作项，或工作项已锁定时不可编辑
		if (_workflowAttached && !workItemAttached || billViewer.isWorkItemLock()) {
			return false;
		}

		if (mapFields != null) {
			return mapFields.containsKey(metaField.Key);
		} else {
			return false;
		}
	}
	
	/**
	 * 虽说在此方法中听名字应当是判断隐藏的字段，但似乎语义只是反的。
	 * @param mapFields 字段Map
	 * @param metaField 字段元数据
	 * @return 当传入的字段Map不为空，且Map中包含指定的字段Key时，则返回false
	 */
	private boolean checkExternalWorkflowVisibleFieldUsable(HashMapKeyIgnoreCase<Integer> mapFields,
			BillMetaField metaField) {
		// A null map leaves every field visible.
		if (mapFields != null) {
			return !mapFields.containsKey(metaField.Key);
		} else {
			return true;
		}
	}
    
    /**
     * 设置Enable,Visible
     */
    private void pSetEnableVisible() throws Throwable{
    	// billForm可能为空，此时忽略
    	if (this.billForm == null){
    		return;
    	}
    	HashMap<String, Boolean> expEvalCache = new HashMap<String, Boolean>();
    	BillMetaUICommon uiCommon;
    	boolean bVisible;
    	boolean bEnable;
    	String innerCaption;
    	String controlCaption;
    	ControlUnit headCtrl;
        BillMetaLinkedTable oLinkTbl = this.billViewer.getMetaTable();
        Env env = App.getEnv(this.billViewer);
        BillUIHelp.getBillMetaData();
        boolean mergeRoleRights = BillUIHelp.getBillMetaData().MergeRoleRights;
		MetaRight metaRight = App.getMetaRight(env, mergeRoleRights);
		BillUIExp uiExp = this.billViewer.getUIExp();
        HashMapKeyIgnoreCase<Integer> mapEnableFields = this.billViewer.getExternalWorkflowEnableFields();
        HashMapKeyIgnoreCase<Integer> mapNotVisibleFields = this.billViewer.getExternalWorkflowNotVisibleFields();
        boolean workItemAttached = this.billViewer.getNoregWorkItemCount() > 0;
        // Update enable/visible for all meta fields.
        if (oLinkTbl.HeadFields != null) {
            for (BillMetaField oFld : oLinkTbl.HeadFields.values()) {
            	uiCommon = oFld.getUICommon();
            	if (uiCommon == null) {
            		// A field without UI common data ends the whole loop; later head fields keep
            		// their current state.
            		break;
            	}
            	
            	// Mirror field need follow source field.
            	if (oFld.mirrorSourceField != null) {
            		// Mirror fields are handled after the grid pass.
            		continue;
            	}
            	
            	bVisible = uiExp.evalFldVisibleWhen(oFld, expEvalCache);
                if (bVisible) {
                	bVisible = isFieldVisible(oFld, metaRight, workItemAttached, mapNotVisibleFields, mergeRoleRights);
                }

                this.billForm.setHeadVisible(oFld.Key, bVisible);
                if (bVisible) {
                	// Set caption.
                	innerCaption = uiCommon.InnerCaption;
                	if (innerCaption != null && innerCaption.length() > 0) {
                		if (BillNormal.IsFormula(innerCaption)) {
                    		// The formula caption drops its first character before evaluation.
                    		controlCaption = uiExp.evaluateString(innerCaption.substring(1), 
                    				"计算" + oFld.Key + "字段的InnerCaption");
                    		headCtrl = this.billForm.getHeadCtrl(oFld.Key);
                            headCtrl.setFieldCaption(App.t(oLinkTbl.Key, controlCaption));
                            headCtrl.setCaption(controlCaption);
                    	}
                	}
                }
                
                // Enable state is computed only for visible fields; hidden fields keep their
                // previous state.
                if (bVisible) {
                	bEnable = uiExp.evalFldEnableWhen(oFld, expEvalCache);
                    if (bEnable) {
                    	bEnable = isFieldEnable(oFld, metaRight, workItemAttached, mapEnableFields, mergeRoleRights);
                    }
                    this.setFieldEnable(oFld, -1, -1, -1, bEnable);
                }
            }
        }
        
        // Set Grid
        for (int i = 0; i < oLinkTbl.GetGridCount(); ++i) {
        	pSetGridEnableAndVisible(i, expEvalCache);
        }
	
        pSetTabEnableVisible(oLinkTbl.getParentMetaData(), oLinkTbl, oLinkTbl.Panel);
        markGridInVisiblePanel(this.billForm);
        
        //Set Mirror Field's ENABLE、VISIBLE property.
        for (BillMetaField oFld : oLinkTbl.HeadFields.values()) {
        	BillMetaField mirrorSourceField = oFld.mirrorSourceField;
        	if (mirrorSourceField == null) {
        		continue;
        	}
        	
        	uiCommon = oFld.getUICommon();
        	int gridIndex = mirrorSourceField.GridIndex;
        	
        	boolean visible;
        	// The comparison is exact and case-sensitive. A VisibleWhen of exactly "True" makes
        	// the mirror follow its source column's visibility. Anything else uses the mirror's
        	// own expression plus the source field's rights.
        	if (!StringUtils.equals(uiCommon.VisibleWhen, "True")) {
        		visible = uiExp.evalFldVisibleWhen(oFld, expEvalCache);
        		if (visible && isFieldVisible(mirrorSourceField, metaRight, workItemAttached, mapNotVisibleFields, mergeRoleRights)) {
                	visible = true;
                } else {
                	visible = false;
                }
        	} else {
        		int colIndex = mirrorSourceField.getColIndexInExpandedGrid();
        		visible = this.billForm.getColumnVisible(gridIndex, colIndex);
        	}
        	
        	this.billForm.setHeadVisible(oFld.Key, visible);
        	if (visible) {
        		boolean enable = false;
        		if (!StringUtils.equals(uiCommon.EnabledWhen, "True")) {
        			enable = uiExp.evalFldEnableWhen(oFld, expEvalCache);
        			if (enable && isFieldEnable(mirrorSourceField, metaRight, workItemAttached, mapEnableFields, mergeRoleRights)) {
        				enable = true;
        			} else {
        				enable = false;
        			}
        		} else {
        			int rowIndex = getActiveRow(gridIndex);
        			// Only an active row above 0 whose cell holds the source field is copied;
        			// otherwise the mirror stays disabled.
        			if (rowIndex > 0) {
        				int colIndex = mirrorSourceField.getColIndexInExpandedGrid();
        				if (mirrorSourceField.equals(this.pGetGridCellField(gridIndex, rowIndex, colIndex))) {
        					enable = this.billForm.getCellEnable(gridIndex, rowIndex, colIndex);
        				}
        			}	
        		}
        		this.billForm.setHeadEnable(oFld.Key, enable);
        	}
        }
    }

}
