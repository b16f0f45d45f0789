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
 * 带尖角拐点的连线对象: two straight legs meeting in one sharp corner. Saved as line shape 3.
 */
public final class CuspLinkLine implements ILinkLine {

    private int beginX = -1;
    private int beginY = -1;
    private int endX = -1;
    private int endY = -1;
    /**
     * 拐点。
     */
    private int cornerX = -1;
    private int cornerY = -1;
    private int arrowX1 = -1;
    private int arrowY1 = -1;
    private int arrowX2 = -1;
    private int arrowY2 = -1;
    private Rectangle beginHandle = new Rectangle(0, 0, 0, 0);
    private Rectangle endHandle = new Rectangle(0, 0, 0, 0);
    /**
     * Built by calcAnchor, which must run before the first draw.
     */
    private Path2D.Double path = null;

    /**
     * 0：先水平后垂直<br> 1：先垂直后水平
     */
    public int direction = 0;
    /**
     * 1 draws with SIGNAL_STROKE_CUT, 2 with LINK_STROKE_CUT, anything else a plain line.
     */
    private int transitionType = 0;

    public CuspLinkLine() {
    }

    public CuspLinkLine(int theLineType) {
        this.direction = theLineType;
    }

    @Override
    public final void setTransitionFunctionType(int transitionType) {
        this.transitionType = transitionType;
    }

    /**
     * With direction 0 the line leaves the source horizontally and turns down or up at the
     * target's center X; with 1 it leaves vertically and turns at the target's center Y. When the
     * centers are aligned the line is one straight segment.
     */
    @Override
    public final void calcAnchor(FlowNode fromNode, FlowNode toNode) {
        Rectangle rectStart = fromNode.getBoundsRect();
        Rectangle rectEnd = toNode.getBoundsRect();

        if (direction == 1) {
            cornerX = fromNode.getCenterX();
            cornerY = toNode.getCenterY();
        } else {
            cornerX = toNode.getCenterX();
            cornerY = fromNode.getCenterY();
        }
        boolean bent = fromNode.getCenterX() != toNode.getCenterX() && fromNode.getCenterY() != toNode.getCenterY();

        Point ptFrom = new Point(fromNode.getCenterX(), fromNode.getCenterY());
        Point ptEnd = new Point(toNode.getCenterX(), toNode.getCenterY());
        Point ptCorner = new Point(cornerX, cornerY);

        Point theStartPoint = Geometry.calcPointOfIntersectionRect(ptFrom, bent ? ptCorner : ptEnd, rectStart, 0);
        if (theStartPoint == null) {
            theStartPoint = ptFrom;
        }
        Point theEndPoint = Geometry.calcPointOfIntersectionRect(bent ? ptCorner : ptFrom, ptEnd, rectEnd, 2);
        if (theEndPoint == null) {
            theEndPoint = ptEnd;
        }

        beginX = theStartPoint.x;
        beginY = theStartPoint.y;
        endX = theEndPoint.x;
        endY = theEndPoint.y;
        if (!bent) {
            cornerX = (beginX + endX) / 2;
            cornerY = (beginY + endY) / 2;
        }
        beginHandle.setBounds(beginX - 3, beginY - 3, ANCHOR_RECT_SIZE, ANCHOR_RECT_SIZE);
        endHandle.setBounds(endX - 3, endY - 3, ANCHOR_RECT_SIZE, ANCHOR_RECT_SIZE);

        // The arrowhead follows the last leg.
        PointPair thePointPair = bent
                ? Geometry.calcArrow(cornerX, cornerY, endX, endY, DEFAULT_X_DELTA, DEFAULT_Y_DELTA)
                : Geometry.calcArrow(beginX, beginY, endX, endY, DEFAULT_X_DELTA, DEFAULT_Y_DELTA);
        arrowX1 = thePointPair.firstPoint.x;
        arrowY1 = thePointPair.firstPoint.y;
        arrowX2 = thePointPair.secondPoint.x;
        arrowY2 = thePointPair.secondPoint.y;

        path = new Path2D.Double();
        path.moveTo(beginX, beginY);
        if (bent) {
            path.lineTo(cornerX, cornerY);
        }
        path.lineTo(endX, endY);
    }

    @Override
    public final void draw(Graphics g, boolean isChosen, boolean bFlag, IElementDrawAspect drawAspect,
            String theShowExpr) {
        Stroke old = ((Graphics2D) g).getStroke();
        ((Graphics2D) g).setStroke(new BasicStroke(STROKE_SIZE));
        if (this.transitionType == FUNCTIONTYPE_SIGNALROUTE) {
            ((Graphics2D) g).setStroke(new BasicStroke(STROKE_SIZE, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND,
                    3.5f, SIGNAL_STROKE_CUT, 0f));
        } else if (this.transitionType == FUNCTIONTYPE_LINK) {
            ((Graphics2D) g).setStroke(new BasicStroke(STROKE_SIZE, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND,
                    3.5f, LINK_STROKE_CUT, 0f));
        }
        ((Graphics2D) g).draw(path);
        int axpoints[] = { arrowX1, arrowX2, endX };
        int aypoints[] = { arrowY1, arrowY2, endY };
        g.fillPolygon(axpoints, aypoints, 3);
        if (isChosen) {
            Color oldColor = g.getColor();
            g.setColor(ANCHOR_COLOR);
            g.fillRect(beginHandle.x, beginHandle.y, beginHandle.width, beginHandle.height);
            g.fillRect(endHandle.x, endHandle.y, endHandle.width, endHandle.height);
            g.setColor(oldColor);
        }
        drawDescription(g, theShowExpr);
        ((Graphics2D) g).setStroke(old);
    }

    /**
     * 描述绘制在拐点旁。
     */
    @Override
    public final void drawDescription(Graphics g, String theExpr) {
        if (theExpr == null) {
            return;
        }
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.drawString(theExpr, cornerX, cornerY);
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    @Override
    public final int getBottom() {
        return Math.max(Math.max(beginY, cornerY), endY);
    }

    @Override
    public final int getRight() {
        return Math.max(Math.max(beginX, cornerX), endX);
    }

    @Override
    public final int getTop() {
        return Math.min(Math.min(beginY, cornerY), endY);
    }

    @Override
    public final int getLeft() {
        return Math.min(Math.min(beginX, cornerX), endX);
    }

    /**
     * 0 for the start handle, 1 for the end handle, -1 elsewhere.
     */
    @Override
    public final int hitTestArea(int theX, int theY, ValueHolder infoObj) {
        if (beginHandle.contains(theX, theY)) {
            if (infoObj != null) {
                infoObj.value = this;
            }
            return 0;
        } else if (endHandle.contains(theX, theY)) {
            if (infoObj != null) {
                infoObj.value = this;
            }
            return 1;
        }
        return -1;
    }

    /**
     * A hit is a distance under 3 from either leg.
     */
    @Override
    public final boolean ptInLine(int x, int y) {
        if (TriangleArea.minTriangleDistance(beginX, beginY, cornerX, cornerY, x, y) < 3) {
            return true;
        }
        return TriangleArea.minTriangleDistance(cornerX, cornerY, endX, endY, x, y) < 3;
    }

    @Override
    public final int getXBegin() {
        return beginX;
    }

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
