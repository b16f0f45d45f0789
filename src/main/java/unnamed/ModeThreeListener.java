/*
 * Action listener that asks the owning design canvas to start a drag with mode 3. It differs from
 * the mode-one and mode-two listeners only in that number.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeThreeListener implements ActionListener {
    private DesignCanvas2 canvas;
    
    ModeThreeListener(final DesignCanvas2 canvas) {
        super();
        this.canvas = canvas;
    }
    
    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.canvas.startDrag(3);
    }
}
