/*
 * Grid mouse state that resizes a column by dragging its header edge. mousePressed finds a
 * resizable column under the pointer and stores three things in the shared selection state from
 * getHeader(): the column, its index and a drag origin. mouseDragged turns each pointer x into a
 * new width, and mouseReleased reports the final width and restores the normal state. The press
 * must come first, since the other handlers read what it stores.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridOptContext;
import com.vellelia.myerp.billform.grid2.IGridState;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;

//列宽度调整
public final class ColumnResizeListener implements IGridState
{	
	private IGridOptContext gridContext = null;///所属表格
	/**
	 * Press x minus the column's width at that moment, so pos - dragStartX gives the new width.
	 * For example, a press at x=250 on an 80-wide column gives 170, and a drag to x=260 then means
	 * width 90.
	 */
	private int dragStartX;//鼠标拖动开始列的X坐标

	public ColumnResizeListener(IGridOptContext gridContext)
	{
		this.gridContext = gridContext;
	}	
	public final void init()
	{
		
	}

	public final void mouseClicked(GridArea c, MouseEvent e)
	{
	
	}

	public final void mouseEntered(GridArea c, MouseEvent e)
	{

	}

	public final void mouseExited(GridArea c, MouseEvent e)
	{

	}

	public final void mousePressed(GridArea activeArea, MouseEvent e)
	{
		GridSelectionState sel = this.gridContext.getHeader();
		//清除当前选择的事件
		sel.startColumn = null;
		sel.endColumn = null;
		sel.selectedRow = -1;
		sel.startRow = null;
		sel.selectedColumn = -1;
		
		//先从鼠标点击的位置，估算需要调整宽度的列
		Point pt = e.getPoint();
		int col = this.gridContext.columnAtPoint(pt);	
		BillFormTableModel2 model = this.gridContext.getModel();				
		if (col != -1)
		{
			//仔细算，获取需要调整的列
			col = this.gridContext.getResizingColumn(activeArea, pt, col);
			BillFormColumn2 columnRef = null;
			if (col != -1)//找到合列
			{
				columnRef = this.gridContext.getColumnByIndex(col);
			}			
			if (this.gridContext.columnCanResize(columnRef))//合列存在，并且可以调整宽度
			{
				sel.endColumn = columnRef;
				// Here selectedRow carries the column index, and the drag and release handlers
				// pass it on as that index.
				sel.selectedRow = col;
				this.dragStartX = pt.x - this.gridContext.getResizeColumnWidth(columnRef);
			}
		}
	}

	/**
	 * If mousePressed stored no column, only the clearing and the switch back to the normal state
	 * happen.
	 */
	public final void mouseReleased(GridArea c, MouseEvent e)
	{
		GridSelectionState sel = this.gridContext.getHeader();
		{
			int h = sel.selectedRow;
			BillFormColumn2 columnRef = sel.endColumn;
			if (columnRef != null)
			{
				//提示列宽度改变
				sel.grid.handleColumnResized(h, columnRef.getWidth());
			}
			
			h = this.gridContext.viewIndexForColumn(sel.startColumn);			
			this.updateHeader(0);
		}		
		sel.endColumn = null;
		sel.startColumn = null;	
		//重置当前状态
		this.gridContext.setState(this.gridContext.getNormalState());
	}
	
	public final void mouseDragged(GridArea c, MouseEvent e)
	{
		//根据移动的距离，动到一定距离后重新绘制下标题头			
		int pos = e.getX();
		GridSelectionState sel = this.gridContext.getHeader();
		BillFormColumn2 columnRef = sel.endColumn;
		int screenRow = sel.selectedRow;
		BillFormColumn2 startColumn = sel.startColumn;
		if (columnRef != null)
		{
			//上次改列的宽度
			int prevWidth = columnRef.getWidth();
			//新的列宽
			int delta = pos - this.dragStartX;
			// Dragging left past the origin gives width 0 rather than a negative width.
			if (delta < 0)
			{
				delta = 0;
			}
			//调整列宽
			this.gridContext.setResizeColumnWidth(columnRef, screenRow, delta, true);
			//提示改列大小
			this.gridContext.fireResized();				
			Container parentContainer = this.gridContext.getParentContainer();
			if (parentContainer != null && parentContainer instanceof JScrollPane)
			{
				JScrollPane scrollPane = (JScrollPane)parentContainer;
				Component headerComp = this.gridContext.toHostComponent();
				// In right-to-left layouts the host component grows by the width change. When it
				// is wider than the viewport and auto-resize is off, the view and the origin move
				// by the same change, so the next event measures from the moved edge.
				if(!parentContainer.getComponentOrientation().isLeftToRight() && this.gridContext!= null)//表格从右到左显示的情况处理
				{
					JViewport vp = scrollPane.getViewport();
					int extentWidth = vp.getWidth();
					int tableWidth = headerComp.getWidth();				
					delta = delta - prevWidth;/*变化的大小*/			
					tableWidth += delta;
					Dimension newSize = headerComp.getSize();
					newSize.width += delta;
					headerComp.setSize(newSize);				
					if (tableWidth >= extentWidth && this.gridContext.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF)
					{				
						Point p = vp.getViewPosition();
						// Clamps the view x to 0..tableWidth-extentWidth. For example, tableWidth
						// 500, extent 400, p.x 95 and delta 10 give min(100, 105) = 100.
						p.x= Math.max(0, Math.min(tableWidth - extentWidth, p.x + delta));
						vp.setViewPosition(p);		
						this.dragStartX = this.dragStartX + delta;
					}
				}
			}
		}
		else if (startColumn != null)
		{
			// Column-move branch: once the pointer passes half the neighbour's width in the drag
			// direction, the origin jumps by that width and the method returns before
			// updateHeader. For example, a neighbour 60 wide and a delta of 31 move dragStartX by
			// 60.
			BillFormTableModel2 gridModel = this.gridContext.getModel();
			int delta = pos - this.dragStartX;
			//移动方向
			int direction = delta < 0 ? -1 : 1;
			//当前要移动的列
			int prevColumnIndex = this.gridContext.viewIndexForColumn(startColumn);
			int targetColumnIndex = prevColumnIndex + direction;
			int columnCount = gridModel.getColumnCount();
			if (targetColumnIndex >= 0 && targetColumnIndex < columnCount)
			{
				BillFormColumn2 targetColumn = gridModel.getColumnByIndex(targetColumnIndex);
				int targetColumnWidth = targetColumn.getWidth();
				//当前移动的像素大于目标列宽的1/2的时候，就改变换列拖动的坐标
				if (Math.abs(delta) > (targetColumnWidth / 2))
				{
					this.dragStartX = this.dragStartX + (direction * targetColumnWidth);
					return;
				}
			}
			this.updateHeader(delta);			
		}
	}
	
	public final void mouseMoved(GridArea c, MouseEvent e)
	{
	
	}
	
	private void updateHeader(int delta)
	{
		GridSelectionState sel = this.gridContext.getHeader();
		
	}
}
