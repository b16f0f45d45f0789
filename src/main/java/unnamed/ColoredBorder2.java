/*
 * A Swing border that reserves one pixel on each side and paints blue strips there. An optional
 * inner border is first given the same rectangle to paint, and the original graphics colour is
 * restored at the end.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public final class ColoredBorder2 implements Border {
    private Insets insets = new Insets(1, 1, 1, 1);
    private Color color = Color.blue;
    public Border innerBorder = null;

    @Override
    public final Insets getBorderInsets(Component c) {
        // The field itself is returned, so every caller receives the same Insets instance.
        return this.insets;
    }

    @Override
    public final boolean isBorderOpaque() {
        return false;
    }

    @Override
    public final void paintBorder(Component c, Graphics g, int x, int y, int w,
            int h) {
        if (this.innerBorder != null) {
            this.innerBorder.paintBorder(c, g, x, y, w, h);
        }
        Color oldColor = g.getColor();
        g.setColor(this.color);
        if (this.insets.left != 0) {
            g.fillRect(x + 1, y + 1, this.insets.left, h - 2);
        }
        if (this.insets.top != 0) {
            g.fillRect(x + 1, y + 1, w - 2, this.insets.top);
        }
        if (this.insets.right != 0) {
            // The strips sit one pixel inside the outer edge: with x 0, w 100 and a right inset of
            // 1, the right strip fills column 98.
            g.fillRect((w + x) - this.insets.right - 1, y + 1, this.insets.right, h - 2);
        }
        if (this.insets.bottom != 0) {
            g.fillRect(x + 1, (y + h) - this.insets.bottom - 1, w - 2, this.insets.bottom);
        }
        g.setColor(oldColor);
    }
}
