/*
 * Component listener that calls the owning panel's saveBoundsAndFit on every resize, the same step
 * the bill selection listener runs before refreshing the grid; hide, move and show events are
 * ignored.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class ResizeRelayoutListener implements ComponentListener {
	private BillTableDialogPanel owner;

	ResizeRelayoutListener(BillTableDialogPanel panel) {
		this.owner = panel;
	}

	@Override
	public final void componentHidden(ComponentEvent e) {
	}

	@Override
	public final void componentMoved(ComponentEvent e) {
	}

	@Override
	public final void componentResized(ComponentEvent e) {
		BillTableDialogPanel panel;
		panel = this.owner;
		panel.saveBoundsAndFit();
	}

	@Override
	public final void componentShown(ComponentEvent e) {
	}
}
