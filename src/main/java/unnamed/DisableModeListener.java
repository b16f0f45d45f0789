/*
 * Action listener that switches the owning dialog's canvas to mode 0, the counterpart of
 * EnableModeListener's mode 1.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisableModeListener implements ActionListener {
	private PolygonTemplateDialog owner;

	DisableModeListener(PolygonTemplateDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent evt) {
		owner.canvas.setMode(0);
	}
}
