/*
 * Builds a connector between two flow nodes as a polyline and draws it with an arrowhead and an
 * optional label. The polyline runs from the source outline to a control point 30 px outside the
 * source, straight to a control point 30 px outside the target, then into the target outline.
 * direction chooses whether those offsets are horizontal (0) or vertical (1), and transitionType
 * picks the dash pattern. calcAnchor must run before draw, ptInLine or the bounds getters, because
 * it sets the endpoints, handles, arrowhead and path they read. For direction 0 or 1, when the
 * node centers share an X or a Y, one straight segment joins the node edges instead.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.billform.exgraph.base.ILinkLine;
import com.vellelia.myerp.common.geometry.Geometry;
import com.vellelia.myerp.common.geometry.PointPair;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Path2D;

/**
 * 表示折弯的直线对象。
 */
public final class ElbowLinkLine implements ILinkLine {

    /**
     * 起点X。
     */
    private int beginX = -1;
    /**
     * 起点Y。
     */
    private int beginY = -1;
    /**
     * 终点X。
     */
    private int endX = -1;
    /**
     * 终点Y。
     */
    private int endY = -1;
    /**
     * 控制点1X。
     */
    private int ctrl1X = -1;
    /**
     * 控制点1Y。
     */
    private int ctrl1Y = -1;
    /**
     * 控制点2X。
     */
    private int ctrl2X = -1;
    /**
     * 控制点2Y。
     */
    private int ctrl2Y = -1;
    /**
     * 箭头点1X。
     */
    private int arrowX1 = -1;
    /**
     * 箭头点1Y。
     */
    private int arrowY1 = -1;
    /**
     * 箭头点2X。
     */
    private int arrowX2 = -1;
    /**
     * 箭头点2Y。
     */
    private int arrowY2 = -1;
    /**
     * 起点热点。
     */
    private Rectangle beginHandle = new Rectangle(0, 0, 0, 0);
    /**
     * 终点热点。
     */
    private Rectangle endHandle = new Rectangle(0, 0, 0, 0);
    /**
     * Shape stroked by draw. It is rebuilt on every calcAnchor call and stays null until the first
     * one.
     */
    private Path2D.Double path = null;

    /**
     * 1：绘制向上向下状态线<br> 0：绘制向左向右状态线
     * (the first segment of the line is 0 - horizontal, 1 - vertical)
     */
    public int direction = 0;
    /**
     * Read only by draw: 1 and 2 select a dash pattern, and any other value keeps the solid
     * stroke.
     */
    private int transitionType = 0;

    /**
     * 构造函数。
     */
    public ElbowLinkLine() {
    }

    public ElbowLinkLine(int theLineType) {
        this.direction = theLineType;
    }

    @Override
	public final void setTransitionFunctionType(int transitionType) {
        this.transitionType = transitionType;
    }

