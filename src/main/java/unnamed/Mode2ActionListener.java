/*
 * Action listener that puts the given BillDesignCanvas into mouse mode 2 through setMouseMode each
 * time it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class Mode2ActionListener implements ActionListener {

    private BillDesignCanvas canvas;

    @Override
    public final void actionPerformed(final ActionEvent e) {
        canvas.setMouseMode(2);
    }

    Mode2ActionListener(final BillDesignCanvas billDesignCanvas) {
        this.canvas = billDesignCanvas;
    }
}
