/*
 * Builds a connector between two flow nodes that leaves the source along one axis and turns a
 * rounded corner into the target along the other. It then draws the connector, labels it and
 * hit-tests it. calcAnchor must run first: it sets the endpoint, handle, arrowhead and path
 * fields, and for lineType 0 or 1 the control points. draw, drawDescription, ptInLine and the
 * bounds getters only read these fields. lineType picks the axis of the first leg, and
 * transitionType picks the dash pattern in draw. For lineType 0 or 1, when the two node centers
 * share an X or a Y, the corner collapses and one straight segment joins the node edges.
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
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Path2D;

/**
 * 带圆弧拐角的连线对象。
 */
public final class CurvedLinkLine implements ILinkLine {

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
     * 中间热点。
     */
    private Rectangle midHandle = new Rectangle(0, 0, 0, 0);
    /**
     * Shape stroked by draw. It is rebuilt on every calcAnchor call and stays null until the first
     * one, so calcAnchor must come before draw.
     */
    private Path2D.Double path = null;

    /**
     * 1：绘制向上向下状态线<br> 0：绘制向左向右状态线
     */
    public int lineType = 0;
    /**
     * Read only by draw: 1 and 2 select a dash pattern, and any other value keeps the 1 px solid
     * stroke.
     */
    private int transitionType = 0;

    /**
     * 构造函数。
     */
    public CurvedLinkLine() {

    }

    public CurvedLinkLine(int theLineType) {
        this.lineType = theLineType;
    }

    @Override
	public final void setTransitionFunctionType(int transitionType) {
        this.transitionType = transitionType;
    }

