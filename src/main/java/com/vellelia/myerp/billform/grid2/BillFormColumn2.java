/*
 * Describes one grid column: its header, key, internal type and a horizontal range from a left
 * edge to a right edge. The stored width is kept separately from the range, so a hidden column
 * keeps its width while its right edge collapses onto its left edge. A width change can pass the
 * difference to the table model's offsetColumnBounds, and it marks the model modified. A Swing
 * TableColumn mirrors the model index and the width.
 */
package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.billform.grid2.layout.IColumnLayoutContext;
import com.vellelia.myerp.billform.intf.IUnitType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.table.TableColumn;

/**
 * BillForm列对象
 * */
public class BillFormColumn2 implements IColumnLayoutContext{
	public String header = "";
	public String key = "";
	public int _defLeft = -1;
	public int defRight = -1;
	/**
	 * Kept even while the column is hidden; the constructor derives it as right minus left.
	 */
	public int _width = 0;
	public boolean _visible = true;

	public Boolean sortable = null;
	public boolean resizable = true;
	private BillFormTableModel2 tableModel = null;
	public IUnitType internalType = null;
	int modelIndex = -1;

	public Color headerBackColor = null;
	public Color headerForeColor = null;
	public boolean editable = false;
	TableColumn tableColumn;
	boolean sizable = true;
	public Font font=null;
	public Object metaData=null;
	public Object extra = null;
	boolean dirty = false;
	public boolean selected=false;
	public BillFormColumn2(BillFormTableModel2 tableModel, String header, String key, int defLeft, int defRight,Object metaData) {
		this.tableColumn = new TableColumn();
		this.tableModel = tableModel;
		this.header = header;
		this.key = key;
		this._defLeft = defLeft;
		this.defRight = defRight;
		this._width = defRight - defLeft;
		this.metaData=metaData;
		this.sizable = true;
	}
	public IUnitType getInternalType() {
		return internalType;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Hiding sets defRight to _defLeft; showing rebuilds defRight from _defLeft plus the stored
	 * width, so toggling visibility never loses the width.
	 */
	final public void setVisible(boolean visible) {
		_visible = visible;
		if (_visible) {
			defRight = _defLeft + _width;
		} else {
			defRight = _defLeft;
		}
	}

	public boolean isVisible() {
		return _visible;
	}
	@Override
	public int setWidth(int width, boolean toOffset) {
		int extra = width - this._width;
		this._width = width;
		if (_visible) {
			this.defRight = _defLeft + width;
		}
		if(toOffset)
			this.tableModel.offsetColumnBounds(this, extra);

		tableModel.setModifiedFlag(true);
		return extra;
	}
	@Override
	public int getWidth() {
		return _width;
	}

	public final int getVisibleWidth() {
		if (_visible)
			return this._width;
		else
			return 0;
	}
	@Override
	public int getDefLeft() {
		return this._defLeft;
	}

	@Override
	public int getDefRight() {
		return this.defRight;
	}

	/**
	 * Shifts both edges by offset, keeping the width and visibility.
	 */
	final public void offsetBounds(int offset) {
		_defLeft += offset;
		defRight += offset;
	}

	  
	public void setIsTreeColumn(boolean v) {
	}

	@Override
	public int getModelIndex() {
		return modelIndex;
	}

	public void setMetaData(Object metaData){
		this.metaData = metaData;
	}
	/**
	 * Passes left plus width as the right edge so the clone starts with the full width, then
	 * setVisible collapses it again if this column is hidden. The internal type is cloned, while
	 * the font and metadata are shared.
	 */
	final public BillFormColumn2 cloneColumn(){
		IUnitType t = null;
		if(this.getInternalType()!=null)
			t=this.getInternalType().cloneType();
		BillFormColumn2 r = new  BillFormColumn2(this.tableModel,this.header,this.getKey(),this.getDefLeft(),this.getDefLeft()+this.getWidth(),this.metaData);
		r.internalType=t;
		r.setModelIndex(this.getModelIndex());
		r.setVisible(this.isVisible());
		r.sizable=this.sizable;
		r.resizable = this.resizable;
		r.font=this.font;
		r.setTableWidth(this.getWidth());
		return r;
	}
	private void setTableWidth(int width){
		tableColumn.setWidth(width);
	}
	final public void setModelIndex(int modelIndex) {
		this.modelIndex = modelIndex;
		tableColumn.setModelIndex(modelIndex);
	}
	/**
	 * Copies the type, metadata, key, header, visibility, sizing flags and font. The bounds, model
	 * index and this column's own _width stay as they were; only the Swing column takes the source
	 * width.
	 */
	final public void copyFrom(BillFormColumn2 col){
		this.internalType = col.getInternalType();
		this.metaData=col.metaData;
		this.key=col.getKey();
		this.header = col.header;
		this.setVisible(col.isVisible());
		this.sizable=col.sizable;
		this.resizable = col.resizable;
		this.font=col.font;
		this.setTableWidth(col.getWidth());
	}
}
