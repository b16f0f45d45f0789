/*
 * Button handler that rebuilds the owning breakpoint panel's tree on each action, printing
 * anything thrown so it never reaches the event thread.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BreakPointFilterListener implements ActionListener {
	private BreakPointPanel panel = null;

	BreakPointFilterListener(BreakPointPanel parent) {
		this.panel = parent;
	}

	public final void actionPerformed(ActionEvent e) {
		try {
			this.panel.rebuildTree();
		} catch (Throwable exception) {
			exception.printStackTrace();
		}
		return;
	}
}
