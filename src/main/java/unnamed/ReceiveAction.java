/*
 * Forwards a button action to the receive call of the candidate-task pane's list service.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.CandidateTaskCommandPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ReceiveAction implements ActionListener {
	private CandidateTaskCommandPane pane;

	public ReceiveAction(CandidateTaskCommandPane commandPane) {
		pane = commandPane;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// The pane's listService field is read at click time, not when the action is constructed.
		this.pane.listService.receive();
	}
}
