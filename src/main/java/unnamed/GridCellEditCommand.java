/*
 * Edits one cell of a designer grid whose rows are backed by formula, status or UI option group
 * objects, as an undoable command. The constructor takes the text already in the cell as the new
 * value, and reads the old value from the backing object via applyExtendedValue in read-only mode.
 * doCmd checks key columns, then writes the new value to both the backing object and the cell, or
 * shows the error and puts the old value back in the cell. undoCmd writes the old value to both.
 * Key edits also move the key in the callback's per-category key map.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaUIOptGroup;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;
import com.vellelia.myerp.uicontroldesign.opt.IGridCmdCallback;

/**
 * 栏位编辑操作 
 */
public final class GridCellEditCommand implements IBaseCmd{

	private BillFormGrid2 grid = null;
	/**
	 * 0 公式, 1 状态, 2 界面选项组
	 */
	private int category = -1;
	private int row = -1;
	private int column = -1;
	private String oldValue = "";
	private String newValue = "";
	private IGridCmdCallback callback = null;
	private boolean dirty = false;

	public GridCellEditCommand(IGridCmdCallback callback, BillFormGrid2 grid, int category, int row, int column){
		this.callback = callback;
		this.grid = grid;
		this.category = category;
		this.row = row;
		this.column = column;
		
		this.newValue = VariantConvertor.toString(grid.getModel().getValueAt(row, column));
		this.oldValue = this.applyExtendedValue(this.grid, this.category, this.row, this.column, this.newValue, true);
	}
	
	/**
	 * Returns the backing field's current text for this category and column and, unless
	 * readOnlyMode is set, overwrites that field with value. An unlisted column, such as formula
	 * column 4, or an unknown category returns null and changes nothing.
	 */
	private String applyExtendedValue(BillFormGrid2 grid, int category, int row, int column, String value, boolean readOnlyMode) {
		String previousValue = null;
		if(category == 0) {
			BillMetaExpFormula ex = (BillMetaExpFormula)grid.getModel().getExtendedData(row, 0);
			switch (column) {
			case 1: /*Key标识*/
				previousValue = ex.Key;
				if(!readOnlyMode) {
					ex.Key = value;	
					// The previous key is dropped before the new one is added, so the map holds
					// the new key in place of the old; only the keys are used, and the values stay
					// null.
					callback.getKeyMap(category).remove(previousValue);
					callback.getKeyMap(category).put(value, null);
				}
				break;
			case 2: /*Para定义*/
				previousValue = ex.para;
				if(!readOnlyMode) { ex.para = value; }
				break;
			case 3: /*栏位公式*/
				previousValue = ex.Formula;
				if(!readOnlyMode) { ex.Formula = value; }
				break;
			case 5: /*说明*/
				previousValue = ex.Description;
				if(!readOnlyMode) { ex.Description = value; }
				break;
			default:
				break;
			}
		}
		else if(category == 1) {
			BillMetaStatus ms = (BillMetaStatus)grid.getModel().getExtendedData(row, 0);
			switch (column) {
			case 1: /*Key标识*/
				previousValue = ms.Key;
				if(!readOnlyMode) {
					ms.Key = value;	
					callback.getKeyMap(category).remove(previousValue);
					callback.getKeyMap(category).put(value, null);
				}
				break;
			case 2: /*标题*/
				previousValue = ms.Caption;
				if(!readOnlyMode) { ms.Caption = value; }
				break;
			case 3: /*值*/
				previousValue = VariantConvertor.toString(ms.Value);				
				// Value is held as a number, so it is converted with toInt on write and with
				// toString on read.
				if(!readOnlyMode) { ms.Value = VariantConvertor.toInt(value); }
				break;
			default:
				break;
			}
		}
		else if(category == 2) {
			BillMetaUIOptGroup opg = (BillMetaUIOptGroup)grid.getModel().getExtendedData(row, 0);
			switch (column) {
			case 1: /*Key标识*/
				previousValue = opg.getKey();
				if(!readOnlyMode) {
					opg.setKey(value);	
					callback.getKeyMap(category).remove(previousValue);
					callback.getKeyMap(category).put(value, null);
				}
				break;
			case 2: /*属性*/
				previousValue = StringUtil.join(opg.getUIOptKeys(), ";");
				// Option keys are stored as an array: "a;b" becomes ["a","b"], and reading joins
				// them with ";" again.
				if(!readOnlyMode) { opg.setUIOptKeys(value == null ? null : value.split(";")); }
				break;
			default:
				break;
			}			
		}
		return previousValue;
	}
	
	@Override
	public final boolean doCmd() {
		String resMsg = null;
		
		if(this.category == 0) {
			switch (this.column) {
			case 1: /*Key标识*/
				// All three categories apply the same key rule: a key that is empty or already in
				// that category's key map is rejected.
				if(this.newValue == null || this.newValue.isEmpty()) {
					resMsg = "标识不能为空!";
				}
				else if(this.callback.getKeyMap(this.category).containsKey(this.newValue)) {
					resMsg = "标志不能重复！";
				}
				break;
			default:
				break;
			}
		}
		else if(this.category == 1) {
			switch (this.column) {
			case 1: /*Key标识*/
				if(this.newValue == null || this.newValue.isEmpty()) {
					resMsg = "标识不能为空!";
				}
				else if(this.callback.getKeyMap(this.category).containsKey(this.newValue)) {
					resMsg = "标志不能重复！";
				}
				break;
			default:
				break;
			}
		}
		else if(this.category == 2) {
			switch (this.column) {
			case 1: /*Key标识*/
				if(this.newValue == null || this.newValue.isEmpty()) {
					resMsg = "标识不能为空!";
				}
				else if(this.callback.getKeyMap(this.category).containsKey(this.newValue)) {
					resMsg = "标志不能重复！";
				}
				break;
			default:
				break;
			}
		}
		
		// A null message means the edit passed.
		if(StringUtil.isBlankOrNull(resMsg)) {
			this.applyExtendedValue(this.grid, this.category, this.row, this.column, this.newValue, false);
			this.grid.setCellValue(this.row, this.column, this.newValue);
		}
		else {
			JOptionPaneEx.showMessageDialog(grid.toHostComponent(), resMsg);
			// On rejection the cell shows the old value again and the backing object is left
			// untouched.
			this.grid.setCellValue(this.row, this.column, this.oldValue);
		}

		grid.repaint();
		return StringUtil.isBlankOrNull(resMsg);
	}

	@Override
	public final boolean undoCmd() { 
	    // Undo runs no checks; for a key column it also removes the new key from the map and adds
	    // the old one back.
	    applyExtendedValue(this.grid, this.category, this.row, this.column, this.oldValue, false);
		this.grid.setCellValue(this.row, this.column, this.oldValue);
		grid.repaint();
		return true;
	}

}
