/*
 * Button listener that asks BreakPointPanel.editExpressionBreakPoint to edit an expression
 * breakpoint for its owner panel with an empty text, printing any failure.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OwnerActionListener3 implements ActionListener {
	private BreakPointPanel owner;

	OwnerActionListener3(BreakPointPanel breakPointPanel) {
		owner = breakPointPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			BreakPointPanel.editExpressionBreakPoint(owner, "");
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}
