/*
 * Opens the view table in the owning BillFormDesignPane via openViewTable when its action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PaneResetListener implements ActionListener {
    private BillFormDesignPane owner;

    PaneResetListener(BillFormDesignPane owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.owner.openViewTable();
    }
}
