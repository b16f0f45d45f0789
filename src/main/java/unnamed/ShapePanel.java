package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.presentation.plan.models.IShape;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Opaque white panel that draws the owner's previewShapes in list order, so later shapes cover
 * earlier ones.
 */
final class ShapePanel extends JPanel {
	private BatchCreateStep2Dialog owner;

	public ShapePanel(BatchCreateStep2Dialog context) {
		this.owner = context;
		setOpaque(true);
		setForeground(Color.black);
		setBackground(Color.white);
	}

	protected final void paintComponent(Graphics paramGraphics) {
		// When App.canPaint() is false nothing is painted, not even the background.
		if (!App.canPaint()) {
			return;
		}
		super.paintComponent(paramGraphics);
		// Size is read once; shapes added during the loop wait for the next paint.
		int i = this.owner.previewShapes.size();
		Graphics2D localGraphics2D = (Graphics2D) paramGraphics;
		for (int j = 0; j < i; j++) {
			((IShape) this.owner.previewShapes.get(j)).draw(localGraphics2D);
		}
	}
}
