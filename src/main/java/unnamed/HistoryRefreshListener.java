/*
 * Action listener that passes its pane to HistoryInstanceCommandPane.updateTimeControls, which is
 * the same call HistoryResetListener makes.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.HistoryInstanceCommandPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class HistoryRefreshListener implements ActionListener {

	private HistoryInstanceCommandPane pane;

	public HistoryRefreshListener(HistoryInstanceCommandPane pane) {
		this.pane = pane;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		HistoryInstanceCommandPane.updateTimeControls(pane);
	}
}
