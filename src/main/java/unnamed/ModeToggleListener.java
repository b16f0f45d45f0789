/*
 * Keeps the font dialog's italic flag in step with an item selection.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ModeToggleListener implements ItemListener {
    private FontChooserDialog4 dialog;

    ModeToggleListener(FontChooserDialog4 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // Italic uses the value 2, bold uses 1.
        if (ItemEvent.SELECTED == event.getStateChange())
            dialog.italicFlag = 2;
        else
            dialog.italicFlag = 0;
        // The preview is redrawn after both selection and deselection, so it always shows the flag
        // just set.
        dialog.updatePreview();
    }
}
