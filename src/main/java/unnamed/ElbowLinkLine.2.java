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
 * The path object which is an elbow line with two bends
 */
public final class ElbowLinkLine implements ILinkLine {
    /**
     * the begin point
     */
    private int xBegin = -1, yBegin = -1;

    /**
     * the end point
     */
    private int xEnd = -1, yEnd = -1;

    /**
     * the first bend point
     */
    private int bend1X = -1, bend1Y = -1;

    /**
     * the second bend point
     */
    private int bend2X = -1, bend2Y = -1;

    /**
     * the arrow points
     */
    private int arrowX1 = -1, arrowY1 = -1, arrowX2 = -1, arrowY2 = -1;

    /**
     * the begin anchor rectangle
     */
    private Rectangle beginAnchorRect = new Rectangle(0, 0, 0, 0);
    /**
     * the end anchor rectangle
     */
    private Rectangle endAnchorRect = new Rectangle(0, 0, 0, 0);

    /**
     * the path object of the link line
     */
    private Path2D.Double linePath = null;

    /**
     * the first segment of the line is vertical or horizontal?
     * <li>0 - horizontal
     * <li>1 - vertical
     */
    public int direction = 0;

    /**
     * Chooses the stroke in draw: 1 and 2 are dashed with different patterns, and every other
     * value draws solid.
     */
    private int transitionFunctionType = 0;

    /**
     * draw a straight line or broken line
     */
    private boolean straight = false;

    /**
     * default constructor
     */
    public ElbowLinkLine() {

    }

    /**
     * parametric constructed function
     *
     * @param direction vertical or horizontal
     */
    public ElbowLinkLine(int direction) {
        // 0 makes the first leg horizontal and 1 makes it vertical. Other values give no bends in
        // calcAnchor.
        this.direction = direction;
    }

    @Override
    public final void setTransitionFunctionType(int transitionFunctionType) {
        this.transitionFunctionType = transitionFunctionType;
    }

