/*
 * Switches the owning BillFormDesignPane to tool pane index 0 when its action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeListener0 implements ActionListener {
    private BillFormDesignPane owner;

    ModeListener0(BillFormDesignPane owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.owner.switchToolPane(0);
    }
}
