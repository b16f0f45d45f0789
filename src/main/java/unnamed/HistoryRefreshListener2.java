/*
 * When the action fires, reloads the history pane's workspace using the filter values the pane
 * holds at that moment.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.HistoryInstanceCommandPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class HistoryRefreshListener2 implements ActionListener {
	private HistoryInstanceCommandPane pane;
	
	public HistoryRefreshListener2(HistoryInstanceCommandPane pane) {
		this.pane = pane;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// The filter is read at click time, so the refresh uses whatever criteria are set now.
		Object[] filter = pane.getFilter();
		pane.workspacePane.refresh(filter);
	}
}
