/*
 * Action handler that refreshes the owning breakpoint panel; anything thrown, errors included, is
 * caught and printed instead of reaching the event thread.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BreakPointRefreshListener implements ActionListener {
	private BreakPointPanel panel = null;

	BreakPointRefreshListener(BreakPointPanel parent) {
		this.panel = parent;
	}

	public final void actionPerformed(ActionEvent e) {
		try {
			this.panel.refresh();
		} catch (Throwable exception) {
			exception.printStackTrace();
		}
	}
}
