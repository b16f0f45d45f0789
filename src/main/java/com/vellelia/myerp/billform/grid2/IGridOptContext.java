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

/**
 * Everything an IGridState needs from the grid: hit testing, focus and editing, sorting,
 * scrolling, redrawing and event firing. The state getters and setState together let one state
 * hand control to another.
 */
public interface IGridOptContext {
	
	public abstract int getAutoResizeMode();
	
	public abstract int getSortColumnIndex();
	
	/**
	 * Three overloads set focus: by CellID, by one row and column, or by a rectangle given as two
	 * corner cells.
	 */
	public abstract void setFocusCellDele(CellID cellid);
	
	public abstract void setFocusCellDele(int rowIndex, int columnIndex, boolean isAppend);
	
	public abstract void setFocusCellDele(int rowIndex1, int columnIndex1, int rowIndex2, int columnIndex2, boolean isAppend);
	
	/**
	 * getResizingRow, getResizingColumn and getDragColumn share one signature: the GridArea and
	 * point of the mouse event plus a width.
	 */
	public abstract int getResizingRow(GridArea area, Point pPoint, int resizingWidth);
	
	public abstract CellID getPressedCell();
	
	public abstract boolean isEnableSwapColumn();
	
	public abstract CellID hitTestCell(Point point, boolean boolean1);
	
	public abstract void setPressedCell(int rowIndex, int columnIndex);
	
	public abstract void fireColumnClicked(int columnIndex);
	
	public abstract void fireActiveRowChanged(int oldRow, int newRow);
	
	public abstract void fireAutoFitColumnWidth(int columnIndex);
	
	public abstract boolean ensureVisible(int rowIndex, int columnIndex, boolean hasSuspended, boolean bool3);
	
	public abstract void fireEmbeddableChanged(IGridEmbeddable oldEmbeddable, IGridEmbeddable newEmbeddable);
	
	public abstract void fireRowExpand(int rowIndex, int rowLevel, boolean bool3);
	
	public abstract void fireCellChanged(int rowIndex, int rowLevel, int rowLevel1, int rowLevel2);
	
	public abstract void fireCellSpanChanged(int rowIndex, int rowLevel, int rowLevel1, int rowLevel2);
	
	/**
	 * viewIndexForRow and viewIndexForColumn map row and column objects to int positions.
	 * getRowByIndex and getColumnByIndex go the other way.
	 */
	public abstract int viewIndexForRow(BillFormRow2 row);
	
	public abstract int viewIndexForColumn(BillFormColumn2 billFormColumn);
	
	public abstract void fireRowCheckChanged(int rowIndex, boolean bool2);
	
	public abstract BillFormColumn2 getColumnByIndex(int rowIndex);
	
	public abstract BillFormRow2 getRowByIndex(int rowIndex);
	
	public abstract void setEditingCell(int rowIndex, int columnIndex);
	
	public abstract void setPressedEmbeddable(IGridEmbeddable p0);
	
	public abstract boolean isFixedRowHeadEnabled();
	
	public abstract int getResizeColumnWidth(BillFormColumn2 billFormColumn);
	
	public abstract boolean editCellAt(int rowIndex, int columnIndex);
	
	public abstract int getResizingColumn(GridArea area, Point pPoint, int resizingWidth);
	
	public abstract void setState(IGridState p0);
	
	public abstract void setResizeColumnWidth(BillFormColumn2 billFormColumn, int resizingWidth, int rowIndex, boolean bool4);
	
	public abstract boolean isFixedColumnHeadEnabled();
	
	public abstract void fireFormulaCellDraged(int rowIndex1, int columnIndex1, int rowIndex2, int columnIndex2, boolean bool4);
	
	/**
	 * getModel and getSelectDelegate give states direct access to the table model and to selection
	 * handling.
	 */
	public abstract BillFormTableModel2 getModel();
	
	public abstract int getXScrollPos();
	
	public abstract ITreeNodeProfile getTreeNodeProfile();
	
	public abstract int getEditingRow();
	
	public abstract void setModifiedFlag(boolean bool);
	
	public abstract boolean rowCanResize(BillFormRow2 row);
	
	public abstract int rowAtPoint(Point clipBounds);
	
	public abstract int getEditingColumn();
	
	public abstract int columnAtPoint(Point clipBounds);
	
	/**
	 * Painting and layout accessors mirror java.awt.Component. toHostComponent gives the Component
	 * itself.
	 */
	public abstract Graphics getGraphics();
	
	public abstract boolean isDesc();
	
	public abstract IGridState getEditState();
	
	public abstract GridSelectDelegate getSelectDelegate();
	
	public abstract GridSelectionState getHeader();
	
	public abstract void selectChildren(int rowIndex, boolean bool2);
	
	public abstract int hitTestRow(Point point, boolean boolean1);
	
	public abstract void resetSort();
	
	public abstract int getYScrollPos();
	
	public abstract void redrawImm();
	
	public abstract IGridState getEmbeddablePositionState();
	
	public abstract boolean isFocusCell(int rowIndex, int columnIndex);
	
	public abstract IGridState getSelectState();
	
	public abstract void sortByColumn(int columnIndex, boolean bool2);
	
	public abstract IGridEmbeddable getPressedEmbeddable();
	
	public abstract IGridState getCurrentState();
	
	public abstract int hitTestColumn(Point point, int rowIndex, boolean bool3);
	
	/**
	 * Unlike the void setFocusCellDele overloads, setFocusCell returns a boolean.
	 */
	public abstract boolean setFocusCell(int rowIndex, int columnIndex, boolean bool3, boolean bool4);
	
	public abstract void redraw();
	
	public abstract IGridState getColumnDragState();
	
	public abstract boolean isEditing();
	
	public abstract Container getParentContainer();
	
	public abstract int getDragColumn(GridArea area, Point pPoint, int resizingWidth);
	
	public abstract Rectangle getCellRect(int rowIndex1, int columnIndex1);
	
	public abstract Rectangle getCellRectInModel(int rowIndex, int columnIndex);
	
	public abstract boolean columnCanResize(BillFormColumn2 billFormColumn);
	
	public abstract IGridState getTreeManageState();
	
	public abstract CellID getEditingCell();
	
	public abstract Color getBackground();
	
	public abstract void fireResized();
	
	public abstract IGridState getColumnResizingState();
	
	/**
	 * Each state getter returns an IGridState to pass to setState.
	 */
	public abstract IGridState getNormalState();
	
	public abstract Component toHostComponent();
	
	public abstract IBillViewer getIBillViewer();
}
