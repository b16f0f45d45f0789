/*
 * Moves focus to the toolbar, then queues a PerspectiveSwitchTask that wraps this action to run
 * later on the Swing event thread, after the events already queued.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class RequestFocusAction implements ActionListener {

	final SelectableItem owner;

	final ActionToolBar component;

	RequestFocusAction(ActionToolBar component, SelectableItem owner) {
		this.component = component;
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		this.component.requestFocusInWindow();
		SwingUtilities.invokeLater(new PerspectiveSwitchTask(this));
	}
}
