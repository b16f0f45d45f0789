/*
 * Switches the owning BillFormDesignPane to tool pane index 4 when its action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeListener4 implements ActionListener {
    private BillFormDesignPane owner;

    ModeListener4(BillFormDesignPane owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.owner.switchToolPane(4);
    }
}
