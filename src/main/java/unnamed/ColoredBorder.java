/*
 * Empty border that paints each of its four inset strips in its own colour. The inset sizes are
 * EmptyBorder's fields, which setInsets changes and which both paintBorder and every
 * getBorderInsets variant read, so layout and painting agree. A side is painted only when its
 * colour is non-null and either allVisible or its own flag is set; allVisible starts true, so
 * setSides changes nothing until a class in the package sets allVisible false.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

public final class ColoredBorder extends EmptyBorder {

    /**
     * A null side colour means that side is never painted.
     */
    private Color leftColor = null;

    private Color topColor = null;

    private Color rightColor = null;

    private Color bottomColor = null;

    /**
     * Per-side flags, consulted only while allVisible is false.
     */
    private boolean leftVisible = false;

    private boolean topVisible = false;

    private boolean rightVisible = false;

    private boolean bottomVisible = false;

    boolean allVisible = true;

    /**
     * All four sides start with the same colour; setColors can change them one by one.
     */
    public ColoredBorder(int top, int left, int bottom, int right, Color color) {
        super(top, left, bottom, right);
        this.leftColor = color;
        this.topColor = color;
        this.rightColor = color;
        this.bottomColor = color;
    }

    public final void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
        Insets insets = this.getBorderInsets(component);
        Color oldColor = g.getColor();
        // Drawing is done relative to the border's origin; the translation and the colour are
        // undone at the end so the Graphics is handed back unchanged.
        g.translate(x, y);
        if (this.topColor != null && (this.allVisible || this.topVisible)) {
            g.setColor(this.topColor);
            // Example: width 100 and insets of 2 on each side give a top strip at x 1, width 97,
            // height 2.
            g.fillRect(0 + insets.left - 1, 0, width - insets.right - insets.left + 1, insets.top);
        }

        if (this.leftColor != null && (this.allVisible || this.leftVisible)) {
            g.setColor(this.leftColor);
            g.fillRect(0, 0 + insets.top, insets.left, height - insets.bottom);
        }

        if (this.bottomColor != null && (this.allVisible || this.bottomVisible)) {
            g.setColor(this.bottomColor);
            g.fillRect(0 + insets.left - 1, height - insets.bottom, width - insets.left, insets.bottom);
        }

        if (this.rightColor != null && (this.allVisible || this.rightVisible)) {
            g.setColor(this.rightColor);
            g.fillRect(width - insets.right, 0 + insets.top, insets.right, height - insets.bottom);
        }

        g.translate(-x, -y);
        g.setColor(oldColor);
    }

    public final Insets getBorderInsets(Component component) {
        return this.getBorderInsets();
    }

    /**
     * Fills and returns the caller's Insets object instead of allocating one.
     */
    public final Insets getBorderInsets(Component component, Insets insets) {
        return this.fillInsets(insets);
    }

    /**
     * Builds a fresh Insets on each call, so callers may change the result freely.
     */
    public final Insets getBorderInsets() {
        return this.fillInsets(new Insets(0, 0, 0, 0));
    }

    private Insets fillInsets(Insets insets) {
        insets.left = this.left;
        insets.top = this.top;
        insets.right = this.right;
        insets.bottom = this.bottom;
        return insets;
    }

    public final void setColors(Color top, Color left, Color bottom, Color right) {
        this.topColor = top;
        this.leftColor = left;
        this.bottomColor = bottom;
        this.rightColor = right;
    }

    public final void setInsets(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public final void setSides(boolean top, boolean left, boolean bottom, boolean right) {
        this.topVisible = top;
        this.leftVisible = left;
        this.bottomVisible = bottom;
        this.rightVisible = right;
    }
}
