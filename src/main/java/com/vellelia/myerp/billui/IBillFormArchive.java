/*
 * Contract for building a bill form's controls from metadata. load and config take the form, the
 * linked metadata table and the viewer. configGridColumn and loadGridColumnProp work on one grid
 * cell, given its row, column and field index and an archive context. configGridType applies a
 * unit type to a field. save, setResizable and setTransLang take only the form or a flag.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;

public interface IBillFormArchive  {
	/**
	 * 设置是否可分割
	 */
	void setResizable(boolean resizable);

	boolean load(BillForm billForm, BillMetaLinkedTable metaTable, BillViewer bv) throws Throwable;
	
	boolean save(BillForm billForm);

	boolean config(BillForm billForm, BillMetaLinkedTable metaTable, BillViewer bv) throws Throwable;

	/**
	 * ColumnCfg
	 */
	void configGridColumn(BillForm billForm, BillFormTableModel2 grid, int rowIndex, int columnIndex, int fieldIndex, BillMetaField metaField, IBillViewerArchiveContext context) throws Throwable;

	void loadGridColumnProp(BillViewer bv, BillMetaLinkedTable metaTable, BillMetaUIGrid bmg, BillForm billForm, BillFormTableModel2 grid, int rowIndex, int columnIndex, int fieldIndex, BillMetaField metaField, IBillViewerArchiveContext context) throws Throwable;
	
	/**
	 * TypeCfg
	 */
	void configGridType(BillForm billForm, IBillViewerArchiveContext context, BillMetaField metaField, IUnitType uType) throws Throwable; 

	void setTransLang(boolean transFlag);
	
}
