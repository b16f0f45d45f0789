/*
 * A borderless, non-focusable button that paints a black triangle. Its size comes from the
 * split-pane host's arrow size, limited by the button's height or width according to orientation,
 * and nothing is painted while the host has no divider.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.border.Border;

final class OutlinedArrowButton extends JButton {
	private SplitPaneHost model;

	OutlinedArrowButton(SplitPaneHost host) {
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
		graphics.setColor(Color.black);

		// With orientation 0 the triangle points up; for size 4 the points are (4,0), (0,4) and
		// (8,4). This triangle is outlined here and then also filled by the shared call below.
		if (this.model.orientation == 0) {
			int size = Math.min(getHeight(), this.model.arrowSize);

			xPoints[0] = size;
			xPoints[1] = 0;
			xPoints[2] = (size << 1);

			yPoints[0] = 0;
			yPoints[2] = size;
			yPoints[1] = size;
			graphics.drawPolygon(xPoints, yPoints, 3);
		} else {
			// With any other orientation the triangle points left; for size 4 the points are
			// (4,0), (0,4) and (4,8).
			int size = Math.min(getWidth(), this.model.arrowSize);

			xPoints[2] = size;
			xPoints[0] = size;
			xPoints[1] = 0;

			yPoints[0] = 0;
			yPoints[1] = size;
			yPoints[2] = (size << 1);
		}
		graphics.fillPolygon(xPoints, yPoints, 3);
	}

	public final boolean isFocusTraversable() {
		return false;
	}
}
