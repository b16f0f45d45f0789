/*
 * Snaps a split pane's divider to one end, or back to its last location, when a toggle button
 * fires. With atStart set it collapses to the top or left inset; otherwise it goes to the bottom
 * or right, leaving room for the host's toggle bar. If the divider already sits at the other end
 * it is instead restored. Orientation 0 measures height with top and bottom insets; any other
 * value uses width with left and right.
 */
package unnamed;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SplitPaneSnapListener implements ActionListener {
    private boolean atStart;
    private SplitPaneHost toggleBar;

    SplitPaneSnapListener(SplitPaneHost host, boolean atStart) {
        this.toggleBar = host;
        this.atStart = atStart;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Insets insets = this.toggleBar.splitPane.getInsets();
        int lastLoc = this.toggleBar.splitPane.getLastDividerLocation();
        int currLoc = this.toggleBar.splitPaneUI.getDividerLocation(this.toggleBar.splitPane);
        int newLoc;
        if (this.atStart) {
            if (this.toggleBar.orientation == 0) {
                // Counts as parked at the far end once the divider reaches the height minus the
                // bottom inset and the bar's height, e.g. 400 - 2 - 8 = 390, so 392 qualifies.
                if (currLoc >= this.toggleBar.splitPane.getHeight()
                        - insets.bottom
                        - this.toggleBar.getHeight()) {
                    //展开
                    newLoc = Math.min(
                            lastLoc,
                            this.toggleBar.splitPane.getMaximumDividerLocation()
                    );

                    this.toggleBar.splitPaneUI.setCollapsed(false);
                } else {
                    //收起
                    newLoc = insets.top;
                    this.toggleBar.splitPaneUI.setCollapsed(true);
                }
            } else if (currLoc >= this.toggleBar.splitPane.getWidth()
                    - insets.right
                    - this.toggleBar.getWidth()) {
                newLoc = Math.min(
                        lastLoc,
                        this.toggleBar.splitPane.getMaximumDividerLocation()
                );

                this.toggleBar.splitPaneUI.setCollapsed(false);
            } else {
                newLoc = insets.left;
                this.toggleBar.splitPaneUI.setCollapsed(true);
            }
        } else if (this.toggleBar.orientation == 0) {
            if (currLoc == insets.top) {
                // The remembered location is capped at the current maximum, so a spot saved while
                // the pane was larger stays in range.
                newLoc = Math.min(
                        lastLoc,
                        this.toggleBar.splitPane.getMaximumDividerLocation()
                );

                this.toggleBar.splitPaneUI.setCollapsed(false);
            } else {
                // Leaves the toggle bar visible at the bottom, e.g. 400 - 8 - 2 = 390.
                newLoc = this.toggleBar.splitPane.getHeight()
                        - this.toggleBar.getHeight()
                        - insets.top;

                this.toggleBar.splitPaneUI.setCollapsed(true);
            }
        } else if (currLoc == insets.left) {
            newLoc = Math.min(
                    lastLoc,
                    this.toggleBar.splitPane.getMaximumDividerLocation()
            );

            this.toggleBar.splitPaneUI.setCollapsed(false);
        } else {
            newLoc = this.toggleBar.splitPane.getWidth()
                    - this.toggleBar.getWidth()
                    - insets.left;

            this.toggleBar.splitPaneUI.setCollapsed(true);
        }

        // Only a real move is applied, and the old location becomes the last one, so the next
        // restore returns to it.
        if (currLoc != newLoc) {
            this.toggleBar.splitPane.setDividerLocation(newLoc);
            this.toggleBar.splitPane.setLastDividerLocation(currLoc);
        }
    }
}
