/*
 * Editing mode that draws a link between two nodes. The first press records the start node. Moves
 * and drags then draw a rubber line from that node's border to the pointer and set a cursor based
 * on whether the listener allows a link to the node under it. A second press, or a release over a
 * target node, runs realAddLink. That method asks the listener to check and create the link, then
 * resets the fields and returns to the normal state. A first press on empty space, or a second
 * press that fails, also resets and leaves the mode.
 */
package com.vellelia.myerp.billform.classicgraph.state;

import com.vellelia.myerp.billform.classicgraph.IModelDesignerPaneListener;
import com.vellelia.myerp.billform.classicgraph.IOperationContext;
import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.diagram.IDiagramType;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.common.geometry.Geometry;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

public class NewLinkState implements IOperationState {
    protected IOperationContext context;
    /**
     * Link-allowed and link-refused cursors, loaded the first time a rubber line is drawn.
     */
    private Cursor linkCursor = null;
    private Cursor notLinkCursor = null;
    /**
     * Endpoints of the rubber line last drawn, kept so the next draw can paint over it; both are
     * null until the first draw.
     */
    private Point oldStart; // 起点
    private Point oldEnd; // 终点

    public NewLinkState(IOperationContext context) {
        this.context = context;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        try {
            handleRubber(e.getPoint());
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Runs on every move and drag: it updates the cursor, then redraws the rubber line directly on
     * the pane's Graphics instead of through a repaint.
     */
    private void handleRubber(Point p) throws Throwable {
        ModelMainDrawPane mainDrawPane = context.getDrawPane();
        IModelDesignerPaneListener paneListener = context.getPaneListener();
        // 这里开始实现像画笔那样线条跟着指针走
        BaseAbstractNode toNode = mainDrawPane.hitTestNode(p);
        if (linkCursor == null) {
            linkCursor = Toolkit.getDefaultToolkit().createCustomCursor(ResourceUtil.getImage("transition_cursor.png"),
                    new Point(1, 1), "");
        }
        if (this.notLinkCursor == null) {
            notLinkCursor = Toolkit.getDefaultToolkit().createCustomCursor(ResourceUtil.getImage("notLink.png"),
                    new Point(1, 1), "");
        }
        // The listener decides whether fromNode may link to the node under the pointer; toNode may
        // be null when the pointer is over empty space.
        if (paneListener.fireChangeLinkCursor(this.fromNode, toNode)) { // 根据状态函数判断
            mainDrawPane.setCursor(linkCursor);
        } else {
            mainDrawPane.setCursor(notLinkCursor);
        }
        // 从起点节点边框到指针位置画橡皮线，并擦除上一次的线
        Point start = new Point(fromNode.getStartX() + fromNode.getWidth() / 2, fromNode.getStartY() + fromNode.getHeight() / 2);
        Point end = p;
        // The line starts at the node's centre and is clipped to its border; a node at (100,50)
        // sized 80x40 has centre (140,70), and the segment toward the pointer leaves the rectangle
        // where the line is drawn from.
        Rectangle rect1 = new Rectangle(fromNode.getStartX(), fromNode.getStartY(), fromNode.getWidth(), fromNode.getHeight());
        Point newStart = Geometry.calcPointOfIntersectionRect(start, end, rect1);
        Graphics g = mainDrawPane.getGraphics();
        Color wipeColor = mainDrawPane.getBackground();
        // Passing oldStart != null tells the tool whether an earlier segment exists to be painted
        // over in the background colour before the new one is drawn.
        RubberTool.drawSolidRubberLine(g, oldStart != null, wipeColor, oldStart, oldEnd, newStart, p, 1);
        oldStart = newStart;
        oldEnd = p;

    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        try {
            handleRubber(e.getPoint());
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    // 必须记录起点元素是谁
    private BaseAbstractNode fromNode = null;
    // 为了满足两次点击才能确定两个点，故使用该变量进行计数
    private int pressCount = 0;

    @Override
    public void mousePressed(MouseEvent e) {
        ModelMainDrawPane mainDrawPane = context.getDrawPane();
        // 第一次点击：选择起点
        if (pressCount == 0) {
            // 先判断当前点击在哪个元素上
            BaseElement element = mainDrawPane.getModel().getHitElement(e.getPoint());
            if (element == null) {
                // 说明未选中任何元素，状态恢复至初始
                resetState();
                return;
            }
            // 记录起点节点
            if (element != null && element instanceof BaseAbstractNode) {
                fromNode = (BaseAbstractNode) element;
            }
            // Counts the first press even when the hit element is not a node, in which case
            // fromNode stays null.
            pressCount++;
        } else if (pressCount == 1) {
            // 获取当前连线状态判断是否可以存在
            if (!realAddLink(e.getPoint())) {
                // 连接失败，状态复原
                resetState();
            }
        }
        // 重绘整个面板
        mainDrawPane.repaint();
    }

    /**
     * Puts every per-link field back to its start value, so the next use of this state begins with
     * a first press again.
     */
    private void resetState() {
        ModelMainDrawPane mainDrawPane = context.getDrawPane();
        pressCount = 0;
        fromNode = null;
        oldStart = null;
        oldEnd = null;
        mainDrawPane.resetNodeToolButton();
        context.setCurrentState(context.getNormalState()); // 初始化为添加连接线之前的状态
        mainDrawPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // A release over a valid target completes the link without a second click; a false result
        // is ignored, so the state keeps waiting for the second press.
        realAddLink(e.getPoint());
    }

    /**
     * Holds the last link the listener created; resetState does not clear it.
     */
    protected BaseLink newLink = null;

    /**
     * 实际执行添加连接线动作的重要函数
     */
    public boolean realAddLink(Point p) {
        ModelMainDrawPane mainDrawPane = context.getDrawPane();
        IModelDesignerPaneListener paneListener = mainDrawPane.getModelDesignerPaneListener();
        // 获取连接线的类型
        IDiagramType linktype = mainDrawPane.getDesignPane().getLinkDiagramType();
        // The context's pending element type is turned into a position within the link diagram
        // type, which fireNewLink takes together with the type.
        int index = linktype.getIndexByID(context.getNewElementType());
        BaseAbstractNode toNode = mainDrawPane.hitTestNode(p);
        // A link is made only when a node is under the point and the listener accepts the pair;
        // otherwise nothing changes here and the caller decides whether to reset.
        if (toNode != null && paneListener.fireCheckNewLink(fromNode, toNode)) {
            newLink = paneListener.fireNewLink(linktype, index, fromNode, toNode);
            resetState();
            // 重绘
            mainDrawPane.repaint();
            return true;
        } else {
            return false;
        }
    }
}
