package com.vellelia.myerp.billui;
import com.vellelia.myerp.Favorite.FavoriteSizeTool;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSubtotal;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridExpandRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridFixRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridRows;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.mod.ModCommon;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.om.BillOmLib.CSubTotals;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

public class BillUIForm implements IChildForm,IBillFormChevronCallback,IYIGOContainer {

	
	protected BillViewer billViewer;//关联的BillViewer
	
	protected BillForm  billForm;

	/**
	 * Skips a blank color. Otherwise the color must be three comma-separated hex parts, each
	 * 0–255: "FF,80,0" gives Color(255,128,0). Fewer parts, or a part above FF, throws.
	 */
	private void pSetRowForeColor(int nGrid, int nRow, String sColor) throws Throwable {
		if (StringUtil.isBlankOrNull(sColor)) {
			return;
		}
		//添加公式支持
		if(BillNormal.IsFormula(sColor)==true)
			sColor=this.billViewer.getUIExp().evaluateString(sColor.toString().substring(1));
		 BillFormGrid2 grid = this.getBillForm().getGrid(nGrid);
		 // Only a formula can reach here as empty, because blank input already returned. An empty
		 // result clears the row's fore color.
		 if (sColor.isEmpty() == false) {
			 String[] value = StringUtil.split(sColor, ",");
			 Color clr = new Color(new BigInteger(value[0], 16).intValue(), 
					 new BigInteger(value[1], 16).intValue(), 
					 new BigInteger(value[2], 16).intValue());
			 grid.setRowForeColor(nRow, clr);
		 } else {
			 grid.setRowForeColor(nRow, null);
		 }
	}
	
	/**
	 * 设置行高度
	 * */
	private void pSetRowHeight(int nGrid, int nRow, BillMetaUIGridRow dataRow) throws Throwable {
		int rowHeight = this.billViewer.getUIExp().getInt(dataRow, EControlProperty.epRowHeight, dataRow.RowHeight);
		this.pSetRowHeight(nGrid, nRow, rowHeight);
	}
	/**
	 * 设置行高度
	 * */
	private void pSetRowHeight(int nGrid, int nRow, int lRowHeight) throws Throwable {
		// -1 means "no height configured", so the grid keeps its current row height.
		if(lRowHeight==-1){
			return;
		}
		BillFormGrid2 grid = getBillForm().getGrid(nGrid);
		grid.setRowHeight(nRow, lRowHeight);
	}
	/**
	 * 获得关联键
	 * */
	@SuppressWarnings("unused")
	@Deprecated
	private String pGetLinkFldKeys(int nGrid) {
		BillMetaUIGrid oUIGrid = this.getMetaTable().getUIGrid(nGrid);
		String sFldKey = "";
		if (oUIGrid.getExpandTarFlds() != null) {
			sFldKey = oUIGrid.getExpandTarFldKeys(); //目标键
		}
		if (oUIGrid.getExpandSrcFlds() != null) {
			for (int i = 0; i < oUIGrid.getExpandSrcFlds().size(); i++) {
				BillMetaField oFld = (BillMetaField) oUIGrid.getExpandSrcFlds().get(i); //源键
				sFldKey = sFldKey + ";" + oFld.getLinkDataFldKey();
			}
			BillMetaUIGridExpandRow oExpandRow = oUIGrid.getExpandRow(); //动态扩展行
			if (oExpandRow != null && !StringUtil.isBlankOrNull(oExpandRow.ExpandFldKey)) {
				BillMetaField oFld = this.getMetaTable().MetaFields.Item(oExpandRow.ExpandFldKey);
				if (StringUtil.isBlankOrNull(sFldKey)) {
					sFldKey = oFld.getLinkDataFldKey();
				} else {
					sFldKey = sFldKey + ";" + oFld.getLinkDataFldKey();
				}
			}
		}
		return sFldKey;
	}

