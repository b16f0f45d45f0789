/*
 * Re-lays out the tab of one child pane. It finds the tabbed pane holding the pane and asks that
 * pane's UI to lay out the tab at the pane's index. It validates only when layoutTabs returns
 * true.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.IDesignChildPane;
import com.vellelia.myerp.uicontroldesign.docking.EclipseTabbedPaneUI;

final class RevalidateTabRunnable implements Runnable {
	private IDesignChildPane pane;
	private PerspectiveManager dockingPane;

	RevalidateTabRunnable(PerspectiveManager manager, IDesignChildPane childPane) {
		this.dockingPane = manager;
		this.pane = childPane;
	}

	@Override
	public final void run() {
		EclipseTabbedPane tabbedPane;
		if ((tabbedPane = this.dockingPane.findTabbedPane(this.pane)) != null) {
			int index = tabbedPane.indexOfComponent(this.pane.getComponent());
			if (((EclipseTabbedPaneUI) tabbedPane.getUI()).layoutTabs(index)) {
				tabbedPane.validate();
			}

		}
	}
}