    /**
     * calculate all the points of the line object
     *
     * @param fromElement from graphic element
     * @param toElement   to graphic element
     */
    @Override
    public final void calcAnchor(FlowNode fromElement, FlowNode toElement) {
        // Must run before draw, which strokes linePath and stays null until this call. Direction 0
        // puts the bends on the vertical line halfway between the centres. For example, from
        // centre x 100 to centre x 300 gives bendOffset 100, so bend1X and bend2X are both 200.
        // Integer division truncates toward zero, so a centre difference of 1 or -1 gives offset
        // 0.
        Rectangle fromBounds = fromElement.getBoundsRect();
        Rectangle toBounds = toElement.getBoundsRect();
        int bendOffset = 0;

        // as the link line as elbow, so we can split it as three sub part
        // and the begin / end points need also to calculate
        if (direction == 0) {
            // the bend offset
            bendOffset = (toElement.getCenterX() - fromElement.getCenterX()) / 2;
            // the first bend point x
            bend1X = fromElement.getCenterX() + bendOffset;
            // the second bend point
            bend2X = bend1X;
            bend1Y = fromElement.getCenterY();
            bend2Y = toElement.getCenterY();
        } else if (direction == 1) {
            // the bend offset
            bendOffset = (toElement.getCenterY() - fromElement.getCenterY()) / 2;
            // the first bend point
            bend1Y = fromElement.getCenterY() + bendOffset;
            // the second bend point
            bend2Y = bend1Y;

            bend1X = fromElement.getCenterX();
            bend2X = toElement.getCenterX();
        }

        // straight line or broken line
        if (bendOffset == 0) {
            // Straight when the centres differ by less than 2 along the chosen direction. Also
            // straight when direction is neither 0 nor 1, since bendOffset then stays 0 and the
            // bend points keep their previous values.
            straight = true;
        } else {
            straight = false;
        }

        // then to calculate the begin / end anchor point of the line
        // from point of the intersectant line
        Point fromPoint = new Point(fromElement.getCenterX(), fromElement.getCenterY());
        // A straight line is clipped against the whole centre-to-centre segment. A broken line is
        // clipped only along its first leg, toward bend1.
        Point toPoint = straight ? new Point(toElement.getCenterX(), toElement.getCenterY()) :
                new Point(bend1X, bend1Y);
        // A null result means the segment does not cross the bounds, and the begin point then
        // falls back to the source centre.
        Point intersectPoint = Geometry.calcPointOfIntersectionRect(fromPoint, toPoint, fromBounds, 0);// caculate the point
        // if the line have the intersectant point
        // calculate the point as begin point
        // else set the default point for center point
        xBegin = (intersectPoint != null) ? intersectPoint.x : fromPoint.x;
        yBegin = (intersectPoint != null) ? intersectPoint.y : fromPoint.y;

        // then the end point of the line
        // from point of the intersectant line
        fromPoint = straight ? new Point(fromElement.getCenterX(), fromElement.getCenterY()) :
                new Point(bend2X, bend2Y);
        toPoint = new Point(toElement.getCenterX(), toElement.getCenterY());
        // The end point is clipped on the leg that arrives at the target, from bend2 or from the
        // source centre when straight.
        intersectPoint = Geometry.calcPointOfIntersectionRect(fromPoint, toPoint, toBounds, 2);// caculate the point
        // if the line have the intersectant point
        // calculate the point as end point
        // else set the default point for center point
        xEnd = (intersectPoint != null) ? intersectPoint.x : toPoint.x;
        yEnd = (intersectPoint != null) ? intersectPoint.y : toPoint.y;

        // calculate the anchor points
        beginAnchorRect.setBounds(xBegin - 3, yBegin - 3, 7, 7);
        endAnchorRect.setBounds(xEnd - 3, yEnd - 3, 7, 7);

        // calculate the points of the arrow
        PointPair arrow;
        if (straight) {
            arrow = Geometry.calcArrow(xBegin, yBegin, xEnd, yEnd, 10, 5);
            arrowX1 = arrow.firstPoint.x;
            arrowY1 = arrow.firstPoint.y;
            arrowX2 = arrow.secondPoint.x;
            arrowY2 = arrow.secondPoint.y;

        } else {
            // The arrowhead follows the last leg (bend2 to end) so that it lines up with the
            // segment it caps.
            arrow = Geometry.calcArrow(bend2X, bend2Y, xEnd, yEnd, 10, 5);
            arrowX1 = arrow.firstPoint.x;
            arrowY1 = arrow.firstPoint.y;
            arrowX2 = arrow.secondPoint.x;
            arrowY2 = arrow.secondPoint.y;
        }


        // create the line path
        linePath = new Path2D.Double();
        if (straight) {
            linePath.moveTo(xBegin, yBegin);
            linePath.lineTo(xEnd, yEnd);
        } else {
            // create the path from the broken points
            linePath.moveTo(xBegin, yBegin);
            linePath.lineTo(bend1X, bend1Y);
            linePath.lineTo(bend2X, bend2Y);
            linePath.lineTo(xEnd, yEnd);
        }

    }

    /**
     * graphic the element as the preview object
     *
     * @param g               graphic context
     * @param select          element is selected?
     * @param show            element is shown?
     * @param dataFillAspects to get the property of the line
     * @param beginElementKey the description to draw
     */
    @Override
    public final void draw(Graphics g, boolean select, boolean show, IElementDrawAspect dataFillAspects, String beginElementKey) {
        // reserve the line style
        Stroke oldStroke = ((Graphics2D) g).getStroke();
        // draw the path border
        ((Graphics2D) g).setStroke(new BasicStroke(1.0f));

        // transition function types 1 and 2 use dashed strokes
        if (transitionFunctionType == 1) {
            // Types 1 and 2 select different dash patterns. Any other value keeps the solid
            // 1-pixel stroke set above.
            Stroke cut = new BasicStroke(1f, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_ROUND, 3.5f, SIGNAL_STROKE_CUT, 0);
            ((Graphics2D) g).setStroke(cut);
        } else if (transitionFunctionType == 2) {
            Stroke cut = new BasicStroke(1f, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_ROUND, 3.5f, LINK_STROKE_CUT, 0);
            ((Graphics2D) g).setStroke(cut);
        }

        // draw the line path
        ((Graphics2D) g).draw(linePath);

        // fill the arrow head
        g.fillPolygon(new int[]{arrowX1, arrowX2, xEnd}, new int[]{arrowY1, arrowY2, yEnd}, 3);

        // Anchors are painted only for a selected line. The previous colour is put back so that
        // later drawing keeps the caller's colour.
        if (select) {
            // fill the anchors only the path is selected
            Color oldColor = g.getColor();
            g.setColor(ANCHOR_COLOR);
            g.fillRect(beginAnchorRect.x, beginAnchorRect.y, beginAnchorRect.width, beginAnchorRect.height);
            g.fillRect(endAnchorRect.x, endAnchorRect.y, endAnchorRect.width, endAnchorRect.height);
            g.setColor(oldColor);
        }
        // draw a description of the line object at moiety of the shape
        drawDescription(g, beginElementKey);
        // recover the line style
        ((Graphics2D) g).setStroke(oldStroke);
    }// end of <code>draw</code>

