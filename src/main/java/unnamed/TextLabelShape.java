package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

/**
 * Text label shape ("文本标签"): the text drawn in the line colour inside its box, which is
 * filled with the fill colour only when filled is set and has no border of its own.
 */
public final class TextLabelShape extends BaseShape {
    private int left;
    private int top;
    private int width;
    private int height;
    private boolean filled = false;

    public TextLabelShape(Color borderColor, Color fillColor, Color lineColor, Stroke stroke, int x, int y) {
        super(borderColor, fillColor, lineColor, stroke, x, y);
        this.settype("文本标签");
    }

    public TextLabelShape(Color borderColor, Color fillColor, Color lineColor, Stroke stroke, int x1, int y1, int x2, int y2) {
        super(borderColor, fillColor, lineColor, stroke, x1, y1, x2, y2);
        this.settype("文本标签");
    }

    @Override
    public final void draw(Graphics2D g) {
        this.left = Math.min(this.startX, this.endX);
        this.width = Math.abs(this.endX - this.startX);
        this.top = Math.min(this.startY, this.endY);
        this.height = Math.abs(this.endY - this.startY);
        if (this.filled) {
            g.setColor(this.fillColor);
            g.fillRect(this.left, this.top, this.width, this.height);
        }
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(this.lineColor);
        g.setFont(this.font);
        FontMetrics metrics = g.getFontMetrics(this.font);
        String[] lines = (this.text == null) ? new String[0] : this.text.split("\n");
        int maxWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            maxWidth = Math.max(maxWidth, metrics.stringWidth(lines[i]));
        }
        int lineHeight = metrics.getHeight();
        // minX: 0 centred, 1 left, 2 right; minY: 0 middle, 1 top, 2 bottom.
        int textX = this.left + (this.width - maxWidth) / 2;
        if (this.minX == 1) {
            textX = this.left;
        } else if (this.minX == 2) {
            textX = this.left + this.width - maxWidth;
        }
        int textY = this.top + (this.height - lines.length * lineHeight) / 2 + metrics.getAscent();
        if (this.minY == 1) {
            textY = this.top + metrics.getAscent();
        } else if (this.minY == 2) {
            textY = this.top + this.height - lines.length * lineHeight + metrics.getAscent();
        }
        for (int n = 0; n < lines.length; n++) {
            g.drawString(lines[n], textX, textY + n * lineHeight);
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
            g.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F, new float[]{5.0F}, 0.0F));
            g.drawRect(this.left - 3, this.top - 3, this.width + 6, this.height + 6);
        }
    }

    @Override
    public final Rectangle[] getHandleRectangles() {
        return new Rectangle[]{new Rectangle(this.left, this.top, 6, 6), new Rectangle(this.left + (this.width / 2 - 3), this.top, 6, 6), new Rectangle(this.left + (this.width - 6), this.top, 6, 6), new Rectangle(this.left, this.top + (this.height / 2 - 3), 6, 6), new Rectangle(this.left + (this.width - 6), this.top + (this.height / 2 - 3), 6, 6), new Rectangle(this.left, this.top + (this.height - 6), 6, 6), new Rectangle(this.left + (this.width / 2 - 3), this.top + (this.height - 6), 6, 6), new Rectangle(this.left + (this.width - 6), this.top + (this.height - 6), 6, 6)};
    }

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

    @Override
    public final void setFillColor(boolean filled) {
        this.filled = filled;
    }
}
