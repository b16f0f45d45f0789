/*
 * Inserts a midpoint on the polygon canvas, repaints it and returns focus to the first toolbar
 * component.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetNodeListener implements ActionListener {
	@Override
	public final void actionPerformed(ActionEvent evt) {
		this.owner.canvas.insertMidpoint();
		this.owner.canvas.repaint();
		this.owner.toolBar.getComponent(0).requestFocus();
	}
	private PolygonTemplateDialog owner;

	ResetNodeListener(PolygonTemplateDialog dlg) {
		this.owner = dlg;
	}
}
