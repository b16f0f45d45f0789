/*
 * Turns vertical scrollbar adjustments of a ScrollingBillFormGrid into scroll calls on its inner
 * grid. The scrollbar's dragMode and hoverMode flags override the event's type, and unitIncrement
 * -1 means backward: in drag mode the grid steps one unit, in hover mode one block. The active
 * flag drops events raised while the grid scrolls, so its own scrollbar updates don't re-enter.
 */
package unnamed;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

final class VerticalScrollListener implements AdjustmentListener
{
    
    private boolean active;
    private ScrollingBillFormGrid owner;

    VerticalScrollListener(ScrollingBillFormGrid owner) {
        super();
        this.owner = owner;
        this.active = true;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent evt) {
        if (!this.active) {
            return;
        }

        int action = evt.getAdjustmentType();

        if (this.owner.verticalBar.dragMode) {
            if (this.owner.verticalBar.unitIncrement == -1) {
                action = 2;
            } else {
                action = 1;
            }
        } else if (this.owner.verticalBar.hoverMode) {
            if (this.owner.verticalBar.unitIncrement == -1) {
                action = 3;
            } else {
                action = 4;
            }
        }

        // Cleared before the grid scrolls, so adjustments fired while the grid moves the scrollbar
        // are ignored until the switch finishes.
        this.active = false;

        // Cases 1 to 4 equal AdjustmentEvent's UNIT_INCREMENT, UNIT_DECREMENT, BLOCK_DECREMENT and
        // BLOCK_INCREMENT, so ordinary arrow and track clicks map the same way as the mode
        // overrides.
        switch (action) {
        case 1:
            this.owner.innerGrid.handleVerticalScrollOffset(1);
            break;
        case 2:
            this.owner.innerGrid.handleVerticalScrollOffset(-1);
            break;
        case 3:
            this.owner.innerGrid.handleVerticalScrollBlockOffset(-1);
            break;
        case 4:
            this.owner.innerGrid.handleVerticalScrollBlockOffset(1);
            break;
        default:
            // TRACK and any other type scroll straight to the event value, with first argument 1
            // selecting the vertical axis.
            this.owner.innerGrid.scroll(1, evt.getValue());
        }

        this.active = true;
    }

}
