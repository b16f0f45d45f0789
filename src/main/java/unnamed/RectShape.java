/*
 * Draws a rectangle shape with fill, border, multi-line text placed by alignment codes, an
 * optional description and selection marks. draw works out normalized bounds from the start and
 * end points and keeps them in fields, and getHandleRectangles and getHandle read those kept
 * values. So handle hit-testing matches the rectangle as it was last drawn, and draw must run
 * before them. setFillColor only sets a flag that draw reads when the hidden or flagH overlay is
 * painted.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import sun.font.FontDesignMetrics;

public final class RectShape extends BaseShape {
    /**
     * Normalized bounds from the last draw; left and top are the smaller coordinates and width and
     * height are never negative.
     */
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * Anchor for the first text baseline, recomputed on each draw from the alignment codes.
     */
    private int textX;
    private int textY;
    /**
     * When true, the hidden/flagH overlay covers the whole body; when false only the lower part
     * set by mode is covered.
     */
    private boolean filled = false;

    public RectShape(Color borderColor, Color fillColor, Color lineColor, Stroke stroke, int x, int y) {
        super(borderColor, fillColor, lineColor, stroke, x, y);
        this.settype("四边形");
    }

    public RectShape(Color borderColor, Color fillColor, Color lineColor, Stroke stroke, int x1, int y1, int x2, int y2) {
        super(borderColor, fillColor, lineColor, stroke, x1, y1, x2, y2);
        this.settype("四边形");
    }

    public RectShape() {
    }

    /**
     * Paints in order fill, optional overlay, border, text, description and selection marks, so
     * later layers cover earlier ones.
     */
    @Override
    public final void draw(Graphics2D g) {
        int maxWidth;
        FontMetrics metrics;
        // When flagG is set nothing is drawn and the kept bounds stay as they were.
        if (this.flagG) return;
        // Start and end may be in any order; for example start (50,10) and end (20,40) give left
        // 20, width 30, top 10, height 30.
        if (this.endX > this.startX) {
            this.left = this.startX;
            this.width = this.endX - this.startX;
        } else {
            this.left = this.endX;
            this.width = this.startX - this.endX;
        }
        if (this.startY > this.endY) {
            this.top = this.endY;
            this.height = this.startY - this.endY;
        } else {
            this.top = this.startY;
            this.height = this.endY - this.startY;
        }
        // Later setColor calls win, so hoverColor takes precedence over shadowColor, which takes
        // precedence over fillColor.
        g.setColor(this.fillColor);
        if (this.shadowColor != null) {
            g.setColor(this.shadowColor);
        }
        if (this.hoverColor != null) {
            g.setColor(this.hoverColor);
        }
        g.fillRect(this.left, this.top, this.width, this.height);
        if (this.hidden || this.flagH) {
            g.setColor(this.textColor);
            // In the partial case, height 40 and mode 25 give an overlay starting at top+30 and 10
            // pixels tall, with integer division.
            if (this.filled) {
                g.fillRect(this.left, this.top, this.width, this.height);
            } else {
                // Fill only the bottom part, "mode" percent of the height
                g.fillRect(this.left, this.top + this.height * (100 - this.mode) / 100, this.width, this.height * this.mode / 100);
            }
        }
        g.setColor(this.borderColor);
        g.setStroke(this.stroke);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.drawRect(this.left, this.top, this.width, this.height);
        g.setColor(this.lineColor);
        g.setFont(this.font);
        // A text made only of newlines splits into an empty array, which the next line replaces
        // with one empty line so lines[0] exists.
        String[] lines = this.text.split("\n");
        if (lines.length == 0) lines = new String[] { "" };
        // The widest line sets the block width, so every alignment below treats the text as one
        // left-aligned block.
        maxWidth = (metrics = FontDesignMetrics.getMetrics(this.font)).stringWidth(lines[0]);
        for (int i = 0, length = lines.length; i < length; i++) {
            String line = lines[i];
            if (metrics.stringWidth(line) > maxWidth) {
                maxWidth = metrics.stringWidth(line);
            }
        }
        int lineHeight = metrics.getHeight();
        // 0 centres the block, 1 and 2 align it to the inner left or right edge, 3 and 4 place it
        // just outside left or right; other values leave the previous textX.
        switch (this.minX) {
            case 0:
                this.textX = this.left + this.width / 2 - maxWidth / 2;
                break;
            case 1:
                this.textX = this.left;
                break;
            case 2:
                this.textX = this.left + this.width - maxWidth;
                break;
            case 3:
                this.textX = this.left - maxWidth;
                break;
            case 4:
                this.textX = this.left + this.width;
        }
        // 0 is a rough vertical centre using a third of the font size as baseline offset, 1 top
        // inside, 2 bottom inside, 3 above and 4 below the box.
        switch (this.minY) {
            case 0:
                this.textY = this.top + this.height / 2 + this.font.getSize() / 3;
                break;
            case 1:
                this.textY = this.top + this.font.getSize();
                break;
            case 2:
                this.textY = this.top + this.height - this.font.getSize() / 3;
                break;
            case 3:
                this.textY = this.top - lineHeight / 2;
                break;
            case 4:
                this.textY = this.top + this.height + lineHeight;
        }
        // For centred text, three lines give offsets -1, 0 and +1 line heights, so the block
        // centres on textY; for codes 2 and 3 the last line sits on textY and earlier lines stack
        // above.
        double half = (double) lines.length / 2.0D;
        for (int n = 0; n < lines.length; ++n) {
            int y;
            if (this.minY == 0) {
                y = this.textY + (int) (((double) n - half + 0.5D) * lineHeight);
            } else if (this.minY == 1 || this.minY == 4) {
                y = this.textY + n * lineHeight;
            } else {
                y = this.textY + (n - lines.length + 1) * lineHeight;
            }
            g.drawString(lines[n], this.textX, y);
        }
        if (this.description != null) {
            int descWidth = metrics.stringWidth(this.description);
            g.setColor(this.lineColor);
            g.setFont(this.font);
            // The description is centred on the bottom edge, and textY is overwritten with its
            // baseline.
            g.drawString(this.description, this.left + this.width / 2 - descWidth / 2, this.textY = this.top + this.height - this.font.getSize() / 3);
        }
        if (this.selected && GeometryUtil.currentRow == 1) {
            Rectangle[] handles = this.getHandleRectangles();
            for (int n = 0; n < handles.length; ++n) {
                g.setColor(Color.black);
                g.setStroke(new BasicStroke(1.0F));
                g.drawRect(handles[n].x, handles[n].y, handles[n].width, handles[n].height);
            }
        }
        if (this.selected && GeometryUtil.currentRow == 0) {
            g.setColor(Color.black);
            float[] dash = new float[]{5.0F};
            // The single dash value gives 5px on, 5px off.
            g.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F, dash, 0.0F));
            // The dashed outline is drawn 3 pixels outside the box on every side so it does not
            // overlap the border.
            g.drawRect(this.left - 3, this.top - 3, this.width + 6, this.height + 6);
        }
    }

    @Override
    public final Rectangle[] getHandleRectangles() {
        // Eight 6x6 handles from the last drawn bounds: 0–2 along the top (left, middle, right), 3
        // and 4 at mid-height left and right, 5–7 along the bottom.
        return new Rectangle[]{new Rectangle(this.left, this.top, 6, 6), new Rectangle(this.left + (this.width / 2 - 3), this.top, 6, 6), new Rectangle(this.left + (this.width - 6), this.top, 6, 6), new Rectangle(this.left, this.top + (this.height / 2 - 3), 6, 6), new Rectangle(this.left + (this.width - 6), this.top + (this.height / 2 - 3), 6, 6), new Rectangle(this.left, this.top + (this.height - 6), 6, 6), new Rectangle(this.left + (this.width / 2 - 3), this.top + (this.height - 6), 6, 6), new Rectangle(this.left + (this.width - 6), this.top + (this.height - 6), 6, 6)};
    }

    /**
     * Returns the index of the first handle containing the point, or -1 if none; it uses the
     * bounds from the last draw.
     */
    @Override
    public final int getHandle(Point point) {
        Rectangle[] handles = this.getHandleRectangles();
        for (int i = 0; i < handles.length; i++) {
            if (handles[i].contains(point)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only stores the flag; the change shows on the next draw.
     */
    @Override
    public final void setFillColor(boolean filled) {
        this.filled = filled;
    }
}
