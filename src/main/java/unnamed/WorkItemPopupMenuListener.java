package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.WorkItemListPanel;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Popup menu of the work item list: the deadlock entry is enabled only while a work item row is
 * selected.
 */
public final class WorkItemPopupMenuListener implements PopupMenuListener {
	private WorkItemListPanel panel;

	public WorkItemPopupMenuListener(WorkItemListPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		this.panel.deadLockItem.setEnabled(this.panel.getSelectedWorkItemID() != -1);
	}

	@Override
	public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public final void popupMenuCanceled(PopupMenuEvent e) {
	}
}
