/*
 * Menu action that opens the canvas's state dialog in add mode, whatever is currently selected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FilterActionListener implements ActionListener {
	private DesignCanvas2 canvas;

	FilterActionListener(final DesignCanvas2 canvas) {
		super();
		this.canvas = canvas;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		this.canvas.stateDialog.showForAdd();
	}
}
