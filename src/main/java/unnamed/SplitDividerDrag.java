package unnamed;

import com.vellelia.myerp.billform.split.JBillSplitPane;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseEvent;

/**
 * A SplitDragger that moves the divider up and down only.
 */
public final class SplitDividerDrag extends SplitDragger {
	
	/**
	 * Kept to recognise events that come from the divider and to read its location.
	 */
	private SplitDivider container;

    /**
     * Vertical variant: offsets are y values. With a pane height of 500, a divider height of 5, no
     * insets, and minimum heights of 50 (top) and 100 (bottom), the divider can range from 50 to
     * 500 - 5 - 100 = 395.
     */
    protected SplitDividerDrag(SplitDivider divider, MouseEvent event) {
        super(divider, event);
        this.container = divider;

        JBillSplitPane splitPane = divider.splitPane;
        Component leftC = splitPane.firstComponent;
        Component rightC = splitPane.secondComponent;

        // Despite its name, originX holds the divider's y position.
        originX = divider.getLocation().y;
        // Events from the divider are in divider coordinates; other events are in pane
        // coordinates, so the divider's y is subtracted.
        if ( event.getSource() == divider ) {
            pressOffset = event.getY();
        } else {
            pressOffset = event.getY() - originX;
        }

        if ( leftC == null || rightC == null ||
                     pressOffset < -1 || pressOffset > divider.getSize().height ) {
            // A maxOffset of -1 marks a drag that cannot move, such as one with a missing side or
            // a press outside the divider.
            maxOffset = -1;
            return;
        }

        Insets spInsets = divider.splitPane.getInsets();
        // Calc the min offset
        if ( leftC.isVisible()) {
            minOffset = leftC.getMinimumSize().height;
            if ( spInsets != null ) {
                minOffset += spInsets.top;
            }
        } else {
            // A hidden top component lets the divider reach the top edge.
            minOffset = 0;
        }

        // Calc the max offset
        if ( rightC.isVisible()) {
            int extraSize = ( spInsets != null ? spInsets.bottom : 0 );

            maxOffset = Math.max( 0, divider.splitPane.getSize().height -
                              ( divider.getSize().height + extraSize ) -
                              rightC.getMinimumSize().height );
        } else {
            int extraSize = ( spInsets != null ? spInsets.bottom : 0 );

            maxOffset = Math.max( 0, divider.splitPane.getSize().height -
                                  ( divider.getSize().height + extraSize ) );
        }

        if ( maxOffset < minOffset ) {
            // When the minimums cannot both fit, both bounds become 0, which pins the divider at
            // the top.
            maxOffset = minOffset = 0;
        }
    }

    /**
     * Clamps <code>currentOffset</code>, less the press offset, between the min and max offsets.
     */
    @Override
    protected final int clampOffset(int previousOffset, int currentOffset) {
        // previousOffset is not used; only the current offset minus pressOffset is clamped.
        return Math.min( maxOffset, Math.max( minOffset, currentOffset - pressOffset ) );
    }

    /**
     * Returns the current offset of the MouseEvent.
     */
    @Override
    protected final int currentOffset(MouseEvent event) {
        // Divider-relative y values are shifted by the divider's position so both event sources
        // give pane coordinates before clamping.
        int newY = ( event.getSource() == container ? event.getY() + container.getLocation().y :
                     event.getY());

        return Math.min( maxOffset, Math.max( minOffset, newY - pressOffset ) );
    }

}