	/**
	 * 在■■■■明细行增加一行，更新信息
	 * @param itemValue 物料值 ID
	 * @param oItemFld 物料字段
	 * @throws Throwable 
	 */
	private void pShowDtlItemFields(int idxGrid,int lRow, Object itemValue, BillMetaField oItemFld) throws Throwable {
		if (oItemFld.getItemPropFlds() == null){
			return;
		}
		if (oItemFld.getItemPropFlds().Count() == 0){
			return;
		}
		//■■■■▼■■■■物料属性字段值
		pResetItemCells(idxGrid, lRow, oItemFld, VarUtil.toInt(itemValue), false);
		
		for (BillMetaField oFld : oItemFld.getItemPropFlds().values()) {
			if(oFld.FieldType == EBillFieldType.ebftMtlExProp) {
				if(oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
					//TODO: 物料扩展属性
				}
				continue;
			}
			//■■■■▼■■■■物料属性字段值
			Object v = this.getBillDoc().GetFieldValueByObject(oFld);
			this.setValue(oFld.Key, false, false, true, v);
		}
	}
	
	/**
	 * 重置■■■■下拉列表
	 * @throws Throwable 
	 */
	private void pResetItemCells(int idxGrid,int lRow,BillMetaField oFld,int ID,boolean bSetDocValue) throws Throwable {
		IDictionary oDic = this.billViewer.getDictionary(oFld);
		
		// 物料是否存在
		boolean b = oDic.existsItem(ID);
		boolean bClear = !b;
		// 若物料不存在，则仅仅将字段清空而已
		
		for (BillMetaField oSubFld  : oFld.getItemPropFlds().values() ) {
			if (oSubFld.getUILocation() !=  EBillFieldLocation.ebflUIDataRow)
				continue;
			
			//物料扩展属性显示
			if(oSubFld.FieldType  == EBillFieldType.ebftMtlExProp){
				this.setCellData(idxGrid,lRow,oFld,"");	//物料的显示值需要清空
				for (BillMetaField  oExpFld  : oSubFld.getMtlExSubPropFlds().values()) {
					if (bSetDocValue){
						this.setValue(oExpFld.Key,false,false,true,oExpFld.DefaultValue);
					}else{
						this.setCellData(idxGrid,lRow,oFld,oExpFld.DefaultValue);
					}
				}
				
			} else {
				int lCol = this.pGetGridCol(oSubFld);
				BillMetaUIGridCell oGridCell = (BillMetaUIGridCell) oSubFld.ControlObj;
				// Combo lists are always cleared, but refilled only for an existing item.
				if (oGridCell.CellType == EGridColType.eGCT_COMBOLIST) {
					this.billForm.clearCmb(idxGrid,lRow, lCol);
				
					if (!bClear) {
						Object o = oDic.getCtlValue(ID, oSubFld.getItemPropKey());
						// Expected shape: [0] an Integer[] of IDs and [1] names in the same order.
						// Any other return leaves the list empty, but the default below is still
						// written.
						if (o instanceof Object[]) {
							final Object[] vRet = (Object[])o;
							
							final Integer[] vRetID       = (Integer[])vRet[0];
							final Object[]     vRetName = (Object[])vRet[1];
							
							if (vRetID != null  && vRetName != null) {
								for (int i = 0; i < vRetID.length; i++) {
									this.billForm.appendCmbItem(idxGrid,lRow, lCol, (String)vRetName[i], vRetID[i].toString(),this.getExpEvaluate(),false);
								}
							}
						}
						String sDefalutValue = "2";
						if (bSetDocValue){
							this.setValue(oSubFld.Key, false, false, true, sDefalutValue);
						}else{
							this.setCellData(idxGrid,lRow, oSubFld, sDefalutValue);
						}
					}
				}
			}
		}
	}
	/**
	 * 显示■■■■行
	 * @param rowIndex 行号
	 */
	@SuppressWarnings("deprecation")
	private void pShowFixRow(int gridIndex, int rowIndex) throws Throwable {
		BillMetaUIGrid grid = this.getMetaTable().MetaGrids.Item(gridIndex);
		if (grid.Height == 0){
			return;
		}
		
		int lOldRow = this.getActiveRow();
		
		BillMetaUIGridFixRow oFixRow = this.pGetFixRow(gridIndex, rowIndex); 
		if (oFixRow != null) {
			// One more fixed row than the locked rows, e.g. LockRowCount 2 gives 3. Row 0 is then
			// hidden.
			int lockRowCount=grid.LockRowCount+1;
			
			this.billForm.setGridFixedRowCount(gridIndex, lockRowCount);
			
			this.billForm.setRowVisible(gridIndex, 0, false,false);
			
			if (oFixRow.isRowHide()){
				//设置行隐藏
				this.billForm.setRowVisible(gridIndex, rowIndex, false,false);
			} else {
				pShowFixCell(grid, oFixRow, oFixRow.getColFields(), gridIndex, rowIndex, false);

				this.pSetRowBackColor(gridIndex, rowIndex, oFixRow.BackColor);

				this.pSetRowForeColor(gridIndex, rowIndex, oFixRow.ForeColor);
				// A saved favorite height above 0 wins. Otherwise the metadata or expression
				// height is used, where -1 keeps the current height.
				int lRowHight = FavoriteSizeTool.INSTANCE.getFavoriteRowSize(App.getEnv(this.billViewer),
						this.getMetaTable().Key, gridIndex, rowIndex);
				if (lRowHight > 0) {
					this.pSetRowHeight(gridIndex, rowIndex, lRowHight);
				} else {
					this.pSetRowHeight(gridIndex, rowIndex, oFixRow);
				}
				// Visibility is applied after cells, colors and height. Row type 1 marks the row
				// as fixed.
				this.billForm.setRowVisible(gridIndex, rowIndex,
						this.billViewer.getUIExp().evaluateBoolean(oFixRow.getVisibleWhen(), "计算固定行的是否可见"),false);
				this.billForm.setRowType(gridIndex,rowIndex,1);
			}
		}
		this.pSetActiveRow(lOldRow);
	}

