/*
 * Action listener that puts the given BillDesignCanvas into mouse mode 3 through setMouseMode each
 * time it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class Mode3ActionListener implements ActionListener {

    private BillDesignCanvas canvas;

    @Override
    public final void actionPerformed(final ActionEvent e) {
        canvas.setMouseMode(3);
    }

    Mode3ActionListener(final BillDesignCanvas canvas) {
        this.canvas = canvas;
    }
}
