/*
 * Lets the user pick a font for the owning style pane. A click opens the chooser preset to the
 * pane's current font.
 */
package unnamed;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 弹出的字体选择框的监听器
 */
final class FontApplyListener implements ActionListener {

    private ControlStylePropPane owner;

    FontApplyListener(final ControlStylePropPane owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        final FontChooserDialog fontChooserDialog = new FontChooserDialog(owner.font);
        if (fontChooserDialog.confirmed) {
            // On confirm, the bold and italic bits are ORed into one style value. The new font
            // replaces the pane's font, and its name is shown in the font field.
            owner.font = new Font(fontChooserDialog.fontName, fontChooserDialog.boldStyle | fontChooserDialog.italicStyle,
                    fontChooserDialog.fontSize);
            owner.fontPanel.textField.setText(owner.font.getName());
        }
    }
}
