/*
 * Handles mouse dragging of a split pane divider. A press creates a drag helper in the divider's
 * splitter field (SplitDragger when orientation is 1, SplitDividerDrag otherwise). Drags update
 * the helper, and a release applies the final position and clears the field. Right clicks and
 * presses on the divider go to the pane's splitListener. Press, drag and release are all ignored
 * while expanded is false or the divider is hidden.
 */
package unnamed;

import com.vellelia.myerp.billform.split.JBillSplitPane;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**
 * MouseListener to allow the user to drag the divider.
 */
public final class SplitPaneMouseListener extends MouseAdapter implements MouseMotionListener
{
    /**
     * The divider whose splitter field holds the drag in progress; that field is null when no drag
     * is active.
     */
    private SplitDivider container;

    /**
     * Constructs a MouseListener for the specified divider.
     */
    protected SplitPaneMouseListener(SplitDivider fc) {
        super();
        this.container = fc;
    }

    /**
     * Notifies the split pane's listener if it is a right click.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
        // The click point is in the coordinates of the component that raised the event.
        if (SwingUtilities.isRightMouseButton(event)) {
            Point p = event.getPoint();
            if (this.container.splitPane.splitListener != null) {
                this.container.splitPane.splitListener.fireSplitRightClick(this.container, p.x, p.y);
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent event) {        
        event.getSource();
    }

    @Override
    public void mouseExited(MouseEvent event) {        
        event.getSource();
    }

    /**
     * Starts dragging the divider.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        if(!this.container.expanded || !this.container.isVisible()) {
            return;
        }
        Object source = event.getSource();
        // The listener is told only about presses on the divider itself, not on the pane.
        if (source == this.container && this.container.splitPane.splitListener != null) {
            this.container.splitPane.splitListener.fireDividerPressed();
        }
        // Presses from any other component stop here.
        if (source != this.container && source != this.container.splitPane)
            return;

        // A drag starts only when none is active, the pane is enabled and both sides hold
        // components. The event is consumed whenever the first two hold, even if no drag starts.
        if (this.container.splitter == null && this.container.splitPane.isEnabled()) {
            if (this.container.splitPane.firstComponent != null && this.container.splitPane.secondComponent != null) {
                if (this.container.orientation == 1)
                    this.container.splitter = new SplitDragger(this.container, event); // create new
                                                                                        // dragger
                else
                    this.container.splitter = new SplitDividerDrag(this.container, event);
                // A helper with a maxOffset of 0 or less has no room to move, so it is discarded
                // and no drag begins.
                if (this.container.splitter.maxOffset <= 0)
                    this.container.splitter = null;
                else {
                    // The splitter is reset before the press position is applied to the new
                    // helper.
                    this.container.resetSplitter();
                    this.container.splitter.applyEventDrag(event);
                }
            }
            event.consume();
        }
    }

    /**
     * Finishes the drag at the release position.
     */
    @Override
    public void mouseReleased(MouseEvent event) {
        if(!this.container.expanded || !this.container.isVisible()) {
            return;
        }
        // Releases with no active drag are ignored.
        if (this.container.splitter != null) {
            if (event.getSource() == this.container.splitPane)
                this.container.splitter.applyOffsetDrag(event.getX(), event.getY());
            else if (event.getSource() == this.container) {
                // Divider-local points are shifted by the divider's location into pane
                // coordinates; for a divider at x=200, a release at local x=3 is applied at x=203.
                Point p = this.container.getLocation();
                this.container.splitter.applyOffsetDrag(event.getX() + p.x, event.getY() + p.y);
            }
            // Clearing the splitter ends the drag, so the next press builds a fresh helper.
            this.container.splitter = null;
            event.consume();
            this.container.splitPane.repaint();
        }
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        if(!this.container.expanded || !this.container.isVisible()) {
            return;
        }
        // Drag events use the same coordinate translation as release, but applyCoordDrag moves the
        // position while the drag continues.
        if (this.container.splitter != null) {
            if (event.getSource() == this.container.splitPane)
                this.container.splitter.applyCoordDrag(event.getX(), event.getY());
            else if (event.getSource() == this.container) {
                Point p = this.container.getLocation();
                this.container.splitter.applyCoordDrag(event.getX() + p.x, event.getY() + p.y);
            }
            event.consume();
        }
    }

    @Override
    public void mouseMoved(MouseEvent evt) {
    }

}
