/*
 * Action listener that puts the given BillDesignCanvas into mouse mode 1 through setMouseMode each
 * time it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class Mode1ActionListener implements ActionListener {

    private BillDesignCanvas canvas;

    @Override
    public final void actionPerformed(final ActionEvent e) {
        canvas.setMouseMode(1);
    }

    Mode1ActionListener(BillDesignCanvas canvas) {
        this.canvas = canvas;
    }
}
