package com.vellelia.myerp.billui;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitCheckListComboBox;
import com.vellelia.myerp.billform.intf.IUnitCombobox;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EFieldRightType;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillViewerManager;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;
import java.util.ArrayList;
import javax.swing.JDialog;

public class BillUIForm implements IChildForm,
		IBillFormChevronCallback, IYIGOContainer 
{
    protected BillForm billForm;
    protected BillViewer billViewer;

    private CellStatusManager cellStatusManager = null;
    
    private JDialog _dialog = null;
    
    /**
     * Head fields use row 0. Grid fields use the row returned by getRowIndex.
     */
    public void setFieldEnable(BillMetaField oFld , boolean bEnable) throws Throwable{
    	int nRow  = 0 ;
    	if(oFld.getUILocation()  != EBillFieldLocation.ebflHead)
    	{
    		nRow = this.getRowIndex(oFld);
    	}
    	this.setFieldEnable(oFld, nRow,bEnable);
    }
    
    public boolean getFieldEnable(BillMetaField metaFld,int nRow) throws Throwable
    {
    	String key = metaFld.Key;
    	// A negative GridIndex marks a head field.
    	if(metaFld.GridIndex < 0)
    	{
    		return billForm.getHeadEnable(key);
    	}
    	return billForm.getCellEnable(metaFld.GridIndex, nRow, metaFld.getColIndexInExpandedGrid());
    }
    /**
     * A negative value means no grid is active, and callers then activate grid 0.
     */
    private int mlActiveGrid = 0;
    
    public void setFieldEnable(BillMetaField oFld , int nRow, boolean bEnable) throws Throwable {
    	doWillSetUIStatus() ;
    	
        setFieldEnable(oFld, -1, nRow, -1, bEnable);
    }
    
    /**
     * A negative lRow applies to the whole column. Head fields are addressed by key and ignore
     * lGrid, lRow and lCol.
     */
    private void setFieldEnable(BillMetaField metaFld,
    		int lGrid,int lRow, int lCol, boolean bEnable) throws Throwable {
        boolean bIsHead = (metaFld.GridIndex < 0);
        
        if (!bIsHead) {
    		if(metaFld != null)
    		{
    			lGrid = metaFld.GridIndex;
    		}
            if (lCol < 0) {
                lCol = pGetGridCol(metaFld);
            }
            if (lRow < 0) {
                billForm.setColumnEnable(lGrid , lCol , bEnable);
            } else {
            	billForm.setCellEnable(lGrid , lRow , lCol , bEnable);
            }
        } else {
        	billForm.setHeadEnable(metaFld.Key, bEnable);
        }
    	
        BillMetaData metaData = metaFld.getParentMetaData();
        // Check rules are rerun only when the bill checks rules on visible and enabled fields
        // alone, because a change in enabled state changes which fields count.
        if (!metaData.checkRuleOnlyVisibleEnable) {
        	return;
        }
        
        // A column-wide change rechecks every row that holds this field key.
        if (lRow < 0 && !bIsHead) {
        	int[] rows =  billForm.getGrid(lGrid).getModel().getRowIndexesByKey(metaFld.Key);
        	if (rows != null) {
        		for (int i : rows) {
        			Object vUIValue = getUIValue(lGrid, i,metaFld);
                    cellStatusManager.checkCell(lGrid,i, metaFld, vUIValue);
        		}
        	} 
        } else {
            Object vUIValue = getUIValue(lGrid,lRow, metaFld);
            cellStatusManager.checkCell(lGrid,lRow, metaFld, vUIValue);
        }
    }
    
    /**
     * Reruns check rules for a panel's head fields that have a CheckRule and for every grid placed
     * on that panel. Panel keys are compared case-insensitively.
     */
    public void changePanelVisible(String sPanelKey) throws Throwable{
    	BillMetaLinkedTable metaTable = billViewer.getMetaTable();
		BillMetaData billMetaData = metaTable.getParentMetaData();
		if (!billMetaData.checkRuleOnlyVisibleEnable) {
			return;
		}

		for (BillMetaField oFld : metaTable.MetaFields.values()) {
			// 检查头字段
			if (oFld.getUILocation() != EBillFieldLocation.ebflHead) {
				continue;
			}
			
			if(!sPanelKey.equalsIgnoreCase(oFld.getUICommon().PanelKey))
			{
				continue;
			}

			String sCheckRule = oFld.CheckRule;
			if (sCheckRule == null || sCheckRule.length() <= 0) {
				continue;
			}
			
            Object vValue = getValue(oFld);
            checkCell(oFld, vValue);
		}

		for (int i = 0; i < metaTable.GetGridCount(); i++) {
			// 明细行
			BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(i);
			if(!sPanelKey.equalsIgnoreCase(metaGrid.PanelKey))
			{
				continue;
			}
			
			int nRowCount =this.getGridRows(i);
			// Detail rows are checked from row 1, so row 0 is not checked.
			for (int j = 1; j < nRowCount; j++) {
				pCheckDtlFldCheckRule(i, j);
			}
		}
    }
    
    public void setFieldVisible(BillMetaField metaFld, boolean bVisible)throws Throwable 
    {
    	this.setFieldVisible(metaFld, bVisible,false );
    }
    
    /**
     * Returns the grid index for a grid field, and -1 for a head field, a null field or a field
     * with no UI location.
     */
    public int setFieldVisible(BillMetaField metaFld, boolean bVisible,boolean bNeedResize) throws Throwable {
    	if(metaFld == null)
    	{
    		return -1 ;
    	}
    	
    	doWillSetUIStatus();
    	
    	EBillFieldLocation fldLoc = metaFld.getUILocation();
        if (fldLoc == EBillFieldLocation.ebflNone) {
        	return -1 ;
        }
        if (metaFld.getUILocation() != EBillFieldLocation.ebflHead) {
            int lGrid = metaFld.GridIndex;
            int lCol = pGetGridCol(metaFld);
            this.billForm.setColumnVisible(lGrid , lCol , bVisible,bNeedResize);
            
            // A shown field is enabled only if its EnableWhen expression, the panel right and the
            // field right all allow it. Each check runs only when the previous one passed. A
            // hidden field is always disabled.
            if (bVisible) {
            	boolean bEnable = billViewer.getUIExp().evalFldEnableWhen(metaFld, null);
            	BillMetaLinkedTable metaTable = billViewer.getMetaTable();
            	BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(lGrid);
            	
                if (bEnable) {
                    Env env = App.getEnv(billViewer);
                    BillMetaData metaData = BillUIHelp.getBillMetaData();
                    MetaRight oRights = App.getMetaRight(env, metaData.MergeRoleRights);
                    bEnable = CRights.hasPanelRight(env, oRights, 
                    		metaTable.Key, metaGrid.PanelKey,billViewer, EFieldRightType.eEnabledWhen, metaData.MergeRoleRights, env.getRoleID());
                    if (bEnable) {
                        bEnable = CRights.hasFieldRight(env, oRights, 
                        		billViewer.getMetaTable().Key, metaFld.Key, billViewer, EFieldRightType.eEnabledWhen, metaData.MergeRoleRights, env.getRoleID());
                    }
                }
                
            	this.setFieldEnable(metaFld, lGrid, -1, lCol, bEnable);
            	
            }else {
                this.setFieldEnable(metaFld, lGrid,-1,lCol, false);
            }
            return lGrid ;
        }

        this.billForm.setHeadVisible(metaFld.Key, bVisible);
        
        if (bVisible) {
        	boolean bEnable = billViewer.getUIExp().evalFldEnableWhen(metaFld, null);
        	BillMetaLinkedTable metaTable = billViewer.getMetaTable();
            if (bEnable) {
                Env env = App.getEnv(billViewer);
                BillMetaData metaData = BillUIHelp.getBillMetaData();
                MetaRight oRights = App.getMetaRight(env, metaData.MergeRoleRights);
                bEnable = CRights.hasPanelRight(env, oRights, 
                		metaTable.Key, metaFld.getPanelKey(),billViewer, EFieldRightType.eEnabledWhen, metaData.MergeRoleRights, env.getRoleID());
                if (bEnable) {
                    bEnable = CRights.hasFieldRight(env, oRights, 
                    		billViewer.getMetaTable().Key, metaFld.Key, billViewer, EFieldRightType.eEnabledWhen, metaData.MergeRoleRights, env.getRoleID());
                }
            }
            this.setFieldEnable(metaFld, -1, -1, -1, bEnable);
        }else {
            this.setFieldEnable(metaFld, -1, -1, -1, false);
        }
        
        return -1;
    }
    
    public boolean getFieldVisible(BillMetaField metaFld){
    	boolean visible = false;
    	if (metaFld.getUILocation() != EBillFieldLocation.ebflHead) {
            int lGrid = metaFld.GridIndex;
            int lCol = pGetGridCol(metaFld);
            visible = billForm.getColumnVisible(lGrid , lCol);
        }else 
        {
        	 visible = billForm.getHeadVisible(metaFld.Key);
        }
    	return visible;
    }
    
	@Override
	public boolean hasChild() {
		return billViewer.getBillChild()!=null;
	}

	@Override
	public void doPostCloseOperation() throws Throwable {
		this.doPostCloseOperation(billViewer.getInstanceViewerMgr(), false);
	}

	@Override
	public void doPostCloseOperation(IBillViewerManager billViewerMgr, boolean bCheckUIClose) throws Throwable {
		BillMetaLinkedTable metaTable = billViewer.getMetaTable();
		String sCloseUIOptKey = metaTable.CloseUIOptKey;
		// Without an explicit close key, the preferred close key is used. If the UI operation keys
		// do not contain it (case-insensitive substring match), the method throws only when
		// bCheckUIClose is set, and otherwise still runs it.
		if (sCloseUIOptKey == null || sCloseUIOptKey.isEmpty()) {
			sCloseUIOptKey = metaTable.getPrefCloseUIOptKey();
			if (!metaTable.sUIOptKey.toLowerCase()
					.contains(sCloseUIOptKey.toLowerCase())) {
				if(bCheckUIClose)
				{
					throw new RuntimeException("未定义UICLOSE");
				}
			}
		}
		// Editing is ended before the close operation runs.
		if (billForm != null) {
			billForm.endEdit();
		}
		billViewer.runUIOpt(sCloseUIOptKey);
	}
    
    @Override
    public void onClose() throws Throwable {
    	BillFormCache formCache = BillFormCache.getInstance();
		BillMetaLinkedTable metaTable = billViewer.getMetaTable();
        if (billForm != null) {
            // A form going back to the cache is first detached from its listener and reset.
            // Otherwise it is cleared. billForm is set to null either way, so a second onClose
            // leaves the form alone.
            if (metaTable.isCacheUI && formCache.isUseCache()) {
            	billForm.setBillFormListener(null);
            	billForm.reset();
            	formCache.callback(metaTable.Key, billForm);
            } else {
                billForm.clear(false);
            }
            billForm = null;
        }
    }

    @Deprecated
    public BillViewer getController() {
        return billViewer;
    }
    
    @Override
    public BillViewer getBillViewer() {
        return billViewer;
    }
    
	private BillDocument getBillDoc() {
		return (this.billViewer == null) ? null : this.billViewer.getBillDoc();
	}
	
	/**
	 * Null when there is no viewer or no bill document.
	 */
	private BillMetaLinkedTable getMetaTable() {
		return (this.getBillDoc() == null) ? null : this.getBillDoc().getMetaTable();
	}
	
    /**
     * Swaps the bookmarks of two rows in the active grid. Both rows are marked unloaded so the
     * redraw below reloads them from their new bookmarks.
     */
    public void exchangeRow(int srcRow, int descRow) {
        getBillDoc();
        BillFormRow2 srcDf = getRow(mlActiveGrid, srcRow);
        BillFormRow2 descDf = getRow(mlActiveGrid, descRow);
        BKBookmark srcBmk = srcDf.bookmark;
        BKBookmark descBmk = descDf.bookmark;
        srcDf.setDataLoaded(false);
        descDf.setDataLoaded(false);
        
        srcDf.bookmark =descBmk;
        descDf.bookmark =srcBmk;
        // A row that receives a null bookmark has its cells cleared.
        if(srcBmk == null)
        {
        	descDf.setCells(null);
        }
        if(descBmk == null)
        {
        	srcDf.setCells(null);
        }

        // Drop items may depend on row data, so both rows' combos are marked for rebuilding before
        // the redraw.
        this.clearComboDorpItem(mlActiveGrid, srcRow);
        this.clearComboDorpItem(mlActiveGrid, descRow);
        try {
			this.showDtlLineByRow(mlActiveGrid, null, srcRow);
			this.showDtlLineByRow(mlActiveGrid, null, descRow);
		} catch (Throwable e) {
			// Checked exceptions from the redraw are rethrown through BKException.dealEx.
			throw BKException.dealEx(e);
		}
		
    }

    /**
     * Marks every combo and check-list combo cell in the row as uninitialised, so its drop items
     * are rebuilt when next used.
     */
    private void clearComboDorpItem(int gridIndex, int rowIndex) {
    	BillFormTableModel2 model = billForm.getGrid(mlActiveGrid).getModel();
    	int count = model.getColumnCount();
    	for (int columnIndex=0;columnIndex < count;columnIndex++) {
    		BillFormCell2 cell = model.getCell(rowIndex, columnIndex);
    		if (cell != null) {	    		
	    		IUnitType unitType = model.getCellInternalUnitType(rowIndex, columnIndex);
	    		if (unitType != null) {
	    			int unitTypeCode = unitType.getTypeEnumValue();
	    			// 5: combo box, 20: check-list combo box
	    			if (unitTypeCode == 5) {
	    				((IUnitCombobox) unitType).setDropItemsInited(false);
	    			} else if (unitTypeCode == 20) {			    				
	    				((IUnitCheckListComboBox) unitType).setDropItemsInited(false);
	    			}
	    		} 
    		}
    	}
    }
    
	@Override
	public JDialog getDialog() {
		return this._dialog;
	}

	@Override
	public void setDialog(JDialog dailog) {
		this._dialog = dailog;
	}

	@Override
	public IChildForm getParentForm(IBillViewerManager BillViewerManager) {
		BillViewer parentBillViewer = billViewer.getBillParent();
		// Walks up the parent chain and returns the first parent whose inner viewer manager is
		// this same instance, compared by reference.
		while (parentBillViewer != null) {
			if (parentBillViewer.getInnerViewerMgr() == BillViewerManager) {
				return parentBillViewer.getBillUIForm();
			}
			
			parentBillViewer = parentBillViewer.getBillParent();
		}
		
		return null;
	}
	
	/**
	 * 获取当前组件grid上配置的字段标识为BillID的选中的单据ID
	 * @return ArrayList - 返回BillID集合 <Integer>
	 */
	public ArrayList<Integer> getMultiBillIDs() throws Throwable {
		// With no active grid, grid 0 is activated first.
		if (mlActiveGrid < 0) {
			this.activeGrid(0);
		}
		
		BillMetaLinkedTable metaTable = this.getMetaTable();
		int nTableIndex = metaTable.GetTableIndexByGridIndex(mlActiveGrid);
		BillMetaField oBillIDField = metaTable.PropItems.Item(nTableIndex).getBillIDField();
		// Throws if the grid's table has no BillID field, or if the grid has no column for it.
		if(oBillIDField == null){
	    	throw new RuntimeException( "配置["+metaTable.Key+"] 表"+nTableIndex+"中未配置字段类型为BillID的字段。");
	    }
		
		int nBillCol = metaTable.getUIGrid(mlActiveGrid).getColFields().indexOf(oBillIDField);
		
		if (nBillCol < 0) {
    		 throw new RuntimeException("配置["+metaTable.Key+"] 第"+mlActiveGrid+"表格中未添加字段类型为BillID的字段。");
		} 
		
		return this.getMultiBillIDs(nBillCol);
	}
	
	/**
	 * 获取当前组件grid上配置的选中的单据ID
	 * @param nBillCol - BillID字段所在的列 <Integer>
	 * @return ArrayList - 返回BillID集合 <Integer>
	 */
    public ArrayList<Integer> getMultiBillIDs(int nBillCol) throws Throwable {
    	BillMetaLinkedTable metaTable = this.getMetaTable();
    	if (mlActiveGrid < 0) {
			this.activeGrid(0);
		}
    	BillMetaField oFld = metaTable.getDtlFields(mlActiveGrid).Item("Select");
    	int nRows = billForm.getGridRowCount(mlActiveGrid);
    	
    	int nBillID;
    	ArrayList<Integer> aSelectIDs = new ArrayList<Integer>();    	
    	
		BillFormTableModel2 model = billForm.getGrid(mlActiveGrid).getModel();
    	
   	    // Starts at the viewer's first data row, not row 0.
   	    for (int i = this.billViewer.getFirstDataRow(); i < nRows; i++) {
            
   	    	// Only an Integer 1 counts as selected, because equals(1) compares against a boxed
   	    	// Integer.
   	    	if (getCellData(mlActiveGrid, i, oFld).equals(1)) {
   	    		// Shows the row before its BillID column is read.
   	    		showDtlLineByRow(mlActiveGrid, model, i);
   	    		nBillID = VarUtil.toInt(this.getCellDataByCol(mlActiveGrid, i, nBillCol));
	    		// Zero IDs are skipped and duplicates are kept once, in order of first appearance.
	    		if (nBillID != 0 && !aSelectIDs.contains(nBillID)) {
	    			aSelectIDs.add(nBillID);
	    		}
   	    	}
        }

    	return aSelectIDs;
    }
    
	/**
	 * Parameters: [0] field key, [1] drop value string, [2] optional separator. Rebuilds the combo
	 * items of the whole column and marks the field's drop items as dynamic.
	 */
	public void setColumnDropItems(Object[] colSetDropItemsPara) throws Throwable {
		String sFldKey = VarUtil.toString(colSetDropItemsPara[0]);
		String sDropValue = VarUtil.toString(colSetDropItemsPara[1]);
		ArrayList<String> asCaption = new ArrayList<String>();
		ArrayList<String> avValue = new ArrayList<String>();
		String sSeparator = "";
		if (colSetDropItemsPara.length > 2) {
			sSeparator = VarUtil.toString(colSetDropItemsPara[2]);
		}
		BillMetaLinkedTable metaTable = this.getBillViewer().getMetaTable();

		BillMetaField fld = metaTable.MetaFields.ItemNotNull(sFldKey);
		EBillFieldType fldType = fld.FieldType;

		int lCount = BillFormHelp.splitDropValue(metaTable.Key, sDropValue,
				asCaption, avValue, fldType, sSeparator);

		if (fld != null) {
			int col = fld.GridIndex;
			int lCol = pGetGridCol(fld);
			fld.IsDymamicDropItem = true;

			BillForm billForm = this.getBillForm();
			billForm.clearColumnCmb(col, lCol);
			Object oValue;
			for (int i = 0; i < lCount; i++) {
				// Non-varchar values go through an int conversion before being stored as strings.
				if (fldType == EBillFieldType.ebftVarchar) {
					oValue = avValue.get(i);
				} else {
					oValue = VarUtil.toInt(avValue.get(i));
				}
				billForm.appendColumnCmbItem(col, lCol, asCaption.get(i),
						oValue.toString(), this.getExpEvaluate());
			}
			billForm.setColumnCmbInited(col, lCol, true);
		}
	}
	
	/**
	 * Same as setDropItems.
	 */
	public void SetDropItems(Object[] setDropItemsPara) throws Throwable { 
		setDropItems(setDropItemsPara);
		return;
	}

	/**
	 * Parameter layout: [0] field key, [1] drop value string, [2] retain flag (always read, so the
	 * array needs at least three items), [3] optional has-default flag, [4] optional preferred
	 * value, [5] optional separator. Head fields rebuild the head combo, while grid fields rebuild
	 * only the current row's combo.
	 */
	public void setDropItems(Object[] setDropItemsPara) throws Throwable { 
		String sFldKey = VarUtil.toString(setDropItemsPara[0]);
		String sDropValue = VarUtil.toString(setDropItemsPara[1]);
		boolean bRetainDropItems = VarUtil.toBoolean(setDropItemsPara[2]);
		boolean bHasDftValue = false;
		if (setDropItemsPara.length >= 4) {
			bHasDftValue = VarUtil.toBoolean(setDropItemsPara[3]);
		}
		boolean bHasBeforeDropItemChangeByDropValue = false;
		Object vBeforeDropItemChangeByDropValue = null;
		if (setDropItemsPara.length >= 5) {
			bHasBeforeDropItemChangeByDropValue = true;
			vBeforeDropItemChangeByDropValue = setDropItemsPara[4];
		}
		String sSeparator = "";
		if (setDropItemsPara.length >= 6) {
			sSeparator = VarUtil.toString(setDropItemsPara[5]);
		}
		ArrayList<String> asCaption = new ArrayList<String>();
		ArrayList<String> avValue = new ArrayList<String>();
		BillMetaLinkedTable metaTable = this.getBillViewer().getMetaTable();
		BillMetaField metaFld = metaTable.MetaFields.ItemNotNull(sFldKey);
		// Read before the items are cleared, so the old value can be put back if it is still among
		// the new items.
		Object vOldValue = getValue(metaFld);
		boolean bNeedSetValue = false;
		EBillFieldType eDropFieldType = metaFld.FieldType;
		int lCount = BillFormHelp.splitDropValue(metaTable.Key, sDropValue,asCaption, avValue, eDropFieldType, sSeparator);
		boolean bDropItemFound = false;
		Object vBeforeDropItemChangeByDropValue2;
		if (metaFld.getUILocation() == EBillFieldLocation.ebflHead) {
			this.getBillForm().clearCmb(sFldKey);
			for (int i = 0; i < lCount; i++) {
				vBeforeDropItemChangeByDropValue2 = (eDropFieldType == EBillFieldType.ebftVarchar) ? avValue.get(i) : VarUtil.toInt(avValue.get(i));
				getBillForm().appendCmbItem(sFldKey, vBeforeDropItemChangeByDropValue2.toString(),
						asCaption.get(i), false);
				if (bHasBeforeDropItemChangeByDropValue
						&& VarUtil.isEquals(vBeforeDropItemChangeByDropValue2, vBeforeDropItemChangeByDropValue)) {
					bDropItemFound = true;
				}
				if (VarUtil.isEquals(vBeforeDropItemChangeByDropValue2, vOldValue)) {
					bNeedSetValue = true;
				}
			}
			this.billForm.setCmbInited(sFldKey, true);
		} else {
			int lGrid = metaFld.GridIndex;
			int lRow = this.getCurrentRow(lGrid);
			int lCol = pGetGridCol(metaFld);
			metaFld.IsDymamicDropItem = true;
			BillForm billForm = this.getBillForm();
			billForm.clearCmb(lGrid, lRow, lCol);
			for (int i = 0; i < lCount; i++) {
				vBeforeDropItemChangeByDropValue2 = (eDropFieldType == EBillFieldType.ebftVarchar) ? avValue.get(i) : VarUtil.toInt(avValue.get(i));
				this.getBillForm().appendCmbItem(lGrid, lRow, lCol, asCaption.get(i),
						vBeforeDropItemChangeByDropValue2.toString(),
						this.getExpEvaluate(), true);
				if (bHasBeforeDropItemChangeByDropValue
						&& VarUtil.isEquals(vBeforeDropItemChangeByDropValue2, vBeforeDropItemChangeByDropValue)) {
					bDropItemFound = true;
				}
				if (VarUtil.isEquals(vBeforeDropItemChangeByDropValue2, vOldValue)) {
					bNeedSetValue = true;
				}
			}
			billForm.setCmbInited(lGrid, lRow, lCol, true, true);
		}
		// When no preferred value was passed or it is not among the items, the first item's raw
		// value string is used. With no items and no preferred value it stays null.
		if (!bDropItemFound && avValue.size() > 0) {
			vBeforeDropItemChangeByDropValue = avValue.get(0);
		}

		// Without a default, the old value is kept only if it is still a valid item, otherwise the
		// field is blanked. With a default, the preferred or fallback value is written.
		if (!bHasDftValue) {
            if (bNeedSetValue) {
                SetAdvancedUIValue(metaFld.Key, vOldValue);
                // DB location 0: main table
                if (metaFld.getDBLocation() == 0
                		|| metaFld.GridIndex == -1) {
                	// Expanded fields are not written straight into the head value map.
                	if (!metaFld.Expand) {
                		BillDocument billDoc = getBillDoc();
        				billDoc.getHeadValue().put(metaFld.Key,vOldValue);
                	} 
                }
            } else {
            	SetAdvancedUIValue(metaFld.Key, "");
            }
        } else {
            setValue(metaFld, false,false,false, vBeforeDropItemChangeByDropValue);
        }
        
        // The drop string is stored with ";" as the separator, so a custom separator such as "|"
        // is replaced by ";" before saving.
        if (bRetainDropItems) {
        	if (sSeparator.length() > 0 && sDropValue.length() > 0) {
	    		sDropValue = StringUtil.replaceAll(sDropValue, sSeparator, ";"); 
	    	}
    		
            pSetFldDropValue(sFldKey, sDropValue);
        }
    }
}