    /**
     * Places the two control points, clips the connector to both node outlines, and rebuilds the
     * handles, arrowhead and path. Call it again after either node moves, because no other method
     * here updates these fields.
     */
    @Override
    public final void calcAnchor(FlowNode fromNode, FlowNode toNode) {

        Rectangle rectStart = fromNode.getBoundsRect();
        Rectangle rectEnd = toNode.getBoundsRect();

        // For lineType 0, ctrl1 sits at the source's center height, 15 px short of the target
        // center X. ctrl2 sits at the target center X, 15 px past the source's center height, so
        // the corner between them is (target center X, source center Y). Centers (100,50) and
        // (300,200) give ctrl1 (285,50) and ctrl2 (300,65).
        switch (lineType) {
            case 0: {

                // 起点<终点
                if (fromNode.getCenterX() < toNode.getCenterX()) {
                    ctrl1X = toNode.getCenterX() - 15;
                }
                else if (fromNode.getCenterX() == toNode.getCenterX()) {
                    ctrl1X = fromNode.getCenterX();
                }
                else {
                    ctrl1X = toNode.getCenterX() + 15;
                }
                ctrl1Y = fromNode.getCenterY();

                ctrl2X = toNode.getCenterX();
                if (fromNode.getCenterY() < toNode.getCenterY()) {
                    ctrl2Y = fromNode.getCenterY() + 15;
                }
                else if (fromNode.getCenterY() == toNode.getCenterY()) {
                    ctrl2Y = fromNode.getCenterY();
                }
                else {
                    ctrl2Y = fromNode.getCenterY() - 15;
                }
            }

                break;

            // lineType 1 is case 0 with the axes swapped: centers (100,50) and (300,200) give
            // ctrl1 (100,185), ctrl2 (115,200) and a corner at (100,200). Any other lineType
            // matches no case, so the control points keep their earlier values, which start at -1.
            case 1:
                ctrl1X = fromNode.getCenterX();
                if (fromNode.getCenterY() < toNode.getCenterY()) {
                    ctrl1Y = toNode.getCenterY() - 15;
                }
                else if (fromNode.getCenterY() == toNode.getCenterY()) {
                    ctrl1Y = fromNode.getCenterY();
                }
                else {
                    ctrl1Y = toNode.getCenterY() + 15;
                }

                if (fromNode.getCenterX() < toNode.getCenterX()) {
                    ctrl2X = fromNode.getCenterX() + 15;
                }
                else if (fromNode.getCenterX() == toNode.getCenterX()) {
                    ctrl2X = fromNode.getCenterX();
                }
                else {
                    ctrl2X = fromNode.getCenterX() - 15;
                }
                ctrl2Y = toNode.getCenterY();

                break;

        }

        // 计算与起点的相交边
        Point ptFrom = new Point(fromNode.getCenterX(), fromNode.getCenterY());
        Point ptP2;
        // With a real corner, the source edge is found along the first leg toward ctrl1. When the
        // control points share an X or a Y the line is straight, so the center-to-center direction
        // is used instead.
        if (ctrl1X != ctrl2X && ctrl1Y != ctrl2Y) {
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
        // Mirrors the start: the end is clipped along the last leg from ctrl2, or along the
        // straight center-to-center line.
        if (ctrl1X != ctrl2X && ctrl1Y != ctrl2Y) {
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
        // Each handle is a 7x7 square centered on its point, covering three pixels either side; a
        // begin point of (80,50) gives bounds (77,47,7,7).
        beginHandle.setBounds(beginX - 3, beginY - 3, 7, 7);
        endHandle.setBounds(endX - 3, endY - 3, 7, 7);

        // The middle handle marks the corner rather than either control point. For lineType 1 that
        // is (ctrl1X, ctrl2Y), and for every other value it is (ctrl2X, ctrl1Y), e.g. (300,50) in
        // the case-0 example.
        if (this.lineType == 1) {
            midHandle.setBounds(ctrl1X - 3, ctrl2Y - 3, 7, 7);
        }
        else {
            midHandle.setBounds(ctrl2X - 3, ctrl1Y - 3, 7, 7);
        }
        PointPair thePointPair = null;
        // The arrowhead is aimed along the final leg: from ctrl2 when the line is bent, from the
        // begin point when it is straight. This way it matches the direction in which the line
        // enters the target.
        if (ctrl1X != ctrl2X && ctrl1Y != ctrl2Y) {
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

        // The bent path goes straight to ctrl1, then follows a cubic curve whose inner control
        // points are ctrl1 and the corner, ending at ctrl2, then goes straight to the clipped end.
        // The lineTo ctrl2 adds a zero-length piece. In the case-0 example the curve runs from
        // (285,50) via (300,50) to (300,65). Other lineTypes get straight legs only.
        if (ctrl1X != ctrl2X && ctrl1Y != ctrl2Y) {
            path.moveTo(beginX, beginY);
            path.lineTo(ctrl1X, ctrl1Y);
            if (this.lineType == 0) {
                path.curveTo(ctrl1X, ctrl1Y, ctrl2X, ctrl1Y, ctrl2X, ctrl2Y);
            }
            else if (this.lineType == 1) {
                path.curveTo(ctrl1X, ctrl1Y, ctrl1X, ctrl2Y, ctrl2X, ctrl2Y);
            }
            path.lineTo(ctrl2X, ctrl2Y);
            path.lineTo(endX, endY);
        }
        else {
            path.moveTo(beginX, beginY);
            path.lineTo(endX, endY);
        }

    }

    /**
     * Sets a 1 px stroke and restores the caller's stroke at the end, after the label has been
     * drawn with the line's stroke still active.
     */
    @Override
	public final void draw(Graphics g, boolean isChosen, boolean bFlag,
            IElementDrawAspect drawAspect, String theShowExpr) {

        Stroke old = ((Graphics2D) g).getStroke();
        ((Graphics2D) g).setStroke(new BasicStroke(1));
        // transitionType 1 and 2 switch to a butt-capped dashed stroke using the SIGNAL_STROKE_CUT
        // or LINK_STROKE_CUT dash array with phase 0.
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
        // The arrowhead is a filled triangle whose tip is the clipped end point. Fills ignore the
        // stroke, so the arrowhead stays solid on dashed lines.
        int axpoints[] = { arrowX1, arrowX2, endX };
        int aypoints[] = { arrowY1, arrowY2, endY };
        g.fillPolygon(axpoints, aypoints, 3);
        // Selection shows all three handles, including the corner one, in ANCHOR_COLOR. The
        // previous color is then put back, so the label keeps the line's color.
        if (isChosen == true) {
            Color oldColor = g.getColor();
            g.setColor(ANCHOR_COLOR);
            g.fillRect(beginHandle.x, beginHandle.y, beginHandle.width,
                    beginHandle.height);
            g.fillRect(endHandle.x, endHandle.y, endHandle.width,
                    endHandle.height);
            g.fillRect(midHandle.x, midHandle.y, midHandle.width,
                    midHandle.height);
            g.setColor(oldColor);
        }
        drawDescription(g, theShowExpr);
        ((Graphics2D) g).setStroke(old);
    }

    /**
     * An empty expression draws nothing, and a null one fails on length(). The text is drawn with
     * antialiasing off, and antialiasing is switched on afterwards whatever its earlier setting
     * was.
     */
    @Override
	public final void drawDescription(Graphics g, String theExpr) {
        if (theExpr.length() == 0) {
            return;
        }
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);

        // When begin X is not past end X, the text starts 15 px right of the corner handle's left
        // edge, with its baseline at the handle's top. Otherwise TextLayout measures it and
        // right-aligns it to end 15 px left of that edge: an advance of 40 and a handle x of 297
        // start it at x 242.
        if (beginX <= endX) {
            g.drawString(theExpr, midHandle.x + 15, midHandle.y);
        }
        else {
            FontRenderContext frc = ((Graphics2D) g).getFontRenderContext();
            TextLayout layout = new TextLayout(theExpr, g.getFont(), frc);
            float rightX = midHandle.x - layout.getAdvance() - 15;
            float topY = midHandle.y;
            layout.draw((Graphics2D) g, rightX, topY);
        }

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
        // The bounds getters take the extreme over the begin point, the end point and both control
        // points, but not the arrowhead. Before calcAnchor every input is -1, so each getter
        // returns -1.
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
        // The curve's inner control point is the corner, which shares one coordinate with ctrl1
        // and one with ctrl2. The Bezier therefore stays inside the box that these four points
        // span, and this bound covers it.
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
     * one is given, and -1 elsewhere. The begin handle is tested first, so where the two squares
     * overlap the result is 0. The corner handle is never reported.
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
     * Tests the straight legs begin–ctrl1, ctrl1–ctrl2 and ctrl2–end in order, skipping later ones
     * once a hit is found. A leg hits when TriangleArea.minTriangleDistance returns under 3. The
     * rounded corner is judged by the ctrl1–ctrl2 chord.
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

    @Override
    public final void restore(LinkMemento memento) {

    }

    @Override
    public final LinkMemento backupMeno() {
        return null;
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
}
