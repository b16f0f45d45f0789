/*
 * Moves the polygon whose index is held as text in movingPolygon[0] one place later in the panel's
 * list, then repaints.
 */
package unnamed;

import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// 向下移动
final class MoveDownAction implements ActionListener {
	private PolygonEditorPanel panel;

	MoveDownAction(PolygonEditorPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		int index = Integer.parseInt(this.panel.movingPolygon[0].toString());
		Polygon polygon = this.panel.polygons.get(index);
		// Removing first and then inserting at index + 1 places it after its old next neighbour;
		// index 2 in a list of 5 ends at 3.
		this.panel.polygons.remove(index);
		this.panel.polygons.insertElementAt(polygon, index + 1);
		this.panel.repaint();
	}
}
