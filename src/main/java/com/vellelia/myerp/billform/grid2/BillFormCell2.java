/*
 * Models one cell of the bill form grid: its typed value, an optional internal type, its error
 * state, string parameters and rendering extras such as merge, span, border, font and colours. The
 * extras live in a CellRenderInfo that is created only when something non-null must be stored, so
 * plain cells carry no extra object. Style setters take the table model and mark it modified after
 * a change. Merge queries combine row and column model indexes with the table model to find the
 * head cell of a merged block. cloneCell and copyFrom pass most values between cells by reference.
 */
package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.billform.intf.IBillFormErrorInfo;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.common.ParaCollection;

import java.awt.Color;
import java.awt.Font;

import unnamed.CellRenderInfo;
import unnamed.CellSpan3;

public class BillFormCell2 implements IBillFormErrorInfo  {
	/**
	 * Cell value. It is created from the type given to the constructor, or later by ensureUnitData
	 * while it is still null.
	 */
	private IUnitData unitData = null;
	IUnitType internalType = null;
	Boolean locked = null;
	private String error = null;
	private ParaCollection params = null;
	/**
	 * Lazily created holder for merge, span, border, font and colour data. While it is null, the
	 * getters return null.
	 */
	private CellRenderInfo extras = null;
	String tag=null;
	public Object userData = null;
	public boolean selected=false;
	private boolean internalError = false;
	private int errorType = 0; 
	/**
	 * A null type leaves unitData null until ensureUnitData or setUnitData supplies one.
	 */
	BillFormCell2(IUnitType type) {
		if (type != null) {
			unitData = type.newUnitData();
		}
	}

	public IUnitData getUnitData() {
		return unitData;
	}

	public void setUnitData(IUnitData unitData) {
		this.unitData = unitData;
	}
	public final IUnitData ensureUnitData(IUnitType type) {
		if (unitData == null)
			unitData = type.newUnitData();
		return unitData;
	}
	public IUnitType getInternalType() {
		return internalType;
	}

	/**
	 * Calls clearRef on the previous type only when it is non-null and is replaced by a different
	 * object; setting the same object again leaves it untouched.
	 */
	public void setInternalType(IUnitType internalType) {
		if (this.internalType != internalType && this.internalType != null) {
			this.internalType.clearRef();
		}
		this.internalType = internalType;
	}
	@Override
	public void setError(String error) {
		this.error=error;
	}
	@Override
	public void removeError() {
		this.error = null;
	}

	@Override
	public String getError() {
		return error;
	}
	/**
	 * Creates the parameter collection on first use, and overwrites an existing key instead of
	 * adding it a second time.
	 */
	final public void setParam(String key, String value) {
		if(params==null)
			params = new ParaCollection();
		if(params.exists(key)){
			params.set(key, value);
		}else{
			params.put(key, value);
		}
	}
	final public void removeParam(String key) {
		if(params!=null && params.exists(key)){
			params.remove(key);
		}
	}

	final public String getParam(String key) {
		// No parameter has ever been set on this cell.
		if (params == null)
			return null;
		return params.get(key);
	}

	private CellRenderInfo getExtras() {
		if(extras==null)
			extras = new CellRenderInfo();
		return extras;
	}

	final public void setMergeInfo(BillFormMergeInfo mi) {
		getExtras().merge = mi;
	}

	public BillFormMergeInfo getMergeInfo() {
		if (extras == null)
			return null;
		return extras.merge;
	}
	/**
	 * A cell with no merge information counts as its own head, so unmerged cells return true.
	 */
	public boolean isMergedHead() {
		BillFormMergeInfo mi = getMergeInfo();
		if (mi == null)
			return true;
		return mi.isMergedHead();
	}

	public boolean isMerged() {
		if (getMergeInfo() != null)
			return true;
		return false;
	}
	final public void setCellSpan(CellSpan3 cs){
		getExtras().cellFormat = cs;
	}
	final public CellSpan3 getCellLink() {
		if (extras == null)
			return null;
		return extras.cellFormat;
	}
	final public boolean  isCellLinkEmpty(){
		CellSpan3 cs = getCellLink();
		if(cs==null)
			return true;
		return cs.enabled;
	}
	final public boolean hasCellLink() {
		if(getCellLink()!=null)
			return true;
		return false; 
	}
	/**
	 * Reads the merge flags as an offset back to the head for a non-head cell, and as the span for
	 * the head. Subtracting the offsets gives the head; the cell is the tail when it sits at span
	 * minus one from the head in both directions. Example: the head is at row 3, column 5 and
	 * spans 2 rows and 3 columns. The cell at row 4, column 7 has flags 1 and 2, which give start
	 * 3 and 5. Since 4-3 equals 2-1 and 7-5 equals 3-1, the cell is the tail.
	 */
	final public boolean isMergedTail(BillFormTableModel2 tableModel,BillFormRow2 row, BillFormColumn2 col) {
		boolean r = false;
		BillFormMergeInfo mi = getMergeInfo();
		if (mi != null&&!mi.isMergedHead() ) {
			int rowIdx = row.getModelIndex();
			int colIdx = col.getModelIndex();
			int startRowIdx = rowIdx - mi.getMergedRowFlag();
			int startColIdx = colIdx - mi.getMergedColumnFlag();
			BillFormCell2 cell = tableModel.getCell(startRowIdx, startColIdx);
			BillFormMergeInfo mi2 = cell.getMergeInfo();
			if (rowIdx - startRowIdx == mi2.getMergedRowFlag() - 1 && colIdx - startColIdx == mi2.getMergedColumnFlag() - 1)
				r = true;
		}
		return r;
	}

