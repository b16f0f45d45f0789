/*
 * Moves the selected polygon to the end of the editor's polygon list, which changes the order in
 * which polygons are held, then repaints.
 */
package unnamed;

import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MoveToBackListener implements ActionListener {
    private PolygonEditorPanel owner;

    MoveToBackListener(PolygonEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The element is removed before it is reinserted, so size() is already one smaller and
        // inserting there appends it. For example, with 4 polygons and index 1, the size drops to
        // 3 and the polygon goes in at index 3, the last slot.
        int index = Integer.parseInt(owner.movingPolygon[0].toString());
        Polygon polygon = owner.polygons.get(index);
        owner.polygons.remove(index);
        owner.polygons.insertElementAt(polygon, owner.polygons.size());
        owner.repaint();
    }
}
