package com.vellelia.myerp.billui;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EConditionOperator;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.JComponent;

public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {
	
	private int mlActiveGrid = 0;
	public String Caption = null;
	public String sMetaTableCaption = null;

    /**
     * Row kinds are tested in this order: a grid whose fix rows carry bookmarks maps row N to
     * matrix row N-1. Otherwise a fix row, then a subtotal row. Every other row, including a null
     * bookmark, gets the grid's meta data row.
     */
    public BillMetaUIGridRow getMetaRow(int gridIndex, int rowIndex) throws Throwable {
        BKBookmark bkmk = getRowBookMark(gridIndex, rowIndex);

        BillMetaUIGrid grid = billViewer.getMetaTable().getUIGrid(gridIndex);
        if (bkmk != null && grid.isFixRowHasBookmark()) {
            int rowIndexMatrix = rowIndex - 1;
            return billViewer.getMatrix(gridIndex).getRow(rowIndexMatrix).getMetaRow();
        } else if (bkmk != null && bkmk.isFixRow()) {
            if (rowIndex < grid.rows.preFixRowCount()) {
                return grid.rows.getFixRowByRow(rowIndex);
            } else {
                // Trailing fix rows are passed as a negative offset from the grid end, e.g. row 9
                // of a 10-row grid gives -1.
                return grid.rows.getFixRowByRow(rowIndex - getGridRows(gridIndex));
            }
        } else if (bkmk != null && bkmk.isSubTotal()) {
            return billViewer.GetSubTotalRow(gridIndex, bkmk);
        }
        return billViewer.getMetaTable().getUIGrid(gridIndex).getMetaDataRow();
    }

	protected BillViewer billViewer;
	protected BillForm billForm;
	
	public int pGetGridCol( BillMetaField metaFld ){
		int lGrid = metaFld.GridIndex;		
		return pGetGridCol( metaFld , lGrid );
	}

    public int getGridColumnIndexByField(int gridIndex, BillMetaField metaFld) {

        return pGetGridCol(metaFld, gridIndex);
    }

    public int getGridColumnIndexByFieldKey(int gridIndex, String key) {
        BillMetaField metaField = billViewer.getMetaTable().MetaFields.Item(key);

        if (metaField != null) {
            return getGridColumnIndexByField(gridIndex, metaField);
        }
        // An unknown field key gives -1.
        return -1;

    }
	
	/**
	 * Columns are resolved by key, then by the other-columns key, then by meta layout position. -1
	 * means not found, and a negative grid gives -1.
	 */
	public int pGetGridCol( BillMetaField metaFld, int lGrid ){
		if( lGrid < 0 ){
			return -1;
		}
		int lCol=-1;
		lCol= billForm.getColumnIndexByKey(lGrid,metaFld.Key);

		if(lCol < 0){
			lCol= billForm.getOtherColumnIndexByKey(lGrid,metaFld.Key);

		}
		if( lCol == -1 ){
			lCol = pGetMetaGridCol( metaFld, lGrid );
		}
		return lCol;
	}
	
	/**
	 * The column comes from the part of the grid the field lives in. Other locations leave -1 when
	 * assertions are disabled.
	 */
	public int pGetMetaGridCol( BillMetaField metaFld, int lGrid ){
		if( lGrid < 0 ){
			return -1;
		}
		EBillFieldLocation location = metaFld.getUILocation();
		BillMetaLinkedTable oMetaTable = getMetaTable();
		BillMetaUIGrid grid = oMetaTable.getUIGrid(lGrid);
		int lCol=-1;
		if( location == EBillFieldLocation.ebflUIDataRow ){
			lCol= grid.rows.getMetaDataRow().indexOfField(metaFld);
		}else if( location == EBillFieldLocation.ebflUIFixRow ){
			lCol= grid.getFixCellPos( metaFld );
		}else if( location == EBillFieldLocation.ebflUIGroupRow ){
			lCol= grid.getGroupFixCellPos( metaFld );
		}
		else{
			assert(false);
		}
		return lCol;
	}

	public int getGridIndex( BillMetaField metaFld ){
        DebugUtil.asert(metaFld == null);
		// A negative GridIndex falls back to the active grid.
		return metaFld.GridIndex >= 0 ? metaFld.GridIndex : mlActiveGrid;
	}
	
	public int getRowIndex( BillMetaField metaFld ){
		int gridIndex = metaFld.GridIndex;
		if( gridIndex < 0 ){
			return -1;
		}
		if( metaFld.getUILocation() == EBillFieldLocation.ebflUIDataRow ){
			return getCurrentRow( gridIndex );
		} else {
            BillMetaUIGrid grid = billViewer.getMetaTable().getUIGrid( metaFld.GridIndex );
            // In a grid whose fix rows carry bookmarks, fix fields follow the current row like
            // data fields.
            if( grid.isFixRowHasBookmark() ){
            	return getCurrentRow(gridIndex);
            }
            int row = grid.getFixCellRow( metaFld );
            // A negative fix cell row counts from the grid end, e.g. -1 with 12 grid rows gives
            // row 11.
            row = row < 0 ? billForm.getGridRowCount(gridIndex) + row : row;
            return row;
		}
	}

	private int pGetGridFixRowNo( BillMetaField metaFld ){
		int nGrid = metaFld.GridIndex;
		if( nGrid < 0 ){
			return -1;
		}
		EBillFieldLocation location = metaFld.getUILocation();
		
		BillMetaLinkedTable oMetaTable = getMetaTable();
		int nRow = -1;
		
		if( location == EBillFieldLocation.ebflUIFixRow ){
			
			nRow = oMetaTable.getUIGrid( nGrid ).getFixCellRow( metaFld );			
		}
		else if( location == EBillFieldLocation.ebflUIGroupRow ){
			
		}
		else{
			assert( false );
		}
		return nRow;
	}
	
	//取表头多选字典字段当前值对应的左右值
	public Vector<Integer[]> getMultDicLeftValue(String sFldKey)
	{
		BillMetaField metaFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(sFldKey );
		assert( metaFld.getUILocation() == EBillFieldLocation.ebflHead );
		assert( metaFld.FieldType == EBillFieldType.ebftMultiItemID );
		
		IUnitDict unitDict = (IUnitDict)billForm.getHeadCtrl(sFldKey).getType();
		String itemKey = unitDict.getItemKey(); 
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance( App.getEnv(billViewer), itemKey );
		Object value = null;
		try{
			value = getValue(metaFld);
		}catch(Throwable e){}
		return dic.getLeftRightValue( unitDict.isSingleSelection() , value );
	}
	
	protected Object mvCurValue;
	private Object mvOldValue;
	
	@Override
	public String getCaption() {
		return Caption;
	}

	public void setCaption(String caption) {
		Caption = caption;
	}
	
	public String getMetaTableCaption()
	{
		return sMetaTableCaption;
	}

	@Override
	public JComponent getPanel() {
		return null;
	}
	
	protected int activeGrid(){
		return mlActiveGrid;
	}
	
	protected void activeGrid( int nGrid ){
		mlActiveGrid = nGrid;
	}
	
	public int getCurrentRow( int gridIndex ){
		if( gridIndex < 0 ){
			// A negative grid index means the active grid.
			gridIndex = mlActiveGrid;
		}
		return getActiveRow(gridIndex);
	}

	public int getActiveRows(){		
		return getGridRows( mlActiveGrid ); 
	}
	
	public int getGridRows( int nGrid ){
		return billForm.getGrid(nGrid).getModel().getRowCount();
	}
	
	public void setCurrentRow( int gridIndex, int rowIndex ){
		setActiveGridRow( gridIndex, rowIndex );
	}
	
	public void setFocusRow( int gridIndex, int rowIndex ){
		// A negative grid keeps the current active grid and moves only its row.
		if( gridIndex >= 0 ){
			//如果指定了网格，设置活动网格
			activeGrid( gridIndex );
		}
		pSetActiveRow( rowIndex );
		if( mlActiveGrid >= 0 ){
			billForm.setFocusRow( mlActiveGrid, getActiveRow(mlActiveGrid) );
		}
	}

	public BKBookmark getRowBookMark( int lGrid, int lRow ){
		if( lRow < 0 ){
			return null;
		}
		BillFormGrid2 grid = billForm.getGrid(lGrid);
		if( lRow >= grid.getModel().getRowCount() ){
			// Rows past the end clamp to the last row. Unlike getRow, an empty grid is not checked
			// again here.
			lRow = grid.getModel().getRowCount() -1;
		}
		return grid.getModel().getRowByIndex(lRow).bookmark;
	}


	public BillFormRow2 getRow( int gridIndex, int rowIndex ){
		if( rowIndex < 0 ){
			return null;
		}

		BillFormTableModel2 model = billForm.getGrid(gridIndex).getModel();

		if( rowIndex >= model.getRowCount() ){
			rowIndex = model.getRowCount() -1;
		}
		// An empty grid clamps the row to -1, so this second check returns null instead of
		// indexing.
		if( rowIndex < 0 ){
			return null;
		}
		return model.getRowByIndex(rowIndex);
	}
	
	public void setRowBookMark( int lGrid, int lRow, BKBookmark bookMark ){
		BillFormGrid2 grid = billForm.getGrid(lGrid);
		// No clamping here: the row index must already be within the model.
		grid.getModel().getRowByIndex(lRow).bookmark = bookMark;
	}

	/**
	 * -999999999 marks "no value seen". If no cell beats it the result falls to 0 before the
	 * document maximum is compared. Cells 3 and 7 with a document maximum of 5 give 7. No cells
	 * and a null document maximum give 0.
	 */
	public Object getMaxValue( String sFldKey ) throws Throwable {
		int invalidMaxValue=-999999999;
		Object MaxValue = invalidMaxValue;
		int lOldActiveGrid = 0;
		
		// A negative active grid is reset to 0 first, so the grid restored afterwards is never
		// negative.
		if( mlActiveGrid < 0 ){
			activeGrid( 0 );
		}
		lOldActiveGrid = mlActiveGrid;
		
		Object vRet = null;
		Object value;
		
		BillMetaField oFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(sFldKey );
		// Only data row fields switch the active grid; the scan reads the active grid, which is
		// put back before the document maximum is read.
		if( oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow ){
			activeGrid( oFld.GridIndex );
		}
		
		int nFirstRow = billViewer.getFirstDataRow();
		int lRow;
		for( lRow = nFirstRow; lRow <= billViewer.getLastDataRow(); lRow++ ){
			value = getCellData(mlActiveGrid, lRow , oFld );
			if( value != null && CommonUtils.compare(value, MaxValue) > 0 ){
				MaxValue = value ;
			}
		}
		if( CommonUtils.compare(MaxValue, invalidMaxValue)==0 ){
			MaxValue = 0;
		}
		activeGrid( lOldActiveGrid );
	
		vRet = billViewer.getBillDoc().getMaxValue(sFldKey);
		
		if( vRet != null && CommonUtils.compare(vRet, MaxValue) > 0 ){
			MaxValue = vRet ;
		}
		if( CommonUtils.compare(MaxValue, invalidMaxValue)==0 ){
			MaxValue = 0;
		}
		return MaxValue;
	}

	/*
	 *无条件参数返回全部否则返回值
	 */
	public String paraValue(String sParaName,Integer lIndex) throws Throwable{
		String sCaption = "全部";
		BillMetaLinkedTable oConTable = null;
		BillMetaField oCondFld = null, oFld;
		IDictionary oDic = null;
		
		if(billViewer.getBillDoc().paraDictionary == null){
			return "全部";
		}
		
		if(lIndex == null){
			lIndex = -1;
		}
		
		if( billViewer.getBillDoc().paraDictionary.exists(sParaName)){
			sCaption = billViewer.getBillDoc().paraDictionary.get(sParaName);
			
			if (sCaption.length() == 0){
				return "全部";
			}
			
			String[] aValues = sCaption.split(",");
			// Index 0 or 1 returns that raw comma-separated part unformatted, e.g. the lower or
			// upper bound of a range.
			if (lIndex >= 0 && lIndex < 2){
				sCaption = aValues[lIndex];
				
				return sCaption;
			}
			oFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(sParaName);
			
			//存在Cond_表时，条件字段取自该表
			if(BillUIHelp.getBillMetaData().MetaTables.exists("Cond_"+billViewer.getBillDoc().getMetaTable().Key)){
				oConTable = BillUIHelp.getBillMetaData().MetaTables.Item("Cond_"+billViewer.getBillDoc().getMetaTable().Key).getLinkedTable();
				if(oConTable.MetaFields.exists(sParaName+"@One")){
					oCondFld = oConTable.MetaFields.Item(sParaName+"@One");
				}
			}else{
				oConTable = billViewer.getBillDoc().getMetaTable();
				
				if(oConTable.MetaFields.exists(sParaName)){
					oCondFld = oConTable.MetaFields.Item(sParaName);
				}
			}
			if(oCondFld != null){
				if(oCondFld.FieldType == EBillFieldType.ebftItemID || oCondFld.FieldType == EBillFieldType.ebftMultiItemID || oCondFld.FieldType == EBillFieldType.ebftDynamicItemID){
					
					oDic = billViewer.getDictionary(oCondFld);
					String sItemPropKey = oCondFld.getItemPropKey();
					
					//值为-1或0时视为全部
					if(sCaption.equals("-1") || sCaption.equals("0")){
						sCaption = "全部";
						return sCaption;
					}
					else{
						// Semicolons count as separators like commas.
						String sTempValue = StringUtil.replaceAll(sCaption, ";", ",");
						String[] asID = sTempValue.split(",");
						if(asID.length != 1 && !StringUtil.isNumeric(sCaption)){//多值
							if(oCondFld.FieldType == EBillFieldType.ebftMultiItemID){
								String sNames = "";
								int i;
								String sTemp;
								if(sCaption.equals("-1") || sCaption.equals("0")){
									sCaption = "全部";
									return sCaption;
								}
								for(i=0; i<asID.length; i++)
								{
									if(!StringUtil.isNumeric(asID[i])){
										continue;
									}
	
									sTemp = oDic.getFieldValue(Integer.parseInt(asID[i]), sItemPropKey).toString();
	
									if(oDic.getNodeType(Integer.parseInt(asID[i])) == Dictionary.BRANCH_WITH_CHILD){
										sNames = sNames+sTemp+"-"+sTemp+"等";
									}else{
										sNames = sNames+sTemp+"等";
									}
									// Only the first numeric ID is named, and "等" marks that more
									// were chosen. A branch with children shows as "name-name等".
									break;// 只显示第一个有效值
								}
								if(sNames.length() > 0){
									sCaption = sNames;
								}
							}
						}else{//单值
							sCaption = VarUtil.toString(oDic.getFieldValue(Integer.parseInt(sCaption),sItemPropKey));
						}
					}
				}else if (oFld.FieldType == EBillFieldType.ebftStatus)
				{
					// The status caption is looked up by the first value through the bill field,
					// not the condition field.
					sCaption = ((BillMetaStatus)oFld.getParentMetaData().getStatusCollection().Item( aValues[0] )).Caption ;
				}else if(oCondFld.CondDefaultSign == EConditionOperator.ecoLike && aValues.length == 1){
					sCaption = aValues[0].replaceAll("%", "");
				}else if(oCondFld.CondDefaultSign == EConditionOperator.ecoEqual || aValues.length == 1){
					sCaption = aValues[0];
				}else if(aValues.length == 2){
					// Two values with no equal or like operator become a range caption.
					sCaption = "从 "+ aValues[0] +" 到 "+ aValues[1];
				}
				
			}
		}
		return sCaption;	
	}
	
	private boolean pRowDBLClick( int nGrid, int nRow ) throws Throwable{
		BillMetaUIGrid oUIGrid = billViewer.getBillDoc().getMetaTable().MetaGrids.Item( nGrid );
		
		if( oUIGrid.EventDBlClick == null || oUIGrid.EventDBlClick.length() == 0 ){
			// False tells the caller no double-click formula is configured.
			return false;
		}
		//先定位活动网格与行号，再执行公式
		billViewer.setActiveGrid(nGrid);
		billViewer.setActiveRow(nRow);
		billViewer.getUIExp().evaluate( oUIGrid.EventDBlClick, "oUIGrid.EventDBlClick 公式" );
		
		return true;		
	}
	
	private void pCellDblClickShowBill( int nCol ) throws Throwable{
		BillMetaField oFld = pGetGridField( nCol );
		BKBookmark rowBkmk = getRowBookMark(mlActiveGrid, getActiveRow());
		// No bookmark means no active row, so nothing is opened.
		if( rowBkmk == null ){
			return ;
		}
		BillMetaLinkedTable oTable = billViewer.getBillDoc().getMetaTable();
		if(oTable.TableType == EBillTableType.ebttDetail){
			return ;//明细表不响应双击
		}
		
		BillUIAscend.gridDoubleClick( this, billViewer, oFld );
	}
	
	
	public Object getCellDataByCol( int lGrid, int lRow, int lCol ) { 
		// A negative grid becomes grid 0 here, whereas getCurrentRow falls back to the active
		// grid.
		if( lGrid < 0 ){
			lGrid = 0;
		}
		return billForm.getCellValue( lGrid, lRow, lCol );
	}
	
	/**
	 * 设置单元格的值。
	 * @param lGrid 网格
	 * @param lRow 行号
	 * @param lCOl 列号
	 * @param RHS 设置值
	 */
	protected void setCellDataByCol( int lGrid, int lRow, int lCOl, Object RHS ) throws Throwable{
		billForm.setCellValue( lGrid, lRow, lCOl, RHS );
	}	
	/**
	 * 获取能定位到单张单据的用于取单据数据的单据对象，按BillID过滤。
	 * @return 单据对象，无法定位时返回null
	 */
	public BillDocument getSingleBill() throws Throwable{
    	int lBillID;
        BKRowSet rst = billViewer.getBillDoc().getRst(2);

        // 结果集2为空时取结果集1
        rst = rst==null ? billViewer.getBillDoc().getRst(1) :rst;
		if (rst.bkSize() == 0 || getActiveRow()<0 ){
			return null;
		}

        String sBillIDKey = BillUIHelp.getBillIDFldKey(billViewer.getBillDoc().getMetaTable(), mlActiveGrid);
        if (StringUtil.isBlankOrNull(sBillIDKey)) {
            throw new BKError(12345, "", App.t(getMetaKey(), "字段BillID不存在，请检查配置")
                    + ":" + billViewer.getBillDoc().getMetaTable().Key);
        }

        // A BillID of 0 or less, or active row 0, sets ResultCode to -1 and returns null.
        lBillID = Integer.parseInt(getValue(sBillIDKey).toString());
        if(lBillID<=0){
			billViewer.getBillDoc().ResultCode=-1;
			return null;
        }
        if (getActiveRow() == 0){
				billViewer.getBillDoc().ResultCode=-1;
			return null;
        }
        //查询明细中的单据类型

        int lTableID = 0;
        BillDocument oBillDoc;
        // Non-view tables take the real bill table from the bill type field in the active grid's
        // details. Table ID 0 is used when no such field exists. View tables reuse their own meta
        // table.
        if(billViewer.getBillDoc().getMetaTable().TableType != EBillTableType.ebttView){
            for (BillMetaField oFld: billViewer.getBillDoc().getMetaTable().
                    getDtlFields(mlActiveGrid).values()) {
                if (oFld.FieldType == EBillFieldType.ebftBillType) {
                    lTableID = (Integer)getValue(oFld.Key);
                    break;
                }
            }
            BillMetaLinkedTable metaTable = BillUIHelp.getBillMetaData().MetaTables.getMetaTableByID(lTableID).getLinkedTable();
            oBillDoc = new BillDocument(App.getEnv(billViewer),metaTable);
        } else {
            oBillDoc = new BillDocument(App.getEnv(billViewer),billViewer.getBillDoc().getMetaTable().getMetaTable());
        }

        // The filter is applied to table 0 only.
        oBillDoc.setTableFilter(0,"BillID="+lBillID);
		return oBillDoc;
	}
	
	public Object getCurValue(){
		return mvCurValue;	
	}
	
	public Object getOldValue(){
		return mvOldValue;
	}

    public Integer getSelectedDtl(ArrayList<BKBookmark> aDtlBkmk, int lGrid,
            String sFormula, boolean bSelectAll, ArrayList<Integer> aSelRow, int lTableIndex) throws Throwable {

        // A negative grid becomes grid 0. A grid index at or beyond the grid count returns null.
        if( lGrid < 0 ){
            lGrid = 0;
        }
        ArrayList<Integer> vGridIndex = new ArrayList<Integer>();
        // Any table index other than -1 selects every grid of that detail table instead of lGrid.
        if (lTableIndex != -1) {//依据明细表索引查找网格索引数组
        	billViewer.getBillDoc().getMetaTable().GetGridIndexArrayByTableIndex(lTableIndex,vGridIndex);
        } else {
            if(lGrid==-1){
                for (int i=0;i<billViewer.getBillDoc().getMetaTable().GetGridCount();i++) {
                    vGridIndex.add(i);
                }
            } else {

                if (lGrid >= billViewer.getBillDoc().getMetaTable().GetGridCount()) {
                    return null;
                } else {
                    vGridIndex.add(lGrid);
                }
            }
        }
        return pGetSelectedDtl(aDtlBkmk, vGridIndex, sFormula, bSelectAll,aSelRow);
    }
}
