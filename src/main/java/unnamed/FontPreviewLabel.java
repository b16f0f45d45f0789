package unnamed;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Sample text of a font dialog, shown in the chosen font. Its size is fixed, so the dialog does
 * not change shape as the font grows.
 */
final class FontPreviewLabel extends JLabel {
	/** The font dialog showing this preview. */
	private final JDialog owner;

	FontPreviewLabel(JDialog owner, String text) {
		super(text, SwingConstants.CENTER);
		this.owner = owner;
		Dimension size = new Dimension(300, 80);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}
}
