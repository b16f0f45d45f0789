/*
 * Forwards a button action to the receiveExec call of the candidate-task pane's list service.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.CandidateTaskCommandPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ReceiveExecAction implements ActionListener {
	private CandidateTaskCommandPane pane;

	public ReceiveExecAction(CandidateTaskCommandPane commandPane) {
		this.pane = commandPane;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// The pane's listService field is read when the event fires, not when the action is
		// constructed.
		this.pane.listService.receiveExec();
	}
}
