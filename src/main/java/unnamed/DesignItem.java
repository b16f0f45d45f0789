/*
 * Base for items drawn on a design canvas; all items share static icons and one fixed 64x90 size.
 * paint, contains and distanceTo all work from an item's own location combined with that shared
 * size. Subclasses supply copying through assignFrom and duplicate.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.ImageIcon;

public abstract class DesignItem {

    /**
     * Static, so one value is shared by all items rather than held per item.
     */
    public static boolean selected;
    public static ImageIcon normalIcon;
    public static ImageIcon hoverIcon;
    public static ImageIcon pressedIcon;
    public static ImageIcon disabledIcon;
    public static final Dimension size;

    protected String text;
    protected String name;
    protected Point location;
    protected ImageIcon image;

    /**
     * setLocation copies the coordinates into a fresh Point, so later changes to the caller's
     * Point do not move the item; a null location leaves it at (0, 0).
     */
    public DesignItem(final String text, final Point location, final String name) {
        this.location = new Point();
        this.text = text;
        if (location != null) {
            this.location.setLocation(location);
        }
        this.name = name;
    }

    public abstract void assignFrom(final DesignItem p0);

    public abstract DesignItem duplicate();

    public void paint(final Graphics graphics) {
        if (this.image != null) {
            this.image.paintIcon(null, graphics, this.location.x, this.location.y);
        }
        // The text starts size.width (64) pixels below the item's top edge and wraps at 64 pixels
        // wide.
        GraphicsHelper.drawWrappedText(graphics, this.text, new Point(this.location.x, this.location.y + DesignItem.size.width), DesignItem.size.width, false);
    }

    public final boolean contains(final Point point) {
        // Bounds are inclusive: for an item at (10, 20), both (10, 20) and (74, 110) hit.
        return point.x >= this.location.x && point.y >= this.location.y && point.x <= this.location.x + DesignItem.size.width && point.y <= this.location.y + DesignItem.size.height;
    }

    protected final int distanceTo(final Point point) {
        // Measures from the item's centre at (x+32, y+45). For an item at (0, 0) and the point
        // (35, 49), this is hypot(-3, -4) = 5; the cast truncates fractions.
        return (int)Math.hypot(this.location.x + DesignItem.size.width / 2 - point.x, this.location.y + DesignItem.size.height / 2 - point.y);
    }

    @Override
    public String toString() {
        return this.text;
    }

    static {
        DesignItem.selected = false;
        DesignItem.normalIcon = null;
        DesignItem.hoverIcon = null;
        DesignItem.pressedIcon = null;
        DesignItem.disabledIcon = null;
        size = new Dimension(64, 90);
    }
}
