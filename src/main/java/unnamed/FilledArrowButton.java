/*
 * A borderless, non-focusable button that paints a solid black triangle. The triangle's size comes
 * from the split-pane host's arrow size, capped by the button's height or width depending on
 * orientation, and nothing is drawn while the host has no divider.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.border.Border;

final class FilledArrowButton extends JButton {
	private SplitPaneHost model;

	FilledArrowButton(SplitPaneHost host) {
		this.model = host;
	}

	public final void setBorder(Border border) {
	}

	public final void paint(Graphics graphics) {
		if (this.model.divider == null)
			return;
		int[] xPoints = new int[3];
		int[] yPoints = new int[3];
		graphics.setColor(getBackground());
		graphics.fillRect(0, 0, getWidth(), getHeight());
		// With orientation 0 the triangle points down with its base along the top; for size 5 the
		// points are (5,5), (10,0) and (0,0). With any other orientation it points right.
		if (this.model.orientation == 0) {
			int size = Math.min(getHeight(), this.model.arrowSize);
			xPoints[0] = size;
			xPoints[1] = (size << 1);
			xPoints[2] = 0;

			yPoints[0] = size;
			yPoints[2] = 0;
			yPoints[1] = 0;
		} else {
			int size = Math.min(getWidth(), this.model.arrowSize);

			xPoints[2] = 0;
			xPoints[0] = 0;
			xPoints[1] = size;

			yPoints[0] = 0;
			yPoints[1] = size;
			yPoints[2] = (size << 1);
		}
		graphics.setColor(Color.black);
		graphics.fillPolygon(xPoints, yPoints, 3);
	}

	public final boolean isFocusTraversable() {
		return false;
	}
}
