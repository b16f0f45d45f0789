/*
 * Declares what a grid offers to the code that drives it: hit-testing screen points to rows,
 * columns and cells, the focused, pressed and editing cell, column resizing and dragging, sorting,
 * scroll positions, redrawing, and a set of fire methods for grid events. Several getters return
 * IGridState objects and setState takes one, so the mouse-handling state in use can be switched
 * among them. Row and column objects map to int indices through the viewIndexFor methods, and
 * indices map back through getRowByIndex and getColumnByIndex. It also exposes the host AWT
 * Component, parent Container, Graphics, background Color, table model and bill viewer.
 */
package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.common.ui.IBillViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import unnamed.GridArea;
import unnamed.GridSelectionState;

public interface IGridOptContext {
	
	public abstract int getAutoResizeMode();
	
	public abstract int getSortColumnIndex();
	
	/**
	 * Focus can be set through three overloads: by CellID, by one row and column, or by two row
	 * and column pairs. The int forms also take a fired flag.
	 */
	public abstract void setFocusCellDele(CellID focusCell);
	
	public abstract void setFocusCellDele(int rowIndex, int columnIndex, boolean fired);
	
	public abstract void setFocusCellDele(int rowIndex1, int columnIndex1, int rowIndex2, int columnIndex2, boolean fired);
	
	/**
	 * Takes a GridArea, a point and a row and returns an int. getResizingColumn and getDragColumn
	 * have the same shape for columns.
	 */
	public abstract int getResizingRow(GridArea area, Point pPoint, int row);
	
	public abstract CellID getPressedCell();
	
	public abstract boolean isEnableSwapColumn();
	
	/**
	 * hitTestRow and hitTestColumn take the same employMouseMode flag. hitTestColumn also takes a
	 * row index.
	 */
	public abstract CellID hitTestCell(Point point, boolean employMouseMode);
	
	public abstract void setPressedCell(int rowIndex, int columnIndex);
	
	public abstract void fireColumnClicked(int columnIndex);
	
	/**
	 * The old value comes before the new, as in fireEmbeddableChanged and fireCellChanged.
	 */
	public abstract void fireActiveRowChanged(int oldRow, int newRow);
	
	public abstract void fireAutoFitColumnWidth(int columnIndex);
	
	public abstract boolean ensureVisible(int rowIndex, int columnIndex, boolean allowSelect, boolean setFocus);
	
	public abstract void fireEmbeddableChanged(IGridEmbeddable oldEmbeddable, IGridEmbeddable newEmbeddable);
	
	public abstract void fireRowExpand(int rowIndex, int treeColumn, boolean isAllNodeExpend);
	
	public abstract void fireCellChanged(int oldFocusedRowIndex, int oldFocusedColumnIndex, int newFocusedRowIndex, int newFocusedColumnIndex);
	
	/**
	 * Each corner here is given column first, then row, while fireFormulaCellDraged and the
	 * setFocusCellDele pairs give row first. Passing them in the wrong order swaps the axes.
	 */
	public abstract void fireCellSpanChanged(int startColumnIndex, int startRowIndex, int endColumnIndex, int endRowIndex);
	
	public abstract int viewIndexForRow(BillFormRow2 row);
	
	public abstract int viewIndexForColumn(BillFormColumn2 billFormColumn);
	
	public abstract void fireRowCheckChanged(int rowIndex, boolean checked);
	
	public abstract BillFormColumn2 getColumnByIndex(int index);
	
	public abstract BillFormRow2 getRowByIndex(int index);
	
	public abstract void setEditingCell(int rowIndex, int columnIndex);
	
	public abstract void setPressedEmbeddable(IGridEmbeddable embeddable);
	
	public abstract boolean isFixedRowHeadEnabled();
	
	public abstract int getResizeColumnWidth(BillFormColumn2 billFormColumn);
	
	public abstract boolean editCellAt(int rowIndex, int columnIndex);
	
	public abstract int getResizingColumn(GridArea area, Point pPoint, int columnIndex);
	
	/**
	 * Takes one of the IGridState objects returned by the getters here, such as normal, select,
	 * edit, column drag, column resizing, tree manage or embeddable position. getCurrentState is
	 * the matching getter.
	 */
	public abstract void setState(IGridState state);
	
	/**
	 * Takes the column both as an object and as its index, plus a fireResized flag.
	 */
	public abstract void setResizeColumnWidth(BillFormColumn2 column, int columnIndex, int width, boolean fireResized);
	
	public abstract boolean isFixedColumnHeadEnabled();
	
	public abstract void fireFormulaCellDraged(int startRowIndex, int startColumnIndex, int endRowIndex, int endColumnIndex, boolean isDrop);
	
	public abstract BillFormTableModel2 getModel();
	
	public abstract int getXScrollPos();
	
	public abstract ITreeNodeProfile getTreeNodeProfile();
	
	public abstract int getEditingRow();
	
	public abstract void setModifiedFlag(boolean modified);
	
	public abstract boolean rowCanResize(BillFormRow2 row);
	
	public abstract int rowAtPoint(Point point);
	
	public abstract int getEditingColumn();
	
	public abstract int columnAtPoint(Point point);
	
	public abstract Graphics getGraphics();
	
	public abstract boolean isDesc();
	
	public abstract IGridState getEditState();
	
	public abstract GridSelectDelegate getSelectDelegate();
	
	public abstract GridSelectionState getHeader();
	
	public abstract void selectChildren(int rowIndex, boolean checked);
	
	public abstract int hitTestRow(Point point, boolean employMouseMode);
	
	public abstract void resetSort();
	
	public abstract int getYScrollPos();
	
	public abstract void redrawImm();
	
	public abstract IGridState getEmbeddablePositionState();
	
	public abstract boolean isFocusCell(int rowIndex, int columnIndex);
	
	public abstract IGridState getSelectState();
	
	public abstract void sortByColumn(int columnIndex, boolean desc);
	
	public abstract IGridEmbeddable getPressedEmbeddable();
	
	public abstract IGridState getCurrentState();
	
	public abstract int hitTestColumn(Point point, int rowIndex, boolean employMouseMode);
	
	/**
	 * Unlike the void setFocusCellDele overloads, this returns a boolean and takes an extra
	 * editingStopped flag.
	 */
	public abstract boolean setFocusCell(int rowIndex, int columnIndex, boolean fired, boolean editingStopped);
	
	public abstract void redraw();
	
	public abstract IGridState getColumnDragState();
	
	public abstract boolean isEditing();
	
	public abstract Container getParentContainer();
	
	public abstract int getDragColumn(GridArea area, Point pPoint, int columnIndex);
	
	public abstract Rectangle getCellRect(int rowIndex, int columnIndex);
	
	public abstract Rectangle getCellRectInModel(int rowIndex, int columnIndex);
	
	public abstract boolean columnCanResize(BillFormColumn2 billFormColumn);
	
	public abstract IGridState getTreeManageState();
	
	public abstract CellID getEditingCell();
	
	public abstract Color getBackground();
	
	public abstract void fireResized();
	
	public abstract IGridState getColumnResizingState();
	
	public abstract IGridState getNormalState();
	
	public abstract Component toHostComponent();
	
	public abstract IBillViewer getIBillViewer();
}
