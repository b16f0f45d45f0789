/*
 * Moves the polygon whose index is held as text in movingPolygon[0] one place earlier in the
 * panel's list, then repaints.
 */
package unnamed;

import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MoveUpAction implements ActionListener {
	private PolygonEditorPanel panel;

	MoveUpAction(PolygonEditorPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		int index = Integer.parseInt(this.panel.movingPolygon[0].toString());
		Polygon polygon = this.panel.polygons.get(index);
		this.panel.polygons.remove(index);
		// Removing first and then inserting at index - 1 places it before its old previous
		// neighbour; index 2 in a list of 5 ends at 1.
		this.panel.polygons.insertElementAt(polygon, index - 1);
		this.panel.repaint();
	}
}
