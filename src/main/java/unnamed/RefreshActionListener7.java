/*
 * Menu action that has the canvas model connect a line for the canvas's current linking item, then
 * repaints the canvas so the change shows at once.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener7 implements ActionListener {
    private DesignCanvas2 canvas;
    
    RefreshActionListener7(final DesignCanvas2 canvas) {
        super();
        this.canvas = canvas;
    }
    
    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.canvas.model.connectLine(this.canvas.linkingItem);
        this.canvas.repaint();
    }
}
