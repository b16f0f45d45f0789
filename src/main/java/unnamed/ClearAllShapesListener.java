/*
 * After a yes/no confirmation, removes every polygon from the editor panel, drops the point,
 * polygon and line selections, wipes the canvas and repaints.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class ClearAllShapesListener implements ActionListener {
    private PolygonEditorPanel owner;

    ClearAllShapesListener(PolygonEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The dialog is parented to the owner's canvas. Any answer other than Yes, including
        // closing the dialog, leaves the shapes untouched.
        int answer = JOptionPane.showConfirmDialog(owner.owner.canvas, "确定删除所有图形？", "清屏", JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            owner.polygons.removeAllElements();
            // Nulling all three selections leaves no reference into the list that was just
            // emptied.
            owner.selectedPoint = null;
            owner.movingPolygon = null;
            owner.selectedLine = null;
            owner.owner.canvas.getGraphics().clearRect(0, 0, owner.owner.canvas.getWidth(), owner.owner.canvas.getHeight());
            owner.repaint();
        }
    }
}
