package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds a field value change breakpoint, preselecting the table and field of the active designer.
 */
final class FieldBreakPointAction implements ActionListener {
	private BreakPointPanel panel = null;

	FieldBreakPointAction(BreakPointPanel parent) {
		this.panel = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		BreakPointPanel.addFieldValueChangeBreakPoint(this.panel);
	}
}
