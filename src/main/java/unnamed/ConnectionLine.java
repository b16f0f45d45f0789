/*
 * A design item that draws up to three connector labels linking it to a start, end and middle
 * shape. On each paint the labels are re-laid out from the current locations: a null shape hides
 * its label, otherwise each end is anchored to one side of a box according to the direction
 * between the two items. collectLabels reports only the labels left visible by the most recent
 * paint, so it should follow a paint.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;

public final class ConnectionLine extends DesignItem {

    /**
     * Angle of the box diagonal, computed once from the shared size; for a square size it is π/4,
     * splitting directions into four equal quadrants.
     */
    private static double diagonalAngle = Math.atan2(size.height, size.width);
    protected String text2;
    protected Boolean enabled = Boolean.valueOf(true);
    protected AuditGroup startShape;
    protected AuditGroup endShape;
    protected AuditGroup middleShape;
    protected boolean reversed = false;
    private RubberBand2 startLabel = new RubberBand2(1, this);
    private RubberBand2 endLabel = new RubberBand2(2, this);
    private RubberBand2 middleLabel = new RubberBand2(3, this);

    /**
     * Chooses anchor sides by the angle from `from` to `to`. Example with diagonalAngle = π/4:
     * `to` straight right of `from` gives angle 0, which falls in [-π/4, π/4), so start uses
     * anchor 2 and end uses anchor 0. Each branch pairs opposite anchor indices (0/2 or 1/3).
     */
    private static void layoutEndpoints(DesignItem from, DesignItem to, RubberBand2 label) {
        if (from == null || to == null) {
            label.visible = false;
            return;
        }
        label.visible = true;
        Point start = label.start;
        Point end = label.end;
        double angle = Math.atan2(to.location.y - from.location.y, to.location.x - from.location.x);
        // Covers both ends of the ±π wrap, since atan2 returns values in (-π, π].
        if (angle >= Math.PI - diagonalAngle || angle < diagonalAngle - Math.PI) {
            GraphicsHelper.positionAnchor(start, 0, from);
            GraphicsHelper.positionAnchor(end, 2, to);
        } else if (angle < -diagonalAngle) {
            GraphicsHelper.positionAnchor(start, 1, from);
            GraphicsHelper.positionAnchor(end, 3, to);
        } else if (angle < diagonalAngle) {
            GraphicsHelper.positionAnchor(start, 2, from);
            GraphicsHelper.positionAnchor(end, 0, to);
        } else {
            GraphicsHelper.positionAnchor(start, 3, from);
            GraphicsHelper.positionAnchor(end, 1, to);
        }
    }

    public ConnectionLine(String text, Point location, String name) {
        super(text, location, name);
        image = pressedIcon;
    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        // The start label runs from the start shape into this item, while the end and middle
        // labels run from this item outward.
        layoutEndpoints(startShape, this, startLabel);
        layoutEndpoints(this, endShape, endLabel);
        layoutEndpoints(this, middleShape, middleLabel);
        startLabel.paint(g);
        endLabel.paint(g);
        middleLabel.paint(g);
    }

    @Override
    public final DesignItem duplicate() {
        // The copy shares the same shape objects as the source rather than copies of them.
        ConnectionLine acl = new ConnectionLine(text, location, name);
        acl.image = image;
        acl.enabled = enabled;
        acl.text2 = text2;
        acl.endShape = endShape;
        acl.middleShape = middleShape;
        acl.startShape = startShape;
        return acl;
    }

    @Override
    public final void assignFrom(DesignItem source) {
        // Throws ClassCastException if the source is not a ConnectionLine.
        ConnectionLine other = (ConnectionLine) source;
        text = source.text;
        name = source.name;
        startShape = other.startShape;
        endShape = other.endShape;
        middleShape = other.middleShape;
        text2 = other.text2;
        enabled = other.enabled;
    }

    /**
     * Visibility is set only inside paint, so before the first paint all three labels count as
     * visible.
     */
    public final void collectLabels(ArrayList labels) {
        if (startLabel.visible) {
            labels.add(startLabel);
        }
        if (endLabel.visible) {
            labels.add(endLabel);
        }
        if (middleLabel.visible) {
            labels.add(middleLabel);
        }
    }
}
