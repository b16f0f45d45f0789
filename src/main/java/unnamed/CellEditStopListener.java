package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Ends the property cell edit as soon as a value is picked in the combo, so the choice is
 * committed at once.
 */
final class CellEditStopListener implements ItemListener {
    private PropertyCellEditor2 editor;

    CellEditStopListener(PropertyCellEditor2 editor) {
        this.editor = editor;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Each change fires a DESELECTED and a SELECTED event; only the new selection counts.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            this.editor.stopCellEditing();
        }
    }
}
