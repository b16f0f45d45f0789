/*
 * Gives toolbar buttons a hover look: the content area is filled when the mouse enters and cleared
 * on exit unless the button is selected, so selected buttons stay filled.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

final class ToggleButtonHoverHandler extends MouseAdapter {
	ToggleButtonHoverHandler(EntityToolBar entityToolBar) {
	}

	@Override
	public final void mouseEntered(MouseEvent event) {
		((AbstractButton) event.getSource()).setContentAreaFilled(true);
	}

	@Override
	public final void mouseExited(MouseEvent event) {
		if (!((AbstractButton) event.getSource()).isSelected()) {
			((AbstractButton) event.getSource()).setContentAreaFilled(false);
		}
	}
}
