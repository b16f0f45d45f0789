/*
 * An action listener that keeps a reference to a history pane, but its handler does nothing, so
 * the events it receives have no effect.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.HistoryInstanceCommandPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class NoOpActionListener4 implements ActionListener {
	private HistoryInstanceCommandPane pane;
	
	public NoOpActionListener4(HistoryInstanceCommandPane pane) {
		this.pane = pane;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
	}
}
