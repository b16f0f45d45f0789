/*
 * Forwards a button action to the refresh call of the candidate-task pane's list service.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.CandidateTaskCommandPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class RefreshAction3 implements ActionListener {
	private CandidateTaskCommandPane pane;

	public RefreshAction3(CandidateTaskCommandPane commandPane) {
		pane = commandPane;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// The pane's listService field is read each time the action fires, not when it is
		// constructed.
		this.pane.listService.refresh();
	}
}
