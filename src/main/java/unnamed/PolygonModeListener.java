package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Puts the dialog's canvas in polygon drawing mode (1).
 */
final class PolygonModeListener implements ActionListener {
    private PolygonTemplateDialog owner;

    PolygonModeListener(PolygonTemplateDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.canvas.setMode(1);
    }
}
