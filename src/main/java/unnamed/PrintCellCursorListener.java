/*
 * Mouse handler that reacts only to movement and picks the design pane's cursor from the context's
 * current operation state. In SELECT_CELL it hit-tests the table cell under the pointer and shows
 * a resize cursor near the cell's edges. In DRAW_TEXT and DRAW_PIC it hit-tests appended items and
 * chooses a cursor from the area of the item that is hit. Every other state, and any miss, gets
 * the default cursor. The table and the pane are fetched once in the constructor, while the state
 * is read again on every move.
 */
package unnamed;

import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.IOptState;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * 当鼠标在格子上浮动时的，改变鼠标样式的监听
 *
 */
public final class PrintCellCursorListener implements IOptState
{
    // 可以跟踪的属性：
    private IOptContext optContext = null;
    private PrintTable table = null;
    private PrintDesignPane designPane = null;
    
    public PrintCellCursorListener(IOptContext context)
    {
        this.optContext = context;
        this.table = this.optContext.getTable();
        this.designPane = this.optContext.getDesignPane();
    }
    
    /**
     * Clicks, drags, presses and the other mouse events are ignored; the cursor changes only in
     * mouseMoved.
     */
    @Override
    public final void mouseClicked(MouseEvent e)
    {
        
    }
    
    @Override
    public final void mouseDragged(MouseEvent e)
    {
        
    }
    
    @Override
    public final void mouseEntered(MouseEvent e)
    {
        
    }
    
    @Override
    public final void mouseExited(MouseEvent e)
    {
        
    }
    
    /**
     * 当鼠标移动时，就考虑进行鼠标样式的改变
     */
    @Override
    public final void mouseMoved(MouseEvent e)
    {
        // 获取一些基础信息：
        int state;
        
        // 不同场景就不同的鼠标样式：
        switch (state = this.optContext.getOptState())
        {
            case IOptContext.SELECT_CELL:
                // 尝试获取鼠标坐标的格子：
                PrintTableCellActions action = new PrintTableCellActions(this.table);
                Point targetPnt = e.getPoint();
                IntPair2 pair2 = this.table.hitTestCell(targetPnt);
                if (pair2 == null)
                {
                    this.designPane.setCursor(Cursor
                            .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    return;
                }

                // 进一步检查鼠标属于格子的哪个区域，等效于拖边框的功能
                int left, right, top, bottom;
                PrintCell cell = action.cellOf(pair2);
                Rectangle rect = cell.getDrawBound(this.table);
                top = rect.y;
                bottom = top + rect.height;
                left = rect.x;
                right = left + rect.width;
                
                // A band within 3 pixels of an edge counts as border, and the x test comes first,
                // so corners get the horizontal cursor. For a cell spanning x 100 to 200 and y 50
                // to 80, point (102, 65) gives E_RESIZE, (150, 52) gives S_RESIZE, and (150, 65)
                // gives the default cursor.
                if (targetPnt.x - 3 > left
                        && targetPnt.x + 3 < right)
                {
                    if (targetPnt.y - 3 > top
                            && targetPnt.y + 3 < bottom)
                    {
                        // 中间区域
                        this.designPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    } 
                    else
                    {
                        // 上下的边界宽度，可以调高度
                        this.designPane.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                    }
                } 
                else
                {
                    // 左右的边界宽度，可以调宽度
                    this.designPane.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                }
                break;
            case IOptContext.DRAW_TEXT:
            case IOptContext.DRAW_PIC:
                // 检查鼠标位置，是否放在锚点上，如果是则改变样式
                AppendInfo info = this.table.hitTestAppend(e.getPoint());
                if (info != null)
                {
                    int hitPos;
                    // Only areas 0 to 3 choose a resize cursor; any other value returned for a hit
                    // item gets the move cursor.
                    switch (hitPos = info.hitTestArea(e.getPoint()))
                    {
                        case 0:
                        case 2:
                            // 水平方向调整
                            this.designPane.setCursor(Cursor
                                    .getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                            break;
                        case 1:
                        case 3:
                            // 垂直方向调整
                            this.designPane.setCursor(Cursor
                                    .getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                            break;
                        default:
                            this.designPane.setCursor(Cursor
                                    .getPredefinedCursor(Cursor.MOVE_CURSOR));
                            break;
                    }
                } 
                else
                {
                    // 通用的样式改变：
                    this.designPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
                break;
            default:
                this.designPane.setCursor(Cursor
                        .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                break;
        }
    }
    
    @Override
    public final void mousePressed(MouseEvent e)
    {
        
    }
    
    @Override
    public final void mouseReleased(MouseEvent e)
    {
        
    }
}
