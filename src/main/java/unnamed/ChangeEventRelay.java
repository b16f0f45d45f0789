/*
 * Forwards tab-selection change events to a static handler on BillDesignTabbedPane. The handler
 * receives both the owning pane and the event.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ChangeEventRelay implements ChangeListener {
    private BillDesignTabbedPane owner;

    ChangeEventRelay(BillDesignTabbedPane billDesignTabbedPane) {
        this.owner = billDesignTabbedPane;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        BillDesignTabbedPane.onSelectedTabChanged(this.owner, event);
    }
}
