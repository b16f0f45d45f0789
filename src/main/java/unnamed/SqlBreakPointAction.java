package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Toolbar action that adds a new SQL breakpoint through the SQL breakpoint dialog.
 */
final class SqlBreakPointAction implements ActionListener {
	private BreakPointPanel panel = null;

	SqlBreakPointAction(BreakPointPanel parent) {
		this.panel = parent;
	}

	public final void actionPerformed(ActionEvent e) {
		BreakPointPanel.editSqlBreakPoint(this.panel, null);
	}
}
