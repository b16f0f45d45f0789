/*
 * Action listener that has the canvas model clear the line target of the canvas's hovered item,
 * then repaints the canvas.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RepaintActionListener implements ActionListener {

    private BillDesignCanvas owner;

    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.owner.model.clearLineTarget(owner.hovered);
        owner.repaint();
    }

    RepaintActionListener(BillDesignCanvas canvas) {
        this.owner = canvas;
    }
}
