package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds an expression breakpoint through the expression breakpoint dialog.
 */
final class ExpressionBreakPointAction implements ActionListener {
	private BreakPointPanel panel = null;

	ExpressionBreakPointAction(BreakPointPanel parent) {
		this.panel = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		BreakPointPanel.editExpressionBreakPoint(this.panel, "");
	}
}
