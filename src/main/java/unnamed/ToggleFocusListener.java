package unnamed;

import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Change listener that fills a toggle button's content area only while it is selected, and asks
 * for focus in its window when it becomes selected; the toolbar given to the constructor is not
 * kept.
 */
final class ToggleFocusListener implements ChangeListener {

	ToggleFocusListener(EntityToolBar entityToolBar) {
		// nothing to do
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		JToggleButton toggleButton = (JToggleButton) e.getSource();
		toggleButton.setContentAreaFilled(toggleButton.isSelected());
		if (toggleButton.isSelected()) {
			toggleButton.requestFocusInWindow();
		}
	}

}
