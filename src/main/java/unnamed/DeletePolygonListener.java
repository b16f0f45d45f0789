/*
 * After a yes/no confirmation, removes the selected polygon from the editor's polygon list, clears
 * every selection and repaints.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class DeletePolygonListener implements ActionListener {
    private PolygonEditorPanel owner;

    DeletePolygonListener(PolygonEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        int answer = JOptionPane.showConfirmDialog(owner.owner.canvas, "确定删除选中多边形？", "删除多边形", JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            // The polygon's index is kept as the first element of movingPolygon and parsed from
            // its string form. For example, "2" removes the third polygon.
            int index = Integer.parseInt(owner.movingPolygon[0].toString());
            owner.polygons.remove(index);
            // Later polygons shift down one index after the removal, so all selections are cleared
            // rather than left pointing at wrong entries.
            owner.selectedPoint = null;
            owner.movingPolygon = null;
            owner.selectedLine = null;
            owner.repaint();
        }
    }
}
