/*
 * Draws an editable polygon with multi-line text, vertex markers and selection handles.
 * basePolygon holds points relative to the shape's start corner. draw maps them to the screen,
 * either by adding the start corner (relativeCoords) or by scaling to the current box and rotating
 * about its centre. It stores the result in screenPolygon with its bounding corners topLeft and
 * bottomRight. hitTestVertex, getHandleRectangles and getHandle read those fields, so they need
 * draw to have run first. In relative mode draw also rebases the box and basePolygon onto the
 * bounds it just drew.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.util.Vector;

import sun.font.FontDesignMetrics;

public final class PolygonShape extends BaseShape
{
    public Polygon basePolygon = null;
    public Polygon screenPolygon = null;
    public Point topLeft = null;
    public Point bottomRight = null;
    public boolean relativeCoords;
    private int textX;
    private int textY;
    private int baseWidth = 0;
    private int baseHeight = 0;
    double scaleX;
    double scaleY;

    /**
     * Starts a single-vertex polygon in relative mode; the vertex is stored as an offset from the
     * startX and startY that the base constructor set.
     */
    public PolygonShape(Color borderColor, Color fillColor, Color textColor, Stroke stroke, int x, int y)
    {
        super(borderColor, fillColor, textColor, stroke, x, y);
        settype("多边形");

        this.relativeCoords = Boolean.valueOf(true).booleanValue();

        int firstX = x;
        int firstY = y;

        int[] xs = new int[1];
        int[] ys = new int[1];

        xs[0] = (firstX - this.startX);
        ys[0] = (firstY - this.startY);

        this.basePolygon = new Polygon(xs, ys, 1);
    }

    /**
     * The box size at construction becomes the reference size that draw scales against when
     * relative is false. The given polygon is stored as-is, and relative mode later overwrites its
     * point arrays.
     */
    public PolygonShape(Color borderColor, Color fillColor, Color textColor, Stroke stroke, int x1, int y1, int x2, int y2, Polygon polygon, boolean relative)
    {
        super(borderColor, fillColor, textColor, stroke, x1, y1, x2, y2);
        settype("多边形");

        this.relativeCoords = relative;

        this.baseWidth = (this.endX - this.startX);
        this.baseHeight = (this.endY - this.startY);
        this.basePolygon = polygon;
    }

    @Override
    public final void draw(Graphics2D g2d)
    {
        // When flagG is set nothing is drawn, and screenPolygon and the corners keep their values
        // from the previous draw.
        if (this.flagG) return;

        int[] xPoints = new int[this.basePolygon.npoints];
        int[] yPoints = new int[this.basePolygon.npoints];

        if (this.relativeCoords)
        {
            for (int i = 0; i < this.basePolygon.npoints; i++)
            {
                xPoints[i] = (this.startX + this.basePolygon.xpoints[i]);
                yPoints[i] = (this.startY + this.basePolygon.ypoints[i]);
            }
        }
        else
        {
            int originalWidth = this.endX - this.startX;
            int originalHeight = this.endY - this.startY;

            Point center = new Point(this.startX + originalWidth / 2, 
                    this.startY + originalHeight / 2);

            // For example, a polygon built in a 100-wide box and now drawn 200 wide gets scaleX
            // 2.0, so base x 30 lands at startX + 60. A zero base size makes the scale infinite or
            // NaN.
            this.scaleX = ((double) originalWidth / this.baseWidth);
            this.scaleY = ((double) originalHeight / this.baseHeight);

            for (int i = 0; i < xPoints.length; i++)
            {
                int scaledX = (int)(this.startX + this.basePolygon.xpoints[i] * this.scaleX);
                int scaledY = (int)(this.startY + this.basePolygon.ypoints[i] * this.scaleY);

                // Each scaled point is turned by this.rotation about the centre of the current
                // box.
                Point rotatedPoint = GeometryUtil.rotatePoint(scaledX, scaledY, this.rotation, center);

                xPoints[i] = rotatedPoint.x;
                yPoints[i] = rotatedPoint.y;
            }
        }

        // These corners define the text area, the handles and the selection outline below.
        this.topLeft = GeometryUtil.minPointOfArrays(xPoints, yPoints);
        this.bottomRight = GeometryUtil.maxPointOfArrays(xPoints, yPoints);

        this.screenPolygon = new Polygon(xPoints, yPoints, this.basePolygon.npoints);

        // Later colour calls override earlier ones, so hoverColor beats shadowColor, which beats
        // fillColor.
        g2d.setColor(this.fillColor);

        if (this.shadowColor != null)
            g2d.setColor(this.shadowColor);
        if (this.hoverColor != null) {
            g2d.setColor(this.hoverColor);
        }
        g2d.fill(this.screenPolygon);
        g2d.setColor(this.borderColor);
        g2d.setStroke(this.stroke);

        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        g2d.draw(this.screenPolygon);
        g2d.setColor(this.lineColor);
        g2d.setFont(this.font);

        FontMetrics fm = FontDesignMetrics.getMetrics(this.font);

        // split drops trailing empty strings and may return no element, so one empty line stands in and textLines[0] exists.
        String[] textLines = this.text.split("\n");
        if (textLines.length == 0) textLines = new String[] { "" };
        int maxWidth = fm.stringWidth(textLines[0]);
        for (String textLine : textLines) {
            if (fm.stringWidth(textLine) > maxWidth)
                maxWidth = fm.stringWidth(textLine);
        }
        int lineHeight = fm.getHeight();

        // horizontal text alignment: 0 centre, 1 left, 2 right
        switch (this.minX) {
        case 0:
            this.textX = (this.topLeft.x + (this.bottomRight.x - this.topLeft.x) / 2 - maxWidth / 2);

            break;
        case 1:
            this.textX = this.topLeft.x;

            break;
        case 2:
            this.textX = (this.topLeft.x + (this.bottomRight.x - this.topLeft.x) - maxWidth);
        }

        // vertical text alignment: 0 middle, 1 top, 2 bottom
        switch (this.minY) {
        case 0:
            // A third of the font size shifts the baseline so the text sits roughly centred. For
            // example, y 50 to 150 with a 12-point font gives 50 + 50 + 4 = 104.
            this.textY = (this.topLeft.y + (this.bottomRight.y - this.topLeft.y) / 2 + this.font.getSize() / 3);

            break;
        case 1:
            this.textY = (this.topLeft.y + this.font.getSize());

            break;
        case 2:
            this.textY = (this.topLeft.y + (this.bottomRight.y - this.topLeft.y) - this.font.getSize() / 3);
        }

        // With 3 lines of height 15, middle alignment offsets them by -15, 0 and 15 around textY.
        // Top alignment (1 or 4) stacks them downward from textY. Other alignments place the last
        // line at textY and the earlier ones above it, at -30, -15 and 0.
        double centerOffset = textLines.length / 2.0D;

        for (int i = 0; i < textLines.length; i++)
        {
            int y;
            if (this.minY == 0) {
                y = this.textY + (int)((i - centerOffset + 0.5D) * lineHeight);
            }
            else
            {
                if ((this.minY == 1) || (this.minY == 4)) {
                    y = this.textY + i * lineHeight;
                }
                else
                    y = this.textY + (i - textLines.length + 1) * lineHeight;
            }
            g2d.drawString(textLines[i], this.textX, y);
        }

        // In relative mode the vertex markers are drawn even when the shape is not selected.
        if (this.relativeCoords) {
            Vector<Ellipse2D.Double> tempShapes = toHandleShapes(this.screenPolygon);
            for (int i = 0; i < tempShapes.size(); i++) {
                g2d.setColor(Color.white);
                g2d.fill((Shape)tempShapes.get(i));
                g2d.setColor(Color.black);
                g2d.setStroke(new BasicStroke(1.0F));

                g2d.draw((Shape)tempShapes.get(i));
            }
        }

        // GeometryUtil.currentRow chooses the selection style: 1 draws the nine square handles
        // plus the vertex markers, and 0 draws a dashed rectangle 3 pixels outside the bounds.
        if ((this.selected) && (GeometryUtil.currentRow == 1))
        {
            Rectangle[] rectangles = getHandleRectangles();
            for (int i = 0; i < rectangles.length; i++) {
                g2d.setColor(Color.black);
                g2d.setStroke(new BasicStroke(2.0F));
                g2d.drawRect(rectangles[i].x, rectangles[i].y, rectangles[i].width, rectangles[i].height);
                g2d.setColor(Color.white);
                g2d.fill(rectangles[i]);
            }

            Vector<Ellipse2D.Double> tempShapes = toHandleShapes(this.screenPolygon);
            for (int i = 0; i < tempShapes.size(); i++) {
                g2d.setColor(Color.white);
                g2d.fill((Shape)tempShapes.get(i));
                g2d.setColor(Color.black);
                g2d.setStroke(new BasicStroke(1.0F));

                g2d.draw((Shape)tempShapes.get(i));
            }
        }
        if ((this.selected) && (GeometryUtil.currentRow == 0))
        {
            g2d.setColor(Color.black);
            float dash = 5.0F;
            g2d.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F, new float[] { dash }, 0.0F));

            g2d.drawRect(this.topLeft.x - 3, this.topLeft.y - 3, this.bottomRight.x - this.topLeft.x + 6, this.bottomRight.y - this.topLeft.y + 6);
        }

        // store the drawn points again relative to the new bounding box
        if (this.relativeCoords) {
            this.startX = this.topLeft.x;
            this.startY = this.topLeft.y;
            this.endX = this.bottomRight.x;
            this.endY = this.bottomRight.y;

            this.baseWidth = (this.bottomRight.x - this.topLeft.x);
            this.baseHeight = (this.bottomRight.y - this.topLeft.y);

            int[] relX = new int[this.screenPolygon.npoints];
            int[] relY = new int[this.screenPolygon.npoints];

            for (int i = 0; i < this.screenPolygon.npoints; i++) {
                relX[i] = (this.screenPolygon.xpoints[i] - this.startX);
                relY[i] = (this.screenPolygon.ypoints[i] - this.startY);
            }

            // The arrays of the existing basePolygon are replaced in place. For example, screen
            // points (110,210) and (150,260) become base points (0,0) and (40,50) with the start
            // corner at (110,210), so the next draw reproduces the same screen points.
            this.basePolygon.xpoints = relX;
            this.basePolygon.ypoints = relY;
            this.basePolygon.npoints = this.screenPolygon.npoints;
        }
    }

    /**
     * Builds a 6 by 6 circle centred on each vertex, used both for painting markers and for hit
     * testing.
     */
    private static Vector<Ellipse2D.Double> toHandleShapes(Polygon polygon)
    {
        Vector shapes = new Vector();

        for (int i = 0; i < polygon.npoints; i++) {
            Ellipse2D.Double rect = new Ellipse2D.Double(polygon.xpoints[i] - 3, polygon.ypoints[i] - 3, 6.0D, 6.0D);

            shapes.add(rect);
        }
        return shapes;
    }

    /**
     * Tests against each marker's bounding square and returns the first vertex index that contains
     * the point, or -1. It reads screenPolygon, which is null until the first draw.
     */
    public final int hitTestVertex(Point point)
    {
        Vector<Ellipse2D.Double> v = toHandleShapes(this.screenPolygon);
        for (int i = 0; i < v.size(); i++) {
            if (v.get(i).getBounds().contains(point))
                return i;
        }
        return -1;
    }

    /**
     * Grows the bounds by 6 on each side and places nine 6 by 6 squares in this order: the top
     * corners and top middle, the two side middles, the bottom corners and bottom middle, and the
     * centre. For example, bounds (100,100) to (200,150) give x 94, y 94, w 112, h 62, so the
     * top-middle square starts at x 147.
     */
    @Override
    public final Rectangle[] getHandleRectangles()
    {
        int x = this.topLeft.x - 6;
        int y = this.topLeft.y - 6;
        int w = this.bottomRight.x - this.topLeft.x + 12;
        int h = this.bottomRight.y - this.topLeft.y + 12;
        Rectangle[] handles = { 
                new Rectangle(x, y, 6, 6), new Rectangle(x + w / 2 - 3, y, 6, 6), 
                new Rectangle(x + w - 6, y, 6, 6), new Rectangle(x, y + h / 2 - 3, 6, 6), 
                new Rectangle(x + w - 6, y + h / 2 - 3, 6, 6), new Rectangle(x, y + h - 6, 6, 6), 
                new Rectangle(x + w / 2 - 3, y + h - 6, 6, 6), new Rectangle(x + w - 6, y + h - 6, 6, 6), 
                new Rectangle(x + w / 2 - 3, y + h / 2 - 3, 6, 6) };

        return handles;
    }

    /**
     * Returns the index in getHandleRectangles order of the first handle containing the point, or
     * -1 if none does.
     */
    @Override
    public final int getHandle(Point point)
    {
        Rectangle[] handles = getHandleRectangles();
        for (int i = 0; i < handles.length; i++) {
            if (handles[i].contains(point))
                return i;
        }
        return -1;
    }

    /**
     * Does nothing; draw always fills the polygon.
     */
    @Override
    public final void setFillColor(boolean isFill)
    {
    }
}
