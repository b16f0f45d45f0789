/*
 * Opens a font chooser with the border-style pane's current font. On confirmation it stores the
 * chosen font and shows its name.
 */
package unnamed;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 更改字体
 */
final class FontChangeListener implements ActionListener {
	private BorderStylePropPane owner;

	FontChangeListener(BorderStylePropPane patternapane) {
		owner = patternapane;
	}

	public final void actionPerformed(ActionEvent e) {
		FontChooserDialog3 fd = new FontChooserDialog3(owner.font);
		// confirmed is read right after the dialog is built. Without confirmation the owner's font
		// and text stay as they were.
		if (fd.confirmed) {
			Font font = fd.getSelectedFont();
			owner.font = font;
			owner.fontChooser.textField.setText(owner.font.getName());
		}
	}
}