	/**
	 * 显示小计行
	 */
	private void pShowSubtotalLine(Integer gridIndex, Integer rowIndex, BKBookmark lBkmk) throws Throwable {
		BillMetaSubtotal oSubTotal = this.billViewer.GetSubTotalRow(gridIndex, lBkmk); //获得小计行
		Integer lLevel = getBillDoc().getSubtotalLevel(gridIndex); //用来做树形层次分级显示的
		BillMetaLinkedTable metaTable = this.getMetaTable(); //表元数据
		BillMetaUIGrid metaGrid = metaTable.MetaGrids.Item(gridIndex.intValue()); //表格元数据
		BillMetaField gridTreeFld = metaGrid.GridTreeField; //获得表格树形字段
		if (gridTreeFld != null) {
			this.billForm.getGrid(gridIndex).setRowLevel(rowIndex, lLevel);//在表单中设置行层次
			this.billViewer.ShowTreeIcon(gridIndex, rowIndex, gridTreeFld); //显示该字段的树形图标
		}
		
		BillFormTableModel2 model = this.billForm.getGrid(gridIndex).getModel();
		
		//显示分组字段
		int columnIndex = -1;
		
		ArrayList<BillMetaField> oColFlds = oSubTotal.getColFields();
		if (oColFlds != null) {
			pShowFixCell(metaGrid, oSubTotal, oColFlds, gridIndex, rowIndex, true);
		} else {
			BillMetaField oGroupFld = oSubTotal.getGroupField(); 
			if (oGroupFld != null) {
				columnIndex = pGetGridCol(oGroupFld); 
				this.setCellDataByCol(gridIndex, rowIndex, this.pShowSubtotalLine_GetVisibleCol(gridIndex,columnIndex),
						this.pShowSubtotalLine_GetSubtotalValue(gridIndex,columnIndex, rowIndex.intValue(), oSubTotal.GroupUp.booleanValue()));
				
				this.setCellDataByCol(gridIndex, rowIndex, columnIndex,
						this.pShowSubtotalLine_GetSubtotalValue(gridIndex,columnIndex,rowIndex.intValue(), oSubTotal.GroupUp.booleanValue(),false));
				
				
			} else {
				this.setCellDataByCol(gridIndex, rowIndex, this.pShowSubtotalLine_GetVisibleCol(gridIndex,columnIndex), App.t(this.getMetaKey(), "总计"));
			}
		}
		BillMetaUIGridCell oCell = null;
		
		ArrayList<BillMetaField> expandLinkDataFlds = ModCommon.getExpandLinkFld(metaTable, gridIndex, false); //获得扩展表的字段

		metaGrid.getColFields();
		
		int count = model.getColumnCount();	
		Object columnMetaData = null;
		// Columns with their own subtotal formula are left alone. Summed fields come from the DB
		// when getDBLocation() is nonzero, otherwise from the rows in the UI.
		for (columnIndex = 0; columnIndex < count; columnIndex++) {
		    //配置了小计公式的字段使用其公式，其余小计字段从DB或UI获取显示值
		    BillMetaField subTotalFld = null;
		    if (oSubTotal.getColFieldKeys() != "") {
		        subTotalFld = oSubTotal.getField(columnIndex);
		    }
		    columnMetaData =model.getColumnMetaData(columnIndex);
            if (subTotalFld == null && columnMetaData!=null) {
            	BillMetaField oFld = (BillMetaField)columnMetaData;
            	if (oFld != null && oFld.SubTotal  && !expandLinkDataFlds.contains(oFld)) {
					Object v = null;
		    	
	                if (oFld.getDBLocation() !=  0){
	                    //转换位置不为空，说明已经在DB层作了加法操作
	                   v = this.billViewer.getBillDoc().getSubTotalFieldValue(oFld);
	                }else{
	                    //根据树形规则从UI层逐行获取小计行显示值
	                    v = getSubTotalValueUI(oFld, rowIndex);
	                }
					oCell = (BillMetaUIGridCell)oFld.ControlObj;
					// Unit types are cached per expand source in the model. Columns expanded from
					// the same source therefore share one instance, and a new one is built only
					// when none is cached.
					IUnitType unitType = null;
					if(!StringUtil.isBlankOrNull(oFld.getExpandSource())){
						unitType = model.getRecyledType(oFld.getExpandSource());
					}
					if(unitType == null){
						EControlType controlType = EGridColType.getEControlTypeFromEGridColType(oCell.CellType);
						unitType = UnitFactory.getInstance().newUnitType(controlType, oFld.FieldType,
								true, false, null);
						unitType.setEnumHorizontalAlignment(oCell.getHAlignment());
						this.billForm.setCellType(gridIndex, rowIndex, columnIndex, unitType);
						this.setGridEditMask(model, oFld, oFld.FieldType, unitType);
						model.putRecyledType(oFld.getExpandSource(), unitType);
					}else{
						this.billForm.setCellType(gridIndex, rowIndex, columnIndex, unitType);
					}
					// Subtotal cells are always read-only.
					this.billForm.setCellEnable(gridIndex, rowIndex, columnIndex, false);
					model.addOtherColumnKey(oFld.Key, oFld, rowIndex, columnIndex);
					this.setCellData(gridIndex.intValue(), rowIndex.intValue(), columnIndex, v);
				}
			}
		}
		// The back color is set before the row height. Row type 3 marks the row as a subtotal.
		this.pSetRowBackColor(gridIndex, rowIndex, oSubTotal.BackColor); //先一步设置背景色
		this.pSetRowHeight(gridIndex.intValue(), rowIndex.intValue(), oSubTotal);//设置其行高

		this.billForm.setRowType(gridIndex,rowIndex,3);
	}
    

