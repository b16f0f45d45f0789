/*
 * Opaque label painted light blue with black text. setLeftBorderWidth adds a left-only matte
 * border in the same blue, which widens the highlighted area without a visible edge. The colours
 * are static and shared by every instance.
 */
package unnamed;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public final class HighlightLabel extends JLabel {
	
	private static Color backgroundColor = new Color(165, 206, 250);
	private static Color foregroundColor = Color.black;

	public HighlightLabel(String text) {
		super(text);
		this.setBackground(HighlightLabel.backgroundColor);
		this.setForeground(HighlightLabel.foregroundColor);
		this.setOpaque(true);
	}
	
	public final void setLeftBorderWidth(final int width) {
		this.setBorder(BorderFactory.createMatteBorder(0, width, 0, 0, HighlightLabel.backgroundColor));
	}
}
