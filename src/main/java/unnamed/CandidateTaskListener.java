/*
 * Forwards every action event it receives to the command pane given at construction by calling its
 * doSearch, ignoring the event's details.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.CandidateTaskCommandPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class CandidateTaskListener implements ActionListener {

	private CandidateTaskCommandPane cndTaskPane;

	public CandidateTaskListener(CandidateTaskCommandPane cndTaskPane) {
		this.cndTaskPane = cndTaskPane;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.cndTaskPane.doSearch();
	}
}
