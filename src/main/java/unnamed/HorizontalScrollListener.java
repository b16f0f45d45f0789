/*
 * Turns horizontal scrollbar adjustments of a ScrollingBillFormGrid into scroll calls on its inner
 * grid. The scrollbar's dragMode and hoverMode flags override the event's type, and unitIncrement
 * -1 means backward: in drag mode the grid steps one unit, in hover mode one block. The active
 * flag drops events raised while the grid scrolls, which prevents re-entry.
 */
package unnamed;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

final class HorizontalScrollListener implements AdjustmentListener
{

    private boolean active;
    private ScrollingBillFormGrid owner;

    HorizontalScrollListener(ScrollingBillFormGrid owner) {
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

        if (this.owner.horizontalBar.dragMode) {
            if (this.owner.horizontalBar.unitIncrement == -1) {
                action = 2;
            } else {
                action = 1;
            }
        } else if (this.owner.horizontalBar.hoverMode) {
            if (this.owner.horizontalBar.unitIncrement == -1) {
                action = 3;
            } else {
                action = 4;
            }
        }

        // Cleared before the grid scrolls, so scrollbar adjustments fired as the grid updates are
        // ignored until the switch finishes.
        this.active = false;

        // Cases 1 to 4 match AdjustmentEvent's UNIT_INCREMENT, UNIT_DECREMENT, BLOCK_DECREMENT and
        // BLOCK_INCREMENT, so plain arrow and track clicks map the same way as the mode overrides.
        switch (action) {
        case 1:
            this.owner.innerGrid.handleHorizontalScrollOffset(1);
            break;
        case 2:
            this.owner.innerGrid.handleHorizontalScrollOffset(-1);
            break;
        case 3:
            this.owner.innerGrid.handleHorizontalScrollBlockOffset(-1);
            break;
        case 4:
            this.owner.innerGrid.handleHorizontalScrollBlockOffset(1);
            break;
        default:
            // TRACK and any other type scroll straight to the event value, with first argument 0
            // selecting the horizontal axis.
            this.owner.innerGrid.scroll(0, evt.getValue());
        }

        this.active = true;
    }

}
