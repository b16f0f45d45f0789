/*
 * Drop-side listener that lets a cell dragged onto a JBillFormGrid swap two columns. The
 * constructor registers it on the grid's host component, and only when App.canPaint() is true.
 * While a drag moves over the grid, dragOver records the cell under the pointer in hoverCell, and
 * both dragExit and drop reset it to null. On drop, a CellID carried by the transfer gives the
 * source column and the cell hit at the drop point gives the target, and the two column indexes go
 * to fireDragSwapColumn.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;
import com.vellelia.myerp.core.App;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

/**
 * BillFormGrid的拖动目标，表示拖动之后的位置。
 * 
 */
public final class BillFormGridDropTarget implements DropTargetListener
{
    // 要监听的grid：
    private JBillFormGrid grid = null;

    // 当前坐标所在的格子
    private CellID hoverCell = null;

    /**
     * 构造器。 参数里 要注册一个 BillFormGrid。
     * 
     */
    public BillFormGridDropTarget(JBillFormGrid grid)
    {
        this.grid = grid;

        // 注册自己。
        if (App.canPaint())
        {
            // Constructing a DropTarget with a component attaches it to that component, so no
            // field keeps it. When canPaint is false, no drop target exists and none of the
            // callbacks below run.
            new DropTarget(this.grid.toHostComponent(), this);
        }
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde)
    {
    }

    /**
     * 拖拽离开，清除当前悬停的格子
     */
    @Override
    public void dragExit(DropTargetEvent dte)
    {
        // 代表所有的格子都不处于高亮：
        hoverCell = null;
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde)
    {
        // 进行坐标扫描，是否高亮当前有改动：
        Point currPoint = dtde.getLocation();
        CellID currHitCell;
        // hoverCell changes only when the pointer is over a cell that differs from the stored one;
        // moving off every cell leaves the last hit cell in place.
        if ((currHitCell = this.grid.hitTestCell(currPoint, true)) != null
                && !currHitCell.equals(hoverCell))
        {
            // 设置高亮的格子：
            hoverCell = currHitCell;
            return;
        }
    }

    @Override
    public void drop(DropTargetDropEvent dtde)
    {
        // Only the first offered flavour is read, and only a CellID there reaches the swap. Drags
        // carrying other data just clear the hover cell.
        Transferable tf = dtde.getTransferable();
        DataFlavor datas[] = tf.getTransferDataFlavors();
        try
        {
            // 获得传拖进来的数据，应该是源的格子数据：
            Object data = tf.getTransferData(datas[0]);
            CellID srcCell = data instanceof CellID ? (CellID) data : null;
            // 释放的鼠标坐标，根据坐标，去确定在哪个格子去执行逻辑：
            Point currPoint = dtde.getLocation();
            CellID targetCell;
            // The target comes from the drop location. For example, dragging from a cell in column
            // 2 and dropping on a cell in column 5 calls fireDragSwapColumn(2, 5), and dropping
            // outside every cell swaps nothing.
            if (srcCell != null && (targetCell = this.grid.hitTestCell(currPoint, true)) != null)
            {
                // 命中的格子，进行列的交换：
                this.grid.fireDragSwapColumn(srcCell.columnIndex,
                        targetCell.columnIndex);
            }
        } catch (UnsupportedFlavorException e)
        {
            // Read failures are only printed, and the hover cell is still cleared after the try
            // block.
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        // 代表所有的格子都不处于高亮：
        hoverCell = null;
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde)
    {

    }
}
