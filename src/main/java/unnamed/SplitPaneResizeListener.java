package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * A proportional divider location only takes effect once the split pane has a size, so every
 * resize puts the divider back at 70 percent, leaving the candidate list above the description.
 */
final class SplitPaneResizeListener extends ComponentAdapter {
	private FormulaHintDialog owner;

	SplitPaneResizeListener(FormulaHintDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void componentResized(ComponentEvent event) {
		this.owner.splitPane.setDividerLocation(0.7D);
	}
}