    /**
     * 分析树形规则获取当前行下的小计行对应列的值（UI层值，单元格值）
     * @param field 要取值的字段
     * @param rowIndex 行号
     */
	public Object getSubTotalValueUI(BillMetaField field,int rowIndex) throws Throwable {
    	int gridIndex = field.GridIndex;
    	BKBookmark oldBookmark = this.getRowBookMark(gridIndex, rowIndex);
    	BillMetaSubtotal metaSubTotal = this.billViewer.GetSubTotalRow(gridIndex, oldBookmark);
		CSubTotals subTotals =  this.billViewer.GetSubTotals(gridIndex);
		int subTotalIndex = subTotals.getIndex(metaSubTotal);
		BKBookmark bkmk;
		int newSubTotalIndex;
		BillMetaSubtotal newMetaSubTotal; 
		int colIndex = field.getColIndexInExpandedGrid();   
		BigDecimal result = BigDecimal.ZERO;
		
		if (!metaSubTotal.GroupUp) { //往上合计
			for (int i = rowIndex - 1; i >= 1; i--) {
				bkmk = this.getRowBookMark(gridIndex, i);
				if (bkmk.isSubTotal()) {
					newMetaSubTotal = this.billViewer.GetSubTotalRow(gridIndex, bkmk);
					newSubTotalIndex = subTotals.getIndex(newMetaSubTotal);
					if (newSubTotalIndex <= subTotalIndex)
						break;
					else if (newSubTotalIndex == subTotalIndex + 1) {
						this.showDtlLineByRow(gridIndex,null,i); //给新增行加值
				    	result.add(VarUtil.toBigDecimal(this.getUIValue(gridIndex, i, colIndex)));
					}
				}
				else{//注意，不能判断是否是该层级下的，如子层级下存在小计行
					if(!bkmk.isFixRow()){//不是固定行
						this.showDtlLineByRow(gridIndex,null,i); //给新增行加值
						result =  result.add(VarUtil.toBigDecimal(this.getUIValue(gridIndex, i, colIndex)));
					}
				}
			}
		}
		else{
			int rowCount = this.getGridRows(gridIndex);
			for (int i = rowIndex + 1; i < rowCount; i++) { //往下合计
				bkmk = this.getRowBookMark(gridIndex, i);
				if (bkmk.isSubTotal()) {
					newMetaSubTotal = this.billViewer.GetSubTotalRow(gridIndex, bkmk);
					newSubTotalIndex = subTotals.getIndex(newMetaSubTotal);
					if (newSubTotalIndex <= subTotalIndex)
						break;
					else if (newSubTotalIndex == subTotalIndex + 1) {
						this.showDtlLineByRow(gridIndex,null,i); //给新增行加值
						result.add(VarUtil.toBigDecimal(this.getUIValue(gridIndex, i, colIndex)));
					}
				}
				else{//注意，不能判断是否是该层级下的，如子层级下存在小计行
					if(!bkmk.isFixRow()){//不是固定行
						this.showDtlLineByRow(gridIndex,null,i); //给新增行加值
						result =  result.add(VarUtil.toBigDecimal(this.getUIValue(gridIndex, i, colIndex)));
					}
				}
			}
		}
		//重新定位到原位置
    	this.billViewer.GetSubTotalRow(gridIndex, oldBookmark);
    	
    	return result;
    }   

