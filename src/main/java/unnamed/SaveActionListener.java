/*
 * Action listener that passes the canvas's hovered item to the model's reattachLine each time it
 * fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveActionListener implements ActionListener {

    private BillDesignCanvas owner;

    @Override
    public final void actionPerformed(final ActionEvent e) {
        owner.model.reattachLine(owner.hovered);
    }

    SaveActionListener(BillDesignCanvas canvas) {
        this.owner = canvas;
    }
}