    /**
     * Places the control points, clips both ends to the node outlines, and rebuilds the handles,
     * arrowhead and path. Rerun it whenever a node moves.
     */
    @Override
	public final void calcAnchor(FlowNode fromNode, FlowNode toNode) {

        Rectangle rectStart = fromNode.getBoundsRect();
        Rectangle rectEnd = toNode.getBoundsRect();

        // ctrl1 leaves 30 px beyond the source's facing side edge, and ctrl2 stops 30 px before
        // the target's facing side, each at its node's center height. With a source right of 120
        // and center Y 50, and a target x of 300 and center Y 200, this gives ctrl1 (150,50) and
        // ctrl2 (270,200). A direction other than 0 or 1 keeps the earlier control points.
        if (direction == 0) {

            // 起点<终点
            if (fromNode.getCenterX() < toNode.getCenterX()) {
                ctrl1X = fromNode.getRight() + 30;
                ctrl2X = toNode.getX() - 30;
            }
            else if (fromNode.getCenterX() == toNode.getCenterX()) {
                ctrl1X = fromNode.getCenterX();
                ctrl2X = toNode.getCenterX();
            }
            else {
                ctrl1X = fromNode.getX() - 30;
                ctrl2X = toNode.getRight() + 30;
            }
            ctrl1Y = fromNode.getCenterY();
            ctrl2Y = toNode.getCenterY();
        }

        else if (this.direction == 1) {
            ctrl1X = fromNode.getCenterX();
            ctrl2X = toNode.getCenterX();
            // 起点在终点上方
            if (fromNode.getCenterY() < toNode.getCenterY()) {
                ctrl1Y = fromNode.getBottom() + 30;
                ctrl2Y = toNode.getY() - 30;
            }
            // 起点与终点同高
            else if (fromNode.getCenterY() == toNode.getCenterY()) {
                ctrl1Y = fromNode.getCenterY();
                ctrl2Y = toNode.getCenterY();
            }
            // 起点在终点下方
            else {
                ctrl1Y = fromNode.getY() - 30;
                ctrl2Y = toNode.getBottom() + 30;
            }
        }

        // 计算与起点的相交边
        Point ptFrom = new Point(fromNode.getCenterX(), fromNode.getCenterY());
        Point ptP2;
        // With a bend, the source edge is found along the leg toward ctrl1; otherwise it is found
        // along the center-to-center line.
        if (ctrl2X != ctrl1X && ctrl2Y != ctrl1Y) {
            ptP2 = new Point(ctrl1X, ctrl1Y);
        }
        else {
            ptP2 = new Point(toNode.getCenterX(), toNode.getCenterY());
        }
        Point theStartPoint = Geometry.calcPointOfIntersectionRect(ptFrom,
                ptP2, rectStart, 0);
        if (theStartPoint == null)// 如果不存在相交边，则重用起点
        {
            theStartPoint = ptFrom;
        }
        // 计算与终点的交点
        Point ptP1;
        // Mirrors the start: the target edge is found along the leg from ctrl2, or along the
        // center-to-center line.
        if (ctrl2X != ctrl1X && ctrl2Y != ctrl1Y) {
            ptP1 = new Point(ctrl2X, ctrl2Y);
        }
        else {
            ptP1 = new Point(fromNode.getCenterX(), fromNode.getCenterY());
        }
        Point ptEnd = new Point(toNode.getCenterX(), toNode.getCenterY());
        Point theEndPoint = Geometry.calcPointOfIntersectionRect(ptP1, ptEnd,
                rectEnd, 2);
        if (theEndPoint == null)// 如果不存在交点，则重用终点
        {
            theEndPoint = ptEnd;
        }

        beginX = theStartPoint.x;
        beginY = theStartPoint.y;
        endX = theEndPoint.x;
        endY = theEndPoint.y;
        // Each handle is a 7x7 square centered on its point, covering three pixels either side.
        beginHandle.setBounds(beginX - 3, beginY - 3, 7, 7);
        endHandle.setBounds(endX - 3, endY - 3, 7, 7);

        PointPair thePointPair = null;
        // The arrowhead follows the final leg, from ctrl2 when bent and from the begin point when
        // straight.
        if (ctrl2X != ctrl1X && ctrl2Y != ctrl1Y) {
            thePointPair = Geometry.calcArrow(ctrl2X, ctrl2Y, endX, endY, 10, 5);
        }
        else {
            thePointPair = Geometry.calcArrow(beginX, beginY, endX, endY, 10, 5);
        }
        arrowX1 = thePointPair.firstPoint.x;
        arrowY1 = thePointPair.firstPoint.y;
        arrowX2 = thePointPair.secondPoint.x;
        arrowY2 = thePointPair.secondPoint.y;
        path = new Path2D.Double();

        // The bent path is three straight legs with no rounding. This branch needs both
        // coordinates of the control points to differ, so the middle leg from ctrl1 to ctrl2 is
        // always diagonal.
        if (ctrl2X != ctrl1X && ctrl2Y != ctrl1Y) {
            path.moveTo(beginX, beginY);
            path.lineTo(this.ctrl1X, this.ctrl1Y);
            path.lineTo(ctrl2X, ctrl2Y);
            path.lineTo(endX, endY);
        }
        else {
            path.moveTo(beginX, beginY);
            path.lineTo(endX, endY);
        }

    }

    /**
     * Uses a 1 px stroke and restores the caller's stroke after the label is drawn.
     */
    @Override
	public final void draw(Graphics g, boolean isChosen, boolean bFlag,
            IElementDrawAspect drawAspect, String theShowExpr) {
        Stroke old = ((Graphics2D) g).getStroke();
        ((Graphics2D) g).setStroke(new BasicStroke(1));
        // transitionType 1 and 2 use a butt-capped dashed stroke with the SIGNAL_STROKE_CUT or
        // LINK_STROKE_CUT dash array.
        if (this.transitionType == 1) {
            BasicStroke signal1 = new BasicStroke(1f, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_ROUND, 3.5f, SIGNAL_STROKE_CUT, 0f);
            ((Graphics2D) g).setStroke(signal1);
        }
        else if (this.transitionType == 2) {
            BasicStroke link1 = new BasicStroke(1f, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_ROUND, 3.5f, LINK_STROKE_CUT, 0f);
            ((Graphics2D) g).setStroke(link1);
        }
        ((Graphics2D) g).draw(path);
        // Filled triangle tipped at the clipped end; the dashed stroke does not affect it.
        int axpoints[] = { arrowX1, arrowX2, endX };
        int aypoints[] = { arrowY1, arrowY2, endY };
        g.fillPolygon(axpoints, aypoints, 3);
        // Selection shows only the begin and end handles, since this line keeps no middle handle;
        // the previous color is restored afterwards.
        if (isChosen == true) {
            Color oldColor = g.getColor();
            g.setColor(ANCHOR_COLOR);
            g.fillRect(beginHandle.x, beginHandle.y, beginHandle.width,
                    beginHandle.height);
            g.fillRect(endHandle.x, endHandle.y, endHandle.width,
                    endHandle.height);
            g.setColor(oldColor);
        }
        drawDescription(g, theShowExpr);
        ((Graphics2D) g).setStroke(old);
    }

