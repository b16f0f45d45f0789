/*
 * A state handler that draws a new link from a flow node on a graph, driven by the controller's
 * mouse events. The first press records the source node. Each move or drag then draws a dashed
 * rubber line from the source's border to the pointer and sets the cursor by whether
 * controller.canLink accepts the hovered cell. A release ends the gesture after a drag, or after a
 * move followed by a second press. At that point it reports a new link to the controller, to a
 * target node or with a null target, and reset hands control back to the controller's default
 * state.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.IOptState;
import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.common.geometry.Geometry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

/**
 * 连接拖拽操作的状态事件监听
 */
public final class LinkDragListener implements IOptState
{

    private GraphMouseHandler2 controller = null;

    /**
     * Set on the first press; the motion and release handlers dereference it, so a press must come
     * first.
     */
    private FlowNode source = null;

    /**
     * Endpoints of the last rubber line drawn; null means none has been drawn since the last
     * reset.
     */
    private Point prevStart = null;

    private Point prevEnd = null;

    /**
     * Presses since the last reset; a value of 2 marks the second click of a click, move, click
     * link.
     */
    private int pressCount = 0;

    /**
     * Set by the latest motion event; dragging and moving are never both true.
     */
    private boolean dragging = false;

    private boolean moving = false;

    public LinkDragListener(GraphMouseHandler2 controller)
    {
        this.controller = controller;
    }

    @Override
    public final void mouseClicked(Object source, MouseEvent e)
    {
    }

    @Override
    public final void mouseDragged(Object source, MouseEvent e)
    {
        if (!this.source.isLinkable())
        {
            return;
        }
        this.dragging = true;
        this.moving = false;
        drawRubberLine(e);
    }

    @Override
    public final void mouseEntered(Object source, MouseEvent e)
    {
    }

    @Override
    public final void mouseExited(Object source, MouseEvent e)
    {
    }

    @Override
    public final void mouseMoved(Object source, MouseEvent e)
    {
        if (!this.source.isLinkable())
        {
            return;
        }
        // A plain move means the button was released after the first press, so the link will
        // finish on a second click.
        this.dragging = false;
        this.moving = true;
        drawRubberLine(e);
    }

    private void drawRubberLine(MouseEvent e)
    {
        Point point = e.getPoint();

        GraphModel model = this.controller.graph.getActiveModel();
        DiagramElement mouseOnCell = model.findAt(point.x, point.y);
        if (this.controller.canLink(this.source, mouseOnCell))
        {
            this.controller.graph.setHandCursor();
        }
        else
        {
            this.controller.graph.setLinkNoDropCursor();
        }

        // 绘制鼠标拖拽线之前先计算起始点与终止点坐标
        Point p1 = new Point(source.getCenterX(), source.getCenterY());
        Point p2 = point;

        // 起始点取连接线与源节点边界的交点
        Rectangle boundsRect = source.getBoundsRect();
        // Clips the start to the source node's border along the line toward the pointer.
        p1 = Geometry.calcPointOfIntersectionRect(p1, p2, boundsRect);

        // Draws directly on the component's Graphics, so the line lasts only until the next
        // repaint.
        Graphics graphics = this.controller.graph.getGraphics();
        Color canvasBackground = this.controller.graph.getBackground();
        Color oldColor = graphics.getColor();
        // Color and stroke (3 pixels, dashed) are restored after drawing, leaving the shared
        // Graphics as it was.
        graphics.setColor(ColorUtil.parseColor("72,a5,ea"));
        // 设置画布样式
        Stroke oldStroke = ((Graphics2D) graphics).getStroke();
        ((Graphics2D) graphics).setStroke(new BasicStroke(3.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F, new float[] { 8.0F, 7.0F }, 0.0F));

        //绘制鼠标拖拽线
        RubberTool.drawSolidRubberLine(graphics, this.prevStart != null, canvasBackground, this.prevStart, this.prevEnd, p1, p2, 1);
        // 绘制完成后将画布样式设置为默认的
        ((Graphics2D) graphics).setStroke(oldStroke);
        graphics.setColor(oldColor);

        // Kept so the next RubberTool call receives this line as the previous one along with its
        // new endpoints.
        this.prevStart = p1;
        this.prevEnd = p2;
    }

    @Override
    public final void mousePressed(Object source, MouseEvent e)
    {
        if (this.pressCount == 0)
        {
            // Later presses keep the original source, so the second click does not replace it.
            this.source = (FlowNode) source;
        }
        this.pressCount++;
    }

    @Override
    public final void mouseReleased(Object source, MouseEvent e)
    {
        // A non-linkable source ends the gesture without a link.
        if (!this.source.isLinkable())
        {
            reset();
            return;
        }

        GraphModel model = this.controller.graph.getActiveModel();

        if (this.moving)
        {
            // The first release in move mode has pressCount 1 and does nothing, so the user can
            // move and click again to finish.
            if (this.pressCount == 2)
            {
                Point currentPoint = e.getPoint();
                DiagramElement cell = model.findAt(currentPoint.x, currentPoint.y);
                if (cell != null)
                {
                    // Only cells of primary type 0 are considered. A swim line or empty space
                    // gives a null target, and a refused canLink sends nothing. Each of these
                    // paths still resets.
                    if (cell.getPrimaryType() == 0)
                    {
                        if (!cell.isSwimLine())
                        {
                            if (this.controller.canLink(this.source, cell))
                            {
                                this.controller.notifyNewLink(this.source, (FlowNode) cell, currentPoint.x, currentPoint.y);
                            }
                        }
                        else
                        {
                            this.controller.notifyNewLink(this.source, null, currentPoint.x, currentPoint.y);
                        }
                    }
                }
                else
                {
                    this.controller.notifyNewLink(this.source, null, currentPoint.x, currentPoint.y);
                }
                reset();
                this.controller.graph.repaint();
            }
        }

        else if (this.dragging)
        {
            // Same target rules as the move branch, but with no press count needed.
            Point currentPoint = e.getPoint();
            DiagramElement cell = model.findAt(currentPoint.x, currentPoint.y);
            if (cell != null)
            {
                if (cell.getPrimaryType() == 0)
                {
                    if (!cell.isSwimLine())
                    {
                        if (this.controller.canLink(this.source, cell))
                        {
                            this.controller.notifyNewLink(this.source, (FlowNode) cell, currentPoint.x, currentPoint.y);
                        }
                    }
                    else
                    {
                        this.controller.notifyNewLink(this.source, null, currentPoint.x, currentPoint.y);
                    }
                }
            }
            else
            {
                this.controller.notifyNewLink(this.source, null, currentPoint.x, currentPoint.y);
            }
            reset();
            this.controller.graph.repaint();
        }
        // The cursor is restored on every release, even when a click, move, click gesture is still
        // in progress.
        this.controller.graph.setDefaultCursor();
    }

    @Override
    public final void reset()
    {
        this.controller.currentState = this.controller.defaultState;
        this.pressCount = 0;
        this.prevStart = null;
        this.prevEnd = null;
        this.source = null;
        this.dragging = false;
        this.moving = false;
    }

    @Override
    public final void rightMouseReleased(Object source, MouseEvent e)
    {
    }

    @Override
    public final void resetRubber()
    {
        // Forgets the drawn endpoints without repainting, so the next draw has no previous line to
        // clear.
        this.prevStart = null;
        this.prevEnd = null;
    }
}
