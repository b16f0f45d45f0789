/*
 * Change listener that sets the renderer's dialog conditionsChanged flag to true on every state
 * change and never resets it.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SettingsChangeListener implements ChangeListener {
	private CheckBoxCellRenderer3 renderer;
	
	SettingsChangeListener(CheckBoxCellRenderer3 renderer) {
		this.renderer = renderer;
	}
	public final void stateChanged(ChangeEvent e) {
		renderer.dialog.conditionsChanged = true;
	}
}