	/**
	 * Subtracts the row merge flag from the row's model index, which gives the head row for a
	 * non-head cell; returns -1 when the cell is not merged.
	 */
	final public int getMergedRowOffset(BillFormRow2 row) {
		int r = -1;
		BillFormMergeInfo mi = getMergeInfo();
		if (mi != null) {
			int rowIdx = row.getModelIndex();
			r = rowIdx - mi.getMergedRowFlag();
		}
		return r;
	}

	/**
	 * Column counterpart of getMergedRowOffset, returning -1 for an unmerged cell.
	 */
	final public int getMergedColumnOffset(BillFormColumn2 col) {
		int r = -1;
		BillFormMergeInfo mi = getMergeInfo();
		if (mi != null) {
			int colIdx = col.getModelIndex();
			r = colIdx - mi.getMergedColumnFlag();
		}
		return r;
	}

	/**
	 * Returns 1 for an unmerged cell, otherwise the column merge flag, which is the span when this
	 * cell is the head.
	 */
	public int getColumnSpan() {
		int r = 1;
		BillFormMergeInfo mi = getMergeInfo();
		if (mi != null) {
			r = mi.getMergedColumnFlag();
		}
		return r;
	}

	public int getRowSpan() {
		int r = 1;
		BillFormMergeInfo mi = getMergeInfo();
		if (mi != null) {
			r = mi.getMergedRowFlag();
		}
		return r;
	}

	/**
	 * An unmerged cell is shown only if both its row and its column are visible. A merged cell
	 * scans flag-count rows and columns forward from its own indexes, and is shown if at least one
	 * row and one column in that range are visible. For example, a head spanning rows 2 to 4 whose
	 * row 2 is hidden but row 3 is visible is still shown.
	 */
	final public boolean isCellShown(BillFormTableModel2 tableModel,BillFormRow2 row, BillFormColumn2 col) {
		BillFormMergeInfo mi = getMergeInfo();
		if (mi == null) {
			if (row.isVisible() && col.isVisible())
				return true;
			else
				return false;
		}else {
			int rowIdx = row.getModelIndex();
			int colIdx = col.getModelIndex();
			boolean rowShown = false, colShown = false;
			for (int i = 0; i < mi.getMergedRowFlag(); i++) {
				BillFormRow2 r = tableModel.getRowByIndex(rowIdx + i);
				if (r.isVisible()) {
					rowShown = true;
					break;
				}
			}
			for (int i = 0; i < mi.getMergedColumnFlag(); i++) {
				BillFormColumn2 col2 = tableModel.getColumnByIndex(colIdx + i);
				if (col2.isVisible()) {
					colShown = true;
					break;
				}
			}
			return rowShown && colShown;
		}
	}
	public BillFormBorderInfo getBorderInfo() {
		if (extras == null)
			return null;
		return extras.border;
	}
	
	/**
	 * Creates both the render holder and the border info when they are missing, so the returned
	 * object is attached to this cell and later edits to it take effect directly.
	 */
	final public BillFormBorderInfo getOrCreateBorderInfo() {
		CellRenderInfo cri = getExtras();
		BillFormBorderInfo bfbi = getBorderInfo();
		if (bfbi == null) {
			bfbi = new BillFormBorderInfo();
			cri.border = bfbi;
		}
		return bfbi;
	}
	
	final public void setBorderInfo(BillFormBorderInfo bfbi) {
		// Storing null on a cell without extras returns early, so no holder is allocated just to
		// hold null.
		if(extras == null && bfbi == null)
			return;
		CellRenderInfo cri = getExtras();
		cri.border = bfbi;
	}
	
	final public void setFont(BillFormTableModel2 tableModel,Font f) {
		// Same null shortcut as setBorderInfo; in that case the model is not marked modified.
		if(this.extras == null && f == null)
			return;
		CellRenderInfo cri = getExtras();
		cri.font = f;
		tableModel.setModifiedFlag(true);
	}

	/**
	 * Resolves the font in this order: the cell's own font, then the column font, then defVal.
	 */
	public Font getFont(BillFormColumn2 col,Font defVal) {
		Font r = extras == null ? null : extras.font;
		if(r == null)
			r = col.font;
		if(r == null)
			r= defVal;
		return r;
	}
	final public void setBackColor(BillFormTableModel2 tableModel,Color c) {
		if(this.extras == null && c == null)
			return;
		CellRenderInfo cri = getExtras();
		cri.foreground = c;
		tableModel.setModifiedFlag(true);
	}

