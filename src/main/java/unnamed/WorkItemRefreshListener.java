package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.WorkItemListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * "Refresh" entry of the work item list's popup menu: reloads the list.
 */
public final class WorkItemRefreshListener implements ActionListener {
	private WorkItemListPanel panel;

	public WorkItemRefreshListener(WorkItemListPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.panel.refresh();
	}
}
