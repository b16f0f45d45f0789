package unnamed;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The italic check box: sets the italic flag to ITALIC or PLAIN and refreshes the preview.
 */
final class ModeSelectListener implements ItemListener {
    private FontChooserDialog3 dialog;

    ModeSelectListener(FontChooserDialog3 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        dialog.italicFlag = Integer.valueOf(e.getStateChange() == ItemEvent.SELECTED ? Font.ITALIC : Font.PLAIN);
        dialog.applyFont();
    }
}
