/*
 * Swing action that, when fired, tells its ExGraphPanel to refresh its nodes; the panel is fixed
 * at construction.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ActionBridge extends AbstractAction {
	private ExGraphPanel target;

	ActionBridge(ExGraphPanel target) {
		this.target = target;
	}

	public final void actionPerformed(ActionEvent event) {
		this.target.refreshNodes();
	}
}
