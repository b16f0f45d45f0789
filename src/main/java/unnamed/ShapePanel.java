/*
 * Opaque white panel that draws the owner dialog's preview shapes in list order. The list is read
 * from the owner on every paint. When App.canPaint() is false it paints nothing, not even the
 * background.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.presentation.plan.models.IShape;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

final class ShapePanel extends JPanel {
	private BatchCreateStep2Dialog owner;

	public ShapePanel(BatchCreateStep2Dialog context) {
		this.owner = context;
		setOpaque(true);
		setForeground(Color.black);
		setBackground(Color.white);
	}

	protected final void paintComponent(Graphics g) {
		if (!App.canPaint()) {
			return;
		}
		super.paintComponent(g);
		int shapeCount = this.owner.previewShapes.size();
		Graphics2D g2d = (Graphics2D) g;
		for (int j = 0; j < shapeCount; j++) {
			((IShape) this.owner.previewShapes.get(j)).draw(g2d);
		}
	}
}
