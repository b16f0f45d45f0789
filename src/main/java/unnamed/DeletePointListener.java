/*
 * On a confirmed Yes, removes the selected point through the editor panel's deleteSelectedPoint
 * and repaints the panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class DeletePointListener implements ActionListener {
    private PolygonEditorPanel owner;

    DeletePointListener(PolygonEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Answering No or closing the dialog skips both the deletion and the repaint.
        int answer = JOptionPane.showConfirmDialog(owner.owner.canvas, "确定删除选中点？", "删除点", JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            owner.deleteSelectedPoint();
            owner.repaint();
        }
    }
}
