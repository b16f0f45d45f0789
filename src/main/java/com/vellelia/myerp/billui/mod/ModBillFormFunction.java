/*
 * Helpers that bridge bill form grids and metadata. They map grid column types to control types,
 * locate the tree column of a grid, and read or write a cell by grid, row and column. Cell writes
 * go through BillForm.setValue with a comma-joined address string, while reads use
 * BillForm.getCellValue directly.
 */
package com.vellelia.myerp.billui.mod;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIInnerLabel;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;

public class ModBillFormFunction {

	/**
	 * Both combo column types map to the same combo box control. Any type not listed, including
	 * null, throws a RuntimeException naming it.
	 */
	public static EControlType getEControlTypeFromEGridColType(EGridColType colType) {
		if (colType == EGridColType.eGCT_LABEL) {
			return EControlType.etLABEL;

		} else if (colType == EGridColType.eGCT_BUTTON) {
			return EControlType.etBUTTON;

		} else if (colType == EGridColType.eGCT_CHECKBOX) {
			return EControlType.etCHECKBOX;
			
		} else if (colType == EGridColType.eGCT_CHECKLISTBOX) {
			return EControlType.etCHECKLISTBOX;
			
		} else if (colType == EGridColType.eGCT_EDIT) {
			return EControlType.etTEXTBOX;
			
		} else if (colType == EGridColType.eGCT_EDITBUTTON) {
			return EControlType.etTEXTBTN;
			
		} else if (colType == EGridColType.eGCT_EDITNUMERIC) {
			return EControlType.etNUMTEXTBOX;
			
		} else if (colType == EGridColType.eGCT_COMBOEDIT) {
			return EControlType.etCOMBOBOX;
			
		} else if (colType == EGridColType.eGCT_COMBOLIST) {
			return EControlType.etCOMBOBOX;
			
		} else if (colType == EGridColType.eGCT_DATETIME) {
			return EControlType.etDATETIME;
			
		} else if (colType == EGridColType.eGCT_DICTIONARY) {
			return EControlType.etDICTIONARY;
			
		} else if (colType == EGridColType.eGCT_MULTIDICTIONARY) {
			return EControlType.etMULTIDICTIONARY;
			
		} else if (colType == EGridColType.eGCT_PICTUREBUTTON) {
			return EControlType.etPICTUREBUTTON;
			
		} else if (colType == EGridColType.eGCT_PICTURE) {
			return EControlType.etPICTURE;
			
		} else if (colType == EGridColType.eGCT_PASSWORD) {
			return EControlType.etPASSWORD;
			
		} else if (colType == EGridColType.eGCT_MULTICOLUMNLABEL) {
			return EControlType.etMULTICOLUMNLABEL;
		} else if (colType == EGridColType.eGCT_HYPERLINK) {
			return EControlType.etHYPERLINK;
		}else {
			throw new RuntimeException("unknown cell type:" + colType);
		}
	}
	
	public static BillMetaUIInnerLabel getMetaUIInnerLabel(BillMetaField metaField ){
		return metaField.GetUIInnerLabel();
	}
	
	/**
	 * Returns 0 when the grid has no tree field. In an expanded grid it uses the field's own
	 * expanded-grid index; otherwise it uses the field's position in the column fields, which is
	 * -1 if the field is not among them.
	 */
	public static int getColTreeIndex( BillMetaUIGrid metaGrid, BillFormGrid2 grid ) {
	  BillMetaField gridTreeField = metaGrid.GridTreeField;
	  if( gridTreeField == null ) {
	    return 0;
	  }
	  
	  if( metaGrid.isExpand() ) {
	    return gridTreeField.getColIndexInExpandedGrid();
	    
	  } else {
	    return metaGrid.getColFields().indexOf( gridTreeField );  
	  }
	}
	
	public static void setCellData(BillForm BFUI ,int lGrid ,int lRow, int lCol, Object RHS) throws Throwable{
		// The cell address is "grid,row,col", e.g. grid 0, row 3, column 2 gives "0,3,2".
		BFUI.setValue(lGrid+","+lRow+","+lCol, RHS);
	}
	
	public static Object getCellData(BillForm BFUI ,int lGrid ,int lRow, int lCol){
		// A negative grid index is clamped to 0, so -1 reads from grid 0.
		if(lGrid<0) lGrid = 0;
	    Object obj = BFUI.getCellValue(lGrid, lRow, lCol);
	    return obj;
	}
}
