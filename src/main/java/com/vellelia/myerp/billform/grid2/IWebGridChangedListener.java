/*
 * Receives row-, column- and cell-level change notices from a grid, one fire method per kind of
 * change, each taking the affected row, column, page index or checked flag. fireCellAllDataChanged
 * takes no arguments. fireCellCheckedChanged takes a row but no column.
 */
package com.vellelia.myerp.billform.grid2;

public interface IWebGridChangedListener {
	
	/**
	 * These event-name constants pair with the fire methods below. Each value equals its
	 * constant's name except curPageChanged, whose value is all lower case, so string comparisons
	 * must use the constant rather than the name.
	 */
	public static final String cellStyleChanged = "cellStyleChanged";
	public static final String cellAllDataChanged = "cellAllDataChanged";
	public static final String cellDataChanged = "cellDataChanged";
	public static final String rowStyleChanged = "rowStyleChanged";
	public static final String rowVisibleChanged = "rowVisibleChanged";
	public static final String rowAddedChanged = "rowAddedChanged";
	public static final String rowRemovedChanged = "rowRemovedChanged";
	public static final String columnStyleChanged = "columnStyleChanged";
	public static final String columnEnableChanged = "columnEnableChanged";
	public static final String columnVisibleChanged = "columnVisibleChanged";
	public static final String columnAddedChanged = "columnAddedChanged";
	public static final String columnRemovedChanged = "columnRemovedChanged";
	public static final String curPageChanged = "curpagechanged";
	public static final String cellCheckedChanged = "cellCheckedChanged";

	
	public abstract void fireCellAllDataChanged();
	
	public abstract void fireCellDataChanged(int row, int col);
	
	public abstract void fireRowStyleChanged(int row);
	
	public abstract void fireRowVisibleChanged(int row);
	
	public abstract void fireRowAddedChanged(int row);
	
	public abstract void fireRowRemovedChanged(int row);
	
	public abstract void fireColumnEnableChanged(int col);
	
	public abstract void fireColumnStyleChanged(int col);
	
	public abstract void fireColumnVisibleChanged(int col);
	
	public abstract void fireColumnAddedChanged(int col);
	
	public abstract void fireColumnRemovedChanged(int col);
	
	public abstract void fireCurPageChanged(int pageIndex);
	
	public abstract void fireCellCheckedChanged(int row, boolean isChecked);
}
