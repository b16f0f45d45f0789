/*
 * Switches the owning BillFormDesignPane to tool pane index 1 when its action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeListener1 implements ActionListener {
    private BillFormDesignPane owner;

    ModeListener1(BillFormDesignPane owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.owner.switchToolPane(1);
    }
}
