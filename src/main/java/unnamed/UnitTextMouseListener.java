package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double click on the text unit is passed to the unit listener as cltDblClick, a right click as
 * cltRClick.
 */
final class UnitTextMouseListener extends MouseAdapter {
    private TextUnitEditor2 panel;

    UnitTextMouseListener(TextUnitEditor2 unit) {
        this.panel = unit;
    }

    @Override
    public final void mouseClicked(MouseEvent me) {
        if (panel.unitListener == null) {
            return;
        }
        if (me.getClickCount() == 2) {
            panel.unitListener.cltDblClick();
        }
        if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {
            panel.unitListener.cltRClick();
        }
    }
}
