/*
 * Action listener that switches the owning dialog's canvas to mode 1, the counterpart of
 * DisableModeListener's mode 0.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnableModeListener implements ActionListener {
	private PolygonTemplateDialog owner;

	EnableModeListener(PolygonTemplateDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent evt) {
		owner.canvas.setMode(1);
	}
}