	public Color getBackColor() {
		Color r = extras == null ? null : extras.foreground;
		return r;
	}
	final public void setForeColor(BillFormTableModel2 tableModel,Color c) {
		if(this.extras == null && c == null)
			return;
		CellRenderInfo cri = getExtras();
		cri.background = c;
		tableModel.setModifiedFlag(true);
	}

	public Color getForeColor() {
		Color r = extras == null ? null : extras.background;
		return r;
	}
	/**
	 * Builds the span from this cell's position and its merge size, passing the column and row
	 * starts, then each start plus its span. For example, row 2, column 4 merged over 2 rows and 3
	 * columns gives (4, 2, 7, 4); an unmerged cell gets a span of 1 each way.
	 */
	final public CellSpan2 getSpan(int rowIdx, int colIdx) {
		BillFormMergeInfo mi = getMergeInfo();
		int rowSpan = 1;
		int colSpan = 1;
		if (mi != null) {
			rowSpan = mi.getMergedRowFlag();
			colSpan = mi.getMergedColumnFlag();
		}
		return new CellSpan2(colIdx, rowIdx, colIdx + colSpan, rowIdx + rowSpan);
	}

	/**
	 * Creates border info on demand, applies the colour to the sides chosen by flag, then marks
	 * the model modified.
	 */
	final public void setBorderColorFlag(BillFormTableModel2 tableModel,Color c, int flag) {
		BillFormBorderInfo bfbi = getOrCreateBorderInfo();
		bfbi.setBorderColor(c, flag);
		tableModel.setModifiedFlag(true);
	}

	final public void setBorderStyle(BillFormTableModel2 tableModel,int lineStyle) {
		BillFormBorderInfo bfbi = getOrCreateBorderInfo();
		bfbi.setBorder(lineStyle);
		tableModel.setModifiedFlag(true);
	}

	final public void setLeftBorderWidth(BillFormTableModel2 tableModel,int lineStyle) {
		BillFormBorderInfo bfbi = getOrCreateBorderInfo();
		bfbi.setLeftWidth(lineStyle);
		tableModel.setModifiedFlag(true);
	}
	final public void setTopBorderWidth(BillFormTableModel2 tableModel,int lineStyle) {
		BillFormBorderInfo bfbi = getOrCreateBorderInfo();
		bfbi.setTopWidth(lineStyle);
		tableModel.setModifiedFlag(true);
	}
	final public void setRightBorderWidth(BillFormTableModel2 tableModel,int lineStyle) {
		BillFormBorderInfo bfbi = getOrCreateBorderInfo();
		bfbi.setRightWidth(lineStyle);
		tableModel.setModifiedFlag(true);
	}
	final public void setBottomBorderWidth(BillFormTableModel2 tableModel,int lineStyle) {
		BillFormBorderInfo bfbi = getOrCreateBorderInfo();
		bfbi.setBottomWidth(lineStyle);
		tableModel.setModifiedFlag(true);
	}
	/**
	 * Compares only the types' enum values. When they differ, unitData is replaced by a fresh
	 * value from oldType.newUnitData(); when they are equal, the current value is kept.
	 */
	final public void resetUnitDataIfTypeChanged(IUnitType newType,IUnitType oldType){
		if(newType.getTypeEnumValue()!=oldType.getTypeEnumValue()){
			unitData = oldType.newUnitData();
		}
	}
	@Override
	public boolean isInternalError() {
		return internalError;
	}

	@Override
	public void setInternalError(boolean internalError) {
		this.internalError = internalError;
	}

	@Override
	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	@Override
	public int getErrorType() {
		return errorType;
	}
	/**
	 * The clone gets a cloned internal type, but shares unit data, border info, merge info and
	 * user data with this cell by reference. The unit data that the constructor builds from the
	 * cloned type is replaced right away.
	 */
	final public BillFormCell2 cloneCell(){
		IUnitType cloneType = null;
		if(this.internalType!=null)
			cloneType = this.internalType.cloneType();
		BillFormCell2 r = new BillFormCell2(cloneType);
		r.locked = this.locked;
		r.setUnitData(this.getUnitData());
		r.setBorderInfo(this.getBorderInfo());
		r.userData = userData;
		r.setError(this.getError());
		r.tag=this.tag;
		r.setMergeInfo(this.getMergeInfo());
		// The new cell's type is still null at this point, so no clearRef happens here.
		r.setInternalType(cloneType);
		return r;
	}
	/**
	 * Unlike cloneCell, this shares the source's internal type object itself, and going through
	 * setInternalType lets this cell's previous type be released through clearRef.
	 */
	final public void copyFrom(BillFormCell2 src) {
		this.setInternalType(src.getInternalType());
		this.locked = src.locked;
		this.setUnitData(src.getUnitData());
		this.setBorderInfo(src.getBorderInfo());
		this.userData = src.userData;
		this.setError(src.getError());
		this.tag=src.tag;
		this.setMergeInfo(src.getMergeInfo());
	}
 

	/**
	 * Returns null when the cell has no unit data.
	 */
	@Override
	public String toString() {
		IUnitData u = getUnitData();
		if (u != null)
			return u.toString();
		return null;

	}
 
}
