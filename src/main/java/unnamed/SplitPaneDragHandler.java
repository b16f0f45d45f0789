/*
 * Drag handler for a divider moved along y in a JSplitPane. The constructor records where the
 * press landed on the divider and works out the lowest and highest divider positions that the two
 * components' minimum heights allow. Both position methods then subtract that press offset from a
 * pointer y and clamp the result to that range. A missing component, or a press outside the
 * divider, sets maxPosition to -1.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JSplitPane;

public final class SplitPaneDragHandler extends SplitDragHandler {

    private SplitPaneHost owner;

    protected SplitPaneDragHandler(SplitPaneHost splitPane, MouseEvent e) {
        super(splitPane, e);
        owner = splitPane;

        JSplitPane jsp = splitPane.paneOwner.getSplitPane();
        Component left = jsp.getLeftComponent();
        Component right = jsp.getRightComponent();
        // componentX takes the divider's y location, which turns split pane coordinates into an
        // offset within the divider.
        componentX = splitPane.getLocation().y;
        // A press on the divider already has y relative to the divider. A press from another
        // source is in split pane coordinates, so the divider's top is subtracted.
        if (e.getSource() == splitPane) {
            pressOffset = e.getY();
        } else {
            pressOffset = e.getY() - componentX;
        }
        if ((left == null) || (right == null) || (pressOffset < -1)
                || (pressOffset > splitPane.getSize().height)) {
            maxPosition = -1;
        } else {
            Insets insets = jsp.getInsets();

            // min
            if (left.isVisible()) {
                Dimension leftSize = left.getMinimumSize();
                // The top component's minimum height, plus the top inset, is the lowest allowed
                // position.
                minPosition = leftSize.height;
                if (insets != null) {
                    minPosition += insets.top;
                }
            } else {
                minPosition = 0;
            }

            // max
            if (right.isVisible()) {
                Dimension rightSize = right.getMinimumSize();
                int bottom = 0;
                if (insets != null) {
                    bottom = insets.bottom;
                }
                // With a 400 pixel pane, a 6 pixel divider, a bottom inset of 2 and a bottom
                // minimum of 50, the result is 400 - 8 - 50 = 342. Math.max keeps the result from
                // going negative.
                maxPosition = Math.max(0, jsp.getSize().height - (splitPane.getSize().height + bottom) - rightSize.height);
            } else {
                int bottom = 0;
                if (insets != null) {
                    bottom = insets.bottom;
                }
                maxPosition = Math.max(0, jsp.getSize().height - (splitPane.getSize().height + bottom));
            }
            // If both minimums cannot fit, the range collapses to 0.
            if (maxPosition < minPosition) {
                maxPosition = 0;
                minPosition = 0;
            }
        }
    }

    @Override
    protected int clampPosition(int splitPaneSize, int currentPosition) {
        // currentPosition is a raw pointer y, so the press offset is removed before the value is
        // clamped.
        return Math.min(maxPosition, Math.max(minPosition, currentPosition - pressOffset));
    }

    @Override
    protected int getDragPosition(MouseEvent e) {
        int pos;
        if (e.getSource() == owner) {
            // Events from the divider are shifted by its location into split pane coordinates
            // before the press offset is removed.
            pos = e.getY() + owner.getLocation().y;
        } else {
            pos = e.getY();
        }
        return Math.min(maxPosition, Math.max(minPosition, pos - pressOffset));

    }

}
