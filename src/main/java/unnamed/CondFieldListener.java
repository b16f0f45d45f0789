/*
 * Opens in the owning BillFormDesignPane the table keyed "Cond_" plus the linked table's key; for
 * example, key Order opens Cond_Order.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CondFieldListener implements ActionListener {
    private BillFormDesignPane owner;

    CondFieldListener(BillFormDesignPane owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        String key = "Cond_" + this.owner.linkedTable.Key;
        this.owner.openTable(key);
    }
}
