/*
 * Keeps the grid's selected cell spans and its focused cell. Every entry point funnels into
 * addCellSpan, which reshapes the span according to the select mode. It then hands the span to the
 * model for merge adjustment before storing it. In each of the three modes the list is cleared
 * first, so it holds at most one span; any other mode value adds nothing. isSelected and
 * getSoleCellSpan read that list, and the focus cell is one object updated in place.
 */
package com.vellelia.myerp.billform.grid2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 接管表格的选择状况。表格由多个单元组成。跨单元可形成一个单元块。他们可以是类似于Excel的那种选择单元，也可以是联合的。如下所示：
 * 
 * <pre>
 *     |一|二|三|四|五|
 *  ---------------------------
 *  Ⅰ  | |C| | | |
 *  ---------------------------
 *  Ⅱ  | | | | | |
 *  ---------------------------
 *  Ⅲ  | | | | | |
 *  ---------------------------
 *  Ⅳ  | |D| | | |
 *  ---------------------------
 *  Ⅴ  | | | | | |
 *  ---------------------------
 * </pre>
 * 
 * 从C到D的所有单元格应该被标记成被选中的样子。
 */
public class GridSelectDelegate
{
    /**
     * Used both for merge adjustment and for the column count in row mode.
     */
    BillFormTableModel2 _model = null;

    public static final int NORMAL_MODE = 0;// 正常选择，即类似Excel的选择方式
    public static final int ROW_MODE = 1;// 整行选择方式
    public static final int CELL_MODE = 2;// 单元格选择方式
    
    public GridSelectDelegate(BillFormTableModel2 model)
    {
	_model = model;
    }

    /** 所有的选择区域 */
    private ArrayList<CellSpan2> vecCellSpan = new ArrayList<CellSpan2>();

    /** 当前获得焦点的单元格 */
    private CellID focusCell = new CellID(-1, -1);

    /**
     * 重置获得焦点的单元格。
     */
    public void resetFocusCell()
    {
	if (focusCell != null)
	{
	    focusCell.setCellID(-1, -1);

	}
    }

    /**
     * 重置所有的选择区域。
     */
    public void clear()
    {
	vecCellSpan.clear();
    }

    public void setFocusCell(CellID cellID)
    {
	focusCell.setCellID(cellID);
    }

    public void setFocusCell(int row, int column, boolean bSetSelected)
    {
	if ( bSetSelected )
	{
	    clear();
	}
	if (row !=-1 && column!=-1 )
	{
	  // Argument order is (left, top, right, bottom, row, column), so a single cell becomes a 1×1
	  // span centred on itself.
	  addCellSpan(column, row, column, row, row, column); 
	}
	// The focus moves even when row or column is -1, which is how the focus is cleared without
	// adding a span.
	focusCell.setCellID(row, column);
    }

    public void setFocusCell(int left, int top, int right, int bottom,
	    boolean bSetSelected)
    {
	if ( bSetSelected )
	{
	    clear();
	}
	if ( left !=-1 && top!=-1 && right!=-1 && bottom!=-1 )
	{
	    addCellSpan(left,top,right,bottom,top,left);
	}
	// The focus goes to the top-left corner of the rectangle.
	focusCell.setCellID(top, left);
    }

    public CellID getFocusCell()
    {
	return this.focusCell;
    }

    private void pAddCellSpan(CellSpan2 cellSpan)
    {
	_model.AdjustCellSpanForMerge(cellSpan);
	// The list stores the span object after the model has handled it, not a copy.
	vecCellSpan.add(cellSpan);
    }

    public void addCellSpan(int left, int top, int right, int bottom,
	    int row, int column)
    {
	CellSpan2 cs = new CellSpan2(left, top, right, bottom);
	addCellSpan(cs, row, column);
    }
    
    public void addCellSpan( CellID p1, CellID p2, CellID cc )
    {
	// CellSpan2 takes (left, top, right, bottom), so columns come from columnIndex and rows from
	// rowIndex.
	CellSpan2 cs = new CellSpan2(p1.columnIndex,p1.rowIndex,p2.columnIndex,p2.rowIndex);
	addCellSpan(cs, cc.rowIndex, cc.columnIndex);
    }
    
    /**
     * 按当前的选择模式添加选择区域。
     * 
     * @param cellSpan
     * @param centerCellRow
     * @param centerCellColumn
     */
    public void addCellSpan(CellSpan2 cellSpan, int centerCellRow, int centerCellColumn)
    {
	cellSpan.correct();

	switch ( _selectMode )
	{
	    case NORMAL_MODE:
	    	vecCellSpan.clear();
	    	pAddCellSpan(cellSpan);
	    	break;
	    case CELL_MODE:
	    	vecCellSpan.clear();
	    	// Cell mode ignores the span's extent: a drag from (1,1) to (4,3) with centre (2,2)
	    	// selects only (2,2).
	    	cellSpan.top = centerCellRow;
		cellSpan.bottom = centerCellRow;
		cellSpan.left = centerCellColumn;
		cellSpan.right = centerCellColumn;
		pAddCellSpan(cellSpan);
	    	break;
	    case ROW_MODE:
	       vecCellSpan.clear();
	       cellSpan.top = centerCellRow;
	       cellSpan.bottom  = centerCellRow;
	       // Row mode widens to the full row. With 5 columns and centre row 3, the span is left 0,
	       // right 4, top and bottom 3.
	       cellSpan.left = 0;
	       cellSpan.right = _model.getColumnCount() -1;
	       pAddCellSpan(cellSpan);
	       break;
	}
    }

    /**
     * 查明指定的单元是否被选中。
     * @param row
     * @param column
     * @return
     */
    public boolean isSelected( int row,int column )
    {
	// Stops at the first span containing the cell. An empty list gives false.
	Iterator<CellSpan2> iter = vecCellSpan.iterator();
	boolean a = false;
	CellSpan2 cs = null;
	while ( iter.hasNext() )
	{
	    cs = iter.next();
	    a = cs.inRange(row,column);
	    if ( a )
	    {
		break;
	    }
	}
	return a;
    }
    
    public boolean isFocusCell( int row,int column )
    {
	return focusCell.rowIndex == row && focusCell.columnIndex == column;
    }
    

    /** 选择模式。 */
    private int _selectMode = NORMAL_MODE;

    public void setSelectMode(int selectMode)
    {
	_selectMode = selectMode;
    }

    public int getSelectMode()
    {
	return _selectMode;
    }

    public ArrayList<CellSpan2> getCellSpans()
    {
	// Returns the live list, so changes a caller makes alter the selection directly.
	return vecCellSpan;
    }
    
    public int getFocusRow()
    {
	return focusCell.rowIndex;
    }
    
    public int getFocusColumn()
    {
	return focusCell.columnIndex;
    }
    public CellSpan2 getSoleCellSpan()
    {
	CellSpan2 cs = null;
	// Returns null for none or for several spans.
	if ( vecCellSpan.size()==1 )
	{
	    cs = vecCellSpan.get(0);
	}
	return cs;
    }

}
