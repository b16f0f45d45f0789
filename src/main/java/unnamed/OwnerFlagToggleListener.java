/*
 * Sets the font dialog's bold flag to 1 when its item is selected and to 0 otherwise, then redraws
 * the preview so it shows the new flag.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class OwnerFlagToggleListener implements
        ItemListener {
    private FontChooserDialog4 dialog;

    OwnerFlagToggleListener(FontChooserDialog4 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // Any change other than a selection clears the bold flag.
        if (ItemEvent.SELECTED == event.getStateChange())
            dialog.boldFlag = 1;
        else
            dialog.boldFlag = 0;
        dialog.updatePreview();
    }
}
