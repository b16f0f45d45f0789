/*
 * Has the polygon editor insert a midpoint through insertMidpoint, then repaints so the new point
 * is drawn.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RepaintAfterActionListener implements ActionListener {
    private PolygonEditorPanel owner;

    RepaintAfterActionListener(PolygonEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.insertMidpoint();
        owner.repaint();
    }
}
