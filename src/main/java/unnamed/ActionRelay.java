/*
 * Forwards every action event to its BillOptPanel, which moves a field row into that panel's
 * fieldGrid. The event itself is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionRelay implements ActionListener {
    private BillOptPanel owner;

    ActionRelay(BillOptPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.owner.moveFieldRowTo(this.owner.fieldGrid);
    }
}
