package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.WorkItemListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * "Mark as deadlock task" entry of the work item list's popup menu: the selected work item is
 * downloaded and ended through the panel's discard.
 */
public final class WorkItemDownloadAction implements ActionListener {
	private WorkItemListPanel panel;

	public WorkItemDownloadAction(WorkItemListPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.panel.discard();
	}
}