    /**
     * A null expression makes drawString throw, and there is no empty-string shortcut. The
     * baseline starts at the integer midpoint of ctrl1 and ctrl2: (150,50) and (270,200) give
     * (210,125). Antialiasing is off for the text and is left on afterwards.
     */
    @Override
    public final void drawDescription(Graphics g, String theExpr) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);

        // 描述绘制在两个控制点的中间
        g.drawString(theExpr, ctrl1X + (ctrl2X - ctrl1X) / 2, ctrl1Y
                + (ctrl2Y - ctrl1Y) / 2);

        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

    }

    /**
     * 计算直线的最下端坐标Y。
     * 
     * @return 值
     */
    @Override
	public final int getBottom() {
        // The bounds getters take extremes over the begin point, the end point and both control
        // points; the arrowhead is not included. Because every drawn leg is straight, these points
        // span the whole path, and each getter returns -1 before calcAnchor.
        int theValue = beginY;
        theValue = Math.max(theValue, ctrl1Y);
        theValue = Math.max(theValue, ctrl2Y);
        theValue = Math.max(theValue, this.endY);
        return theValue;
    }

    /**
     * 计算直线的最右端坐标X。
     * 
     * @return 值
     */
    @Override
	public final int getRight() {
        int theValue = beginX;
        theValue = Math.max(theValue, ctrl1X);
        theValue = Math.max(theValue, ctrl2X);
        theValue = Math.max(theValue, this.endX);
        return theValue;
    }

    /**
     * 计算直线的最上端坐标Y。
     * 
     * @return 值
     */
    @Override
	public final int getTop() {
        int theValue = beginY;
        theValue = Math.min(theValue, ctrl1Y);
        theValue = Math.min(theValue, ctrl2Y);
        theValue = Math.min(theValue, this.endY);
        return theValue;
    }

    /**
     * 计算直线的最左端坐标X。
     * 
     * @return 值
     */
    @Override
	public final int getLeft() {
        int theValue = beginX;
        theValue = Math.min(theValue, ctrl1X);
        theValue = Math.min(theValue, ctrl2X);
        theValue = Math.min(theValue, this.endX);
        return theValue;
    }

    /**
     * Returns 0 for the begin handle and 1 for the end handle, storing this line in infoObj when
     * it is not null, and -1 elsewhere. The begin handle wins where the two squares overlap.
     */
    @Override
	public final int hitTestArea(int theX, int theY, ValueHolder infoObj) {

        if (beginHandle.contains(theX, theY)) {
            if (infoObj != null) {
                infoObj.value = this;
            }
            return 0;
        }
        else if (endHandle.contains(theX, theY)) {
            if (infoObj != null) {
                infoObj.value = this;
            }
            return 1;
        }
        return -1;

    }

    /**
     * For a bent line the three legs tested are exactly the drawn ones. A point hits when
     * TriangleArea.minTriangleDistance for any leg is under 3, and later legs are skipped after a
     * hit.
     */
    @Override
	public final boolean ptInLine(int x, int y) {
        boolean ret = false;
        double dist = TriangleArea.minTriangleDistance(this.beginX, beginY, ctrl1X, ctrl1Y, x, y);

        if (dist < 3) {
            ret = true;
        }

        if (ret == false) {
            dist = TriangleArea.minTriangleDistance(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, x, y);
            if (dist < 3) {
                ret = true;
            }
        }

        if (ret == false) {
            dist = TriangleArea.minTriangleDistance(ctrl2X, ctrl2Y, endX, endY, x, y);
            if (dist < 3) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * @return the beginX
     */
    @Override
	public final int getXBegin() {
        return beginX;
    }

    /**
     * @return the beginY
     */
    @Override
	public final int getYBegin() {
        return beginY;
    }

    @Override
    public final void restore(LinkMemento memento) {

    }

    @Override
    public final LinkMemento backupMeno() {
        return null;
    }
}
