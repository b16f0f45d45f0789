/*
 * Moves the selected polygon to index 0 of the editor's polygon list and repaints.
 */
package unnamed;

import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MoveToFrontListener implements ActionListener {
    private PolygonEditorPanel owner;

    MoveToFrontListener(PolygonEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The index comes from the first element of movingPolygon. For example, [A,B,C] with index
        // 2 removes C and inserts it at 0, giving [C,A,B].
        int index = Integer.parseInt(owner.movingPolygon[0].toString());
        Polygon polygon = owner.polygons.get(index);
        owner.polygons.remove(index);
        owner.polygons.insertElementAt(polygon, 0);
        owner.repaint();
    }
}
