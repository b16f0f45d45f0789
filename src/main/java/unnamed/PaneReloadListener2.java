/*
 * Opens the condition table in the owning BillFormDesignPane via openConditionTable when its
 * action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PaneReloadListener2 implements ActionListener {
    private BillFormDesignPane owner;

    PaneReloadListener2(BillFormDesignPane owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.owner.openConditionTable();
    }
}
