/*
 * Forwards resizes of a ScrollingBillFormGrid's component to its inner grid, passing the scroll
 * pane's current size so the grid can adapt; move, show and hide events are ignored.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class AutoResizeListener implements ComponentListener
{

    private ScrollingBillFormGrid owner;

    AutoResizeListener(ScrollingBillFormGrid grid) {
        super();
        this.owner = grid;
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Resizes that arrive before the inner grid is set are dropped.
        if (this.owner.innerGrid != null) {
            this.owner.innerGrid.handleAutoResize(this.owner.scrollPane.getSize());
        }
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

}
