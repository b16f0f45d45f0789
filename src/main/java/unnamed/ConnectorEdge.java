/*
 * A drawable edge joining a source and a target RoundedBoxNode, whose line geometry lives in an
 * ArrowConnector. Recomputing the route clips each end to its node's border rectangle and stores
 * the resulting bounding box in the inherited x, y, width and height. When the route has been
 * split at a bend point, both ends aim at that point instead of at each other's centers. Source
 * and target must both be set before any route update.
 */
package unnamed;

import com.vellelia.myerp.common.geometry.Geometry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class ConnectorEdge
extends DrawableItem {
    /**
     * Owned by this edge; painting, hit testing and bend points all go through it.
     */
    private ArrowConnector route = new ArrowConnector();
    private boolean selected = false;
    /**
     * Static, so every edge shares the same two colors.
     */
    private static Color normalColor = new Color(195, 195, 195);
    private static Color selectedColor = new Color(50, 70, 255);
    private RoundedBoxNode source = null;
    private RoundedBoxNode target = null;

    public ConnectorEdge() {
    }

    public ConnectorEdge copy() {
        return new ConnectorEdge();
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public final void paint(Graphics g, boolean forPrint) {
        Color old = g.getColor();
        // Printing always uses the selected color, so printed edges come out in the darker blue
        // whether selected or not.
        if (!this.selected && !forPrint) {
            g.setColor(normalColor);
        } else {
            g.setColor(selectedColor);
        }
        this.route.draw(g, true, forPrint);
        // Restores the caller's color so later painting on the same Graphics is unaffected.
        g.setColor(old);
    }

    @Override
    public final int getKind() {
        // Identifies this item as an edge kind, as opposed to the other drawable items.
        return 1;
    }

    public final void setSource(RoundedBoxNode source) {
        this.source = source;
    }

    public final RoundedBoxNode getSource() {
        return this.source;
    }

    public final void setTarget(RoundedBoxNode target) {
        this.target = target;
    }

    public final RoundedBoxNode getTarget() {
        return this.target;
    }

    public final ArrowConnector getRoute() {
        return this.route;
    }

    public final void updateRoute() {
        // With a bend, both ends aim at the split point and the route is split again at that same
        // point after its endpoints are set. For example, with a bend at (50,80), the source end
        // lies on the source border toward (50,80).
        if (this.route.hasChildren()) {
            this.computeRoute(this.route.getSplitX(), this.route.getSplitY(), this.route.getSplitX(), this.route.getSplitY());
            this.route.split(this.route.getSplitX(), this.route.getSplitY());
        } else {
            // With no bend, the source aims at the target center and the target end lies on the
            // line from the source center. This gives a straight center-to-center line clipped at
            // both borders.
            this.computeRoute(this.target.getCenterX(), this.target.getCenterY(), this.source.getCenterX(), this.source.getCenterY());
        }
    }

    @Override
    public final boolean containsPoint(int x, int y) {
        // Hit testing follows the drawn line rather than the bounding box.
        return this.route.isNearLine(x, y);
    }

    public final int routeSegmentAt(int x, int y) {
        return this.route.hitTest(x, y);
    }

    /**
     * The source border is hit on the line from the source center toward (sourceAimX, sourceAimY).
     * The target border is hit on the line from (targetFromX, targetFromY) toward the target center. If no intersection is
     * found, that end uses the node center. Example: ends (10,40) and (70,20) give x=10, y=20,
     * width=60, height=20.
     */
    private void computeRoute(int sourceAimX, int sourceAimY, int targetFromX, int targetFromY) {
        RoundedBoxNode s = this.source;
        RoundedBoxNode t = this.target;
        Rectangle sb = s.getBounds2();
        Rectangle tb = t.getBounds2();
        Point sc = new Point(s.getCenterX(), s.getCenterY());
        Point point = new Point(sourceAimX, sourceAimY);
        Point ss = Geometry.calcPointOfIntersectionRect(sc, point, sb);
        if (ss == null) {
            ss = sc;
        }
        point = new Point(targetFromX, targetFromY);
        Point tc = new Point(t.getCenterX(), t.getCenterY());
        Point ts = Geometry.calcPointOfIntersectionRect(point, tc, tb);
        if (ts == null) {
            ts = tc;
        }
        int startX = ss.x;
        int startY = ss.y;
        int endX = ts.x;
        int endY = ts.y;
        this.x = Math.min(startX, endX);
        this.y = Math.min(startY, endY);
        this.width = Math.abs(endX - startX);
        this.height = Math.abs(endY - startY);
        this.route.setEndpoints(startX, startY, endX, endY);
    }

    /**
     * Moves the bend to (x, y), recomputes both clipped ends toward it, then splits the route
     * there.
     */
    public final void setEndPoint(int x, int y) {
        this.computeRoute(x, y, x, y);
        this.route.split(x, y);
    }

    /**
     * Dropping the children removes any bend, so the edge is rerouted as a straight line.
     */
    public final void refresh() {
        this.route.clearChildren();
        this.updateRoute();
    }

    @Override
    public final int getPreferredWidth() {
        return this.route.getMaxY();
    }

    @Override
    public final int getPreferredHeight() {
        return this.route.getMaxX();
    }

    @Override
    public final boolean matchesName(String name) {
        return false;
    }

    @Override
    public String getTitle() {
        return "";
    }
}