    /**
     * draw the description of the line segment element.
     * <BR> draw the segment element use the rule of the calcAnchor() is guarantee
     * that the segment always has the default value.
     * <BR> so the drawDescription to draw the description at the intermediate of the line segment
     *
     * @param g               graphic context
     * @param beginElementKey the description
     */
    @Override
    public final void drawDescription(Graphics g, String beginElementKey) {
        // draw the description here
        // don't antializing
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        // draw the text
        g.drawString(beginElementKey,
                bend1X + (bend2X - bend1X) / 2,
                bend1Y + (bend2Y - bend1Y) / 2);
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
    }// end of <code>drawDescription</code>

    /**
     * @return the bottom point of the link line object.
     */
    @Override
    public final int getBottom() {
        // calculate the maxY value of the link line
        return Math.max(Math.max(Math.max(yBegin, bend1Y), bend2Y), yEnd);
    }

    /**
     * @return the right point of the link line object.
     */
    @Override
    public final int getRight() {
        // calculate the maxX value of the link line
        return Math.max(Math.max(Math.max(xBegin, bend1X), bend2X), xEnd);
    }

    /**
     * @return the top point of the link line object.
     */
    @Override
    public final int getTop() {
        // calculate the minY value of the link line
        return Math.min(Math.min(Math.min(yBegin, bend1Y), bend2Y), yEnd);
    }

    /**
     * @return the left point of the link line object.
     */
    @Override
    public final int getLeft() {
        // calculate the minX value of the link line
        return Math.min(Math.min(Math.min(xBegin, bend1X), bend2X), xEnd);
    }

    /**
     * hit test the anchors of the line element
     *
     * @param x    the position
     * @param y    the position
     * @param elem receives this line when an anchor is hit
     * @return 0 for the begin anchor, 1 for the end anchor, -1 if none is hit
     */
    @Override
    public final int hitTestArea(int x, int y, ValueHolder elem) {
        // The begin anchor is tested first, so where the two squares overlap a hit reports 0.
        int anchor = -1;

        if (beginAnchorRect.contains(x, y)) {
            if (elem != null) {
                elem.value = this;
            }
            anchor = 0;
        } else if (endAnchorRect.contains(x, y)) {
            if (elem != null) {
                elem.value = this;
            }
            anchor = 1;
        }

        return anchor;
    }// end of <code>hitTestArea</code>

    /**
     * judge a point is in line segment or not
     *
     * @param x x of point
     * @param y y of point
     * @return true if in line segment or false
     */
    @Override
    public final boolean ptInLine(int x, int y) {
        double distance;
        boolean returnVaule;

        // A point counts as on the line when it lies within distance 3 of any of the three legs.
        // Later legs are tested only while no earlier leg matched.
        returnVaule = (distance = TriangleArea.minTriangleDistance(xBegin, yBegin, bend1X, bend1Y, x, y)) < 3;
        if (!returnVaule)
            returnVaule = (distance = TriangleArea.minTriangleDistance(bend1X, bend1Y, bend2X, bend2Y, x, y)) < 3;
        if (!returnVaule)
            returnVaule = (distance = TriangleArea.minTriangleDistance(bend2X, bend2Y, xEnd, yEnd, x, y)) < 3;

        return returnVaule;
    }// end of <code>ptInLine</code>


    /**
     * get the begin x value.
     *
     * @return x value
     */
    @Override
    public final int getXBegin() {
        return xBegin;
    }

    /**
     * get the begin y vlaue.
     *
     * @return y value
     */
    @Override
    public final int getYBegin() {
        return yBegin;
    }


    @Override
    public final void restore(LinkMemento memento) {
    }

    @Override
    public final LinkMemento backupMeno() {
        return null;
    }
}
