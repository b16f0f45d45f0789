package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The hint window closes as soon as it loses the focus.
 */
final class WindowFocusHandler extends WindowAdapter {
	private FormulaHintDialog owner;

	WindowFocusHandler(FormulaHintDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void windowLostFocus(WindowEvent event) {
		FormulaHintDialog.onWindowFocusLost(this.owner, event);
	}
}
