/*
 * Draws a workflow task node at an adjustable scale, taking its position and image from the
 * wrapped NodeUI and its caption lines from the Task's assistance collection. The caller sets the
 * scale factor before paint, which multiplies the position and image size by it.
 */
package unnamed;

import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.NodeUI;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.ScalableUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

public final class TaskNodeScalable implements ScalableUI {
	public Task task;
	public float scaleFactor;
	public final NodeUI nodeUi;

	public TaskNodeScalable(NodeUI outer, Task task) {
		this.nodeUi = outer;
		this.task = task;
	}

	public final void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public final float getScaleFactor() {
		return this.scaleFactor;
	}

	/**
	 * Draws the task image at the current scale with the captions of its assistance nodes
	 * listed inside it.
	 */
	public final void paint(Graphics g) {
		float scale = this.scaleFactor;
		Point pos = this.nodeUi.getPosition();
		Image image = this.nodeUi.getImage();
		// Only the position and the image size are scaled, and the text keeps the unscaled font:
		// at scale 0.5, position (200, 100) is drawn at (100, 50).
		int x = (int) (scale * pos.x);
		int y = (int) (scale * pos.y);
		if (image != null) {
			g.drawImage(image, x, y, (int) (scale * image.getWidth(null)), (int) (scale * image.getHeight(null)), null);
		}
		g.setColor(Color.DARK_GRAY);
		int lineHeight = g.getFontMetrics().getHeight();
		// The first baseline lies one line height below the image's top edge, so the captions
		// start inside the image.
		int lineY = y + lineHeight;
		for (Object o : this.task.getAssistanceCollection()) {
			// Entries that are not Nodes are skipped and take no line.
			if (o instanceof Node) {
				g.drawString(((Node) o).getCaption(), x + 2, lineY);
				lineY += lineHeight;
			}
		}
	}
}
