/*
 * Mouse state of the print designer that resizes a table row by dragging its border. mousePressed
 * picks the row, or the table top, and its drag limit. mouseDragged draws a rubber line that
 * follows the pointer. mouseReleased turns the drag distance into a RowHeightAdjustCmd, runs it
 * through the table's command invoker and hands control back to the normal state. A press must
 * come before drags, since dragging reads the limit the press sets.
 */
package unnamed;

import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.IOptState;
import com.vellelia.myerp.printvo.PrintCmdInvoker;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintRow;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

public final class PrintRowResizeState implements IOptState {
    private IOptContext context = null;

    /**
     * 上一次绘制橡皮线的位置
     */
    private Point anchorPoint = null;

    /**
     * 最后鼠标拖动释放时所在的位置坐标
     */
    private Point dragPoint = null;

    /**
     * true , 表示正在调整行高
     */
    private boolean resizing = false;
    /**
     * 帮助类
     */
    private Formatter2 formatHelper = new Formatter2();

    /**
     * 调整高度的行
     */
    private PrintRow resizedRow = null;
    
    /**
     * 该行的最小高度
     */
    private Integer minRowHeight;
    
    /**
     * 调整后的新高度
     */
    private Integer newRowHeight;

    public PrintRowResizeState(IOptContext context) {
        this.context = context;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
        // Example: pressed at y 120 with a limit of 20, a drag to y 95 moves up 25 and is ignored;
        // downward drags are always drawn.
        PrintDesignPane designPane = context.getDesignPane();
        Dimension size = context.getClientSize();
        dragPoint = e.getPoint();
        Point pressPoint = context.getPressedPoint();
        //如果向上拖动的距离超过该行高度，那么返回
        if (pressPoint.y - dragPoint.y > minRowHeight) {
            return;
        }

        // The flag is true when a line was drawn before, and that line's endpoints are passed with
        // it; the new line spans the full client width at the pointer's y.
        RubberTool.drawRubberLine(designPane.getGraphics(), (this.anchorPoint != null), designPane.getBackground(),
                (this.anchorPoint == null ? null : new Point(0, anchorPoint.y)),
                (this.anchorPoint == null ? null : new Point(size.width, anchorPoint.y)), new Point(0, dragPoint.y),
                new Point(size.width, dragPoint.y), 1);
        this.anchorPoint = dragPoint;
        // Marks that a line was drawn, which mouseReleased needs before it acts.
        this.resizing = true;
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        PrintTable tbl = context.getTable();
        // 获取鼠标单击选中的单元格ID
        IntPair2 startID = context.getStartCellID();
        PrintRow row = tbl.getRow(startID.first);
        // 记录鼠标单击时的位置
        Point pressPoint = context.getPressedPoint();
        this.resizing = false;

        int rowStartY = tbl.getDrawRowTop(row);
        // 通过鼠标按压位置和所选row的drawtop和drawheight，判断所选格子是否是要修改高度的格子
        int rowEndY = rowStartY + row.getDrawRowheight();
        // Uses a 3-pixel margin. With the row drawn from y 100 to 120, a press at 102 targets the
        // border above, 118 targets this row's bottom border, and 110 targets neither, leaving the
        // previous target and limit in place.
        if (pressPoint.y - 3 <= rowStartY) {// 按到了上一个格子
            // 已是第一行，调整的是表格顶部
            if (row.getRowIndex() == 0) {
                this.resizedRow = null;
                // A null row stands for the table top; its top offset, converted to pixels, limits
                // the upward drag.
                this.minRowHeight = Formatter2.toPixels(tbl.getTabletop());
            } else {
                this.resizedRow = tbl.getRow(row.getRowIndex() - 1);
                this.minRowHeight = this.resizedRow.getDrawRowheight();
            }
        } else if (pressPoint.y + 3 >= rowEndY) {// 按到了这个格子
            this.resizedRow = row;
            this.minRowHeight = this.resizedRow.getDrawRowheight();
        }
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        // A release without any drag changes nothing and keeps this state active.
        PrintDesignPane designPane = context.getDesignPane();
        PrintTable tbl = context.getTable();
        PrintCmdInvoker cmdInvoker = tbl.getCmdInvoker();
        Point pressPoint = designPane.getPressedPoint();
        //只有调整了高度之后才会操作,否则不会做任何操作
        if (this.resizing) {
            // Integer arithmetic: pressed at y 120 and last drawn at 100 gives 20*254/96 = 52
            // after truncation; a downward drag gives a negative value.
            newRowHeight = (pressPoint.y - anchorPoint.y) * 254 / 96;
            RowHeightAdjustCmd cmd;
            if (this.resizedRow == null) {
                // -1 stands for the table top, chosen in mousePressed when the first row's upper
                // border was pressed.
                cmd = new RowHeightAdjustCmd(tbl, -1, newRowHeight);
            } else {
                cmd = new RowHeightAdjustCmd(tbl, this.resizedRow.getRowIndex(), newRowHeight);
            }
            cmdInvoker.execute(cmd);

            // Cleared so the next resize does not try to erase a line left over from this one.
            this.anchorPoint = null;

            context.setCurrentState(context.getNormalState());
            designPane.repaint();
        }
    }
}
