/*
 * After a yes/no confirmation, deletes the polygon canvas's selected point, repaints, and returns
 * focus to the first toolbar component; does nothing when no point is selected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class DeleteNodeListener implements ActionListener {
	@Override
	public final void actionPerformed(ActionEvent evt) {
		if (this.owner.canvas.selectedPoint != null) {
			int i = JOptionPane.showConfirmDialog(this.owner.canvas, "确定删除选中点？", "删除点", JOptionPane.YES_NO_OPTION);
			if (i == JOptionPane.YES_OPTION) {
				this.owner.canvas.deleteSelectedPoint();
				this.owner.canvas.repaint();
				this.owner.toolBar.getComponent(0).requestFocus(); } }
	}
	private PolygonTemplateDialog owner;

	DeleteNodeListener(PolygonTemplateDialog dlg) {
		this.owner = dlg;
	}
}