	/**
	 * 取得■■■■
	 * @param lGrid @param lRow
	 */
	private BillMetaUIGridFixRow pGetFixRow(int lGrid,int lRow) {
		 BillMetaUIGrid oGrid = this.billViewer.getMetaTable().getUIGrid(lGrid); 
		 if (oGrid.isFixRowHasBookmark()) {
			 int rowIndexMatrix = lRow-1;
			 return (BillMetaUIGridFixRow) this.billViewer.getMatrix(lGrid).getRow(rowIndexMatrix).getMetaRow();
		 }
		 BillMetaUIGridRows rows = oGrid.rows;
		 if (rows.getDataRow() == null && lRow - 1 < rows.Count()) {
			 return (BillMetaUIGridFixRow) rows.Item(lRow-1);
		 }
		 int lFixRowIndex = 0;
		 if (lRow <= rows.preFixRowCount()) {
			 lFixRowIndex = lRow;
		 } else {
			 lFixRowIndex = lRow - this.billForm.getGridRowCount(lGrid);
		 }
		 return rows.getFixRowByRow(lFixRowIndex);
	}
	
	/**
	 * 获取■■■■列号(公式有可能导致每个字段的值写在同一个单元格中)
	 */
	private int pGetFixCellIndex(int lGridIndex, int lColIndex) {
	    BillMetaUIGrid oGrid = this.billViewer.getMetaTable().getUIGrid(lGridIndex);
	    if (oGrid.FormulaColKeys.isEmpty()) {
	        return lColIndex;
	    } else {
	        BillMetaField oFld = (BillMetaField) oGrid.getMetaDataRow().getColFields().get(lColIndex);
	        lColIndex = this.getBillForm().getColumnIndexByKey(lGridIndex, oFld.Key);
	        return lColIndex;
	    }
	}
	
}
