/*
 * Callback taking a grid index, a column index and that column's new visibility.
 */
package com.vellelia.myerp.dev.ui;

public interface IGridColumnVisibleChangedListener {
	void gridColumnVisibleChanged(int gridIndex, int colIndex, boolean visible);
}
