/*
 * Straight-line shape with a square handle at each end point. draw rebuilds the Line2D from the
 * current coordinates on every call, so changes to startX through endY show at the next paint.
 * When the shape is selected and GeometryUtil.currentRow is 1, the line is drawn again one unit
 * thicker and both handles are painted; getHandle hit-tests a point against those handles.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

public final class LineShape2 extends BaseShape
{
    public Line2D.Double line;

    public LineShape2(final int startX, final int startY, final int endX, final int endY) {
        this.line = null;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.line = new Line2D.Double(this.startX, this.startY, this.endX, this.endY);
        this.settype("直线");
    }

    @Override
    public final void draw(final Graphics2D graphics) {
        if (this.hidden) {
            return;
        }
        this.line = new Line2D.Double(this.startX, this.startY, this.endX, this.endY);
        graphics.setColor(this.borderColor);
        graphics.setStroke(this.stroke);
        graphics.draw(this.line);
        if (this.selected && GeometryUtil.currentRow == 1) {
            graphics.setColor(this.borderColor);
            final BasicStroke stroke = (BasicStroke) this.stroke;
            // The thicker stroke copies every property of the current stroke except its width, so
            // dashes and caps are unchanged; the cast requires stroke to be a BasicStroke.
            graphics.setStroke(new BasicStroke(stroke.getLineWidth() + 1.0f, stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(), stroke.getDashArray(), stroke.getDashPhase()));
            graphics.draw(this.line);
            final Rectangle[] handleRects = this.getHandleRectangles();
            for (int i = 0; i < handleRects.length; ++i) {
                graphics.setColor(Color.white);
                graphics.fill(handleRects[i]);
                graphics.setColor(Color.black);
                graphics.setStroke(new BasicStroke(1.0f));
                graphics.drawRect(handleRects[i].x, handleRects[i].y, handleRects[i].width, handleRects[i].height);
            }
        }
    }

    @Override
    public final Rectangle[] getHandleRectangles() {
        // Each handle is a 6x6 square centred on its end point; for example, a start point of
        // (10,20) gives a rectangle whose corner is at (7,17).
        final Rectangle startHandle = new Rectangle(this.startX - 3, this.startY - 3, 6, 6);
        final Rectangle endHandle = new Rectangle(this.endX - 3, this.endY - 3, 6, 6);
        final Rectangle[] handles = {startHandle, endHandle};
        return handles;
    }

    @Override
    public final int getHandle(final Point point) {
        final Rectangle[] handleRects = this.getHandleRectangles();
        for (int i = 0; i < handleRects.length; ++i) {
            if (handleRects[i].contains(point)) {
                // Returns 0 for the start handle, 1 for the end handle and -1 when neither
                // contains the point; where the two handles overlap, the start handle wins.
                return i;
            }
        }
        return -1;
    }

    @Override
    public final void setFillColor(final boolean fillColor) {
    }
}
