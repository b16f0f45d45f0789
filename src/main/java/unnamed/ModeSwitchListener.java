/*
 * Action listener that moves the check list popup's selection: mode 0 selects the previous entry,
 * and any other mode selects the next.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeSwitchListener implements ActionListener {
	private int mode;
	private CheckListPopup2 target;

	ModeSwitchListener(CheckListPopup2 target, int mode) {
		this.target = target;
		this.mode = mode;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (mode == 0) {
			target.selectPrevious();
		} else {
			target.selectNext();
		}
	}
}
