/*
 * When a new time range is picked in the history pane's combo box, stores the selected entry's
 * date as the pane's start date and refreshes the workspace with the pane's filter.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.HistoryInstanceCommandPane;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class HistoryFilterListener implements ItemListener {

	private HistoryInstanceCommandPane pane;

	public HistoryFilterListener(HistoryInstanceCommandPane pane) {
		this.pane = pane;
	}

	@Override
	public final void itemStateChanged(ItemEvent event) {
		// A combo box also fires DESELECTED for the old item, so acting only on SELECTED refreshes
		// once per change.
		if (event.getStateChange() == ItemEvent.SELECTED) {
			pane.startDate = ((HistoryEntry) pane.timeRangeCombo.getSelectedItem()).date;
			pane.workspacePane.refresh(pane.getFilter());
		}
	}
}
