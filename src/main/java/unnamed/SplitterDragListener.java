/*
 * Mouse listener that drives divider dragging for a SplitPaneHost: it creates a drag handler on
 * press, moves it on drag and finishes on release. The host's dragHandler field is the shared
 * state, and every handler checks it: non-null means a drag is in progress. Events can come from
 * the host, its splitPane or the UI's non-continuous divider. Coordinates from the host or the
 * divider are offset by that component's location before they reach the handler.
 */
package unnamed;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public final class SplitterDragListener extends MouseAdapter implements MouseMotionListener {
    private SplitPaneHost splitter;

    protected SplitterDragListener(SplitPaneHost splitter) {
        this.splitter = splitter;
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        // A drag starts only from the host or its split pane, only when no drag is already active,
        // and only when the split pane is enabled.
        if ((event.getSource() == this.splitter || event.getSource() == this.splitter.splitPane) && this.splitter.dragHandler == null && this.splitter.splitPane.isEnabled()) {
            Component divider = this.splitter.splitPaneUI.getNonContinuousDivider();
            // The listener moves from the previously tracked divider to the current one. Drag and
            // release events on that divider then reach this listener, and the old divider keeps
            // no registration.
            if (this.splitter.hiddenDivider != divider) {
                if (this.splitter.hiddenDivider != null) {
                    this.splitter.hiddenDivider.removeMouseListener(this);
                    this.splitter.hiddenDivider.removeMouseMotionListener(this);
                }

                this.splitter.hiddenDivider = divider;
                if (this.splitter.hiddenDivider != null) {
                    this.splitter.hiddenDivider.addMouseMotionListener(this);
                    this.splitter.hiddenDivider.addMouseListener(this);
                }
            }

            // Without both a left and a right component there is nothing to resize, so no handler
            // is created, though the event is still consumed.
            if (this.splitter.splitPane.getLeftComponent() != null && this.splitter.splitPane.getRightComponent() != null) {
                // An orientation of 1 selects SplitDragHandler; every other value selects
                // SplitPaneDragHandler.
                if (this.splitter.orientation == 1) {
                    this.splitter.dragHandler = new SplitDragHandler(this.splitter, event);
                } else {
                    this.splitter.dragHandler = new SplitPaneDragHandler(this.splitter, event);
                }

                // A handler without room to move is discarded.
                SplitDragHandler handler;
                if (((handler = this.splitter.dragHandler).maxPosition > 0 ? 1 : 0) != 0) {
                    // prepareForDragging runs before the first dragDividerToEvent, so the divider
                    // is placed at the press point as the drag begins.
                    this.splitter.prepareForDragging();
                    this.splitter.dragHandler.dragDividerToEvent(event);
                } else {
                    this.splitter.dragHandler = null;
                }
            }

            // Consumed even when no handler was created, so the press goes no further as an
            // unconsumed event.
            event.consume();
        }
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        if (this.splitter.dragHandler != null) {
            // Split pane coordinates are used as given. Host and divider coordinates get that
            // component's location added: a release at (5, 3) on a host at (100, 0) becomes (105,
            // 3).
            if (event.getSource() == this.splitter.splitPane) {
                this.splitter.dragHandler.dragDividerBy(event.getX(), event.getY());
            } else {
                Point location;
                if (event.getSource() == this.splitter) {
                    location = this.splitter.getLocation();
                    this.splitter.dragHandler.dragDividerBy(event.getX() + location.x, event.getY() + location.y);
                } else if (event.getSource() == this.splitter.hiddenDivider) {
                    Point dividerLocation = this.splitter.hiddenDivider.getLocation();
                    int x = event.getX() + dividerLocation.x;
                    int y = event.getY() + dividerLocation.y;
                    this.splitter.dragHandler.dragDividerBy(x, y);
                }
            }

            // Clearing the handler ends the drag. A release from any other source still ends it,
            // without a final move.
            this.splitter.dragHandler = null;
            event.consume();
        }

    }

    @Override
    public final void mouseDragged(MouseEvent event) {
        // Uses the same offsets as mouseReleased, but calls dragDividerTo and keeps the handler so
        // the drag continues.
        if (this.splitter.dragHandler != null) {
            if (event.getSource() == this.splitter.splitPane) {
                this.splitter.dragHandler.dragDividerTo(event.getX(), event.getY());
            } else {
                Point location;
                if (event.getSource() == this.splitter) {
                    location = this.splitter.getLocation();
                    this.splitter.dragHandler.dragDividerTo(event.getX() + location.x, event.getY() + location.y);
                } else if (event.getSource() == this.splitter.hiddenDivider) {
                    Point dividerLocation = this.splitter.hiddenDivider.getLocation();
                    int x = event.getX() + dividerLocation.x;
                    int y = event.getY() + dividerLocation.y;
                    this.splitter.dragHandler.dragDividerTo(x, y);
                }
            }

            event.consume();
        }
    }

    @Override
    public final void mouseMoved(MouseEvent event) {
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    @Override
    public final void mouseExited(MouseEvent event) {
    }
}
