/*
 * Grid cell listener whose only real job is reporting value changes. unitOnChanged hands the new
 * value, with the stored row and column, to the form listener. Every other callback does nothing
 * or returns null, except is4Designer, which returns true. Set the row and column before a change
 * arrives: both start at -1 and are sent exactly as stored.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.intf.IGridCellListener;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.List;

/**
 * 单据网格中单元属性更改
 */

public final class CellChangeListener implements IGridCellListener {
	
	private BillFormUnitListener formListener = null;
	
	// 行索引
	private int rowIndex = -1;
	// 列索引
	private int columnIndex = -1;
	
	public CellChangeListener(BillFormUnitListener formListener) {
		this.formListener = formListener;
	}

	public void cltDblClick() {
		
	}

	public void cltRClick() {
		
	}

	public void dicBrowseButtonClick(RefParameter dicParas) {
		
	}

	public void editButtonClick() {
		
	}

	public void endEdit() {
		
	}

	public void fireTrigger(String type) {
		
	}

	/**
	 * Returns null, so this listener supplies no dictionary for the cell.
	 */
	public IDictionary needDictionary(RefParameter dicParams, boolean enTree) {
		return null;
	}
	

	public IDictionary needMultiDictionary(RefParameter dicParams) {
		return null;
	}

	public void needDicFilter(RefParameter dicParas) {
		
	}
	
	public void needDicWhereClause(RefParameter dicParas) {
		
	}

	public void needOwnerData(Object owner, RefParameter param) {
		
	}

	public Object popupDicBrowse(Integer[] rows, String columnsInfo, String defaultCondition) {
		return null;
	}

	public void transferFocus() {
		
	}

	public void unitButtonClick() {
		
	}

	public boolean unitOnChanged(Object newValue, String key, Object oldValue) throws Throwable {
		if(this.formListener != null){
			// The first argument is fixed at -1, and the key and old value are not passed on.
			// Nothing is sent when no form listener was given.
			this.formListener.dataChanged(-1, this.rowIndex, this.columnIndex, newValue);
		}
		// Reports the change as accepted in every case, even when there is no form listener.
		return true;		
	}

	public void unitOnChanging() {
		
	}

	/**
	 * Stores the value as given, with no range check. It is read only when unitOnChanged fires.
	 */
	public void setRowIndex(int groupDetailIndex) {
		this.rowIndex = groupDetailIndex;
	}

	public void setColumnIndex(int pColumnIndex) {
		this.columnIndex = pColumnIndex;
	}

	public void keyChar(char c) {
		
	}

	public void keyEnter() {
		
	}

	public void setCell(BillFormCell2 aCell) {
		
	}

	public Integer[] blurQuery(IBlurQuery blurQuery, String paramKey) {
		return null;
	}

	public IInplaceComponent getEditorComponent() {
		return null;
	}

	public String getBlurQueryPropKeys() {
		return null;
	}

	/**
	 * Returning true marks this listener as one used in design mode.
	 */
	public boolean is4Designer() {
		return true;
	}

	public void fireNodeSelChanged() {
		
	}

	public void fireTransitionSelChanged() {
		
	}

	public void checkBoxClicked(boolean curValue, boolean newValue) {
		
	}

	public void fireDiagramSelected() {
		
	}

	public void fireDoPropertyAction(String propAction) {
		
	}

	public void fireCalcDropItems(List titles, List valueField, RefParameter DicParamMeta) {
		
	}

	public Object fireNeedDynamicContent(Object propHost) {
		return null;
	}

	public void editPicButtonClick() {
		
	}

}
