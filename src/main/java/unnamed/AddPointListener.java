package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Inserts a vertex at the middle of the selected edge on the dialog's canvas.
 */
final class AddPointListener implements ActionListener {
    private PolygonTemplateDialog owner;

    AddPointListener(PolygonTemplateDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.canvas.insertMidpoint();
        owner.canvas.repaint();
    }
}
