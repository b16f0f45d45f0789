package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Puts the dialog's canvas in select-and-edit mode (0).
 */
final class SelectModeListener implements ActionListener {
    private PolygonTemplateDialog owner;

    SelectModeListener(PolygonTemplateDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.canvas.setMode(0);
    }
}
