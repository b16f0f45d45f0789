package unnamed;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The bold check box: sets the bold flag to BOLD or PLAIN and refreshes the preview.
 */
final class FlagToggleListener implements ItemListener {
    private FontChooserDialog3 dialog;

    FlagToggleListener(FontChooserDialog3 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        dialog.boldFlag = Integer.valueOf(e.getStateChange() == ItemEvent.SELECTED ? Font.BOLD : Font.PLAIN);
        dialog.applyFont();
    }
}
