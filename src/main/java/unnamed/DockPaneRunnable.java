/*
 * Captures a pane, a docking port and a title at construction and, when run, passes them unchanged
 * to PerspectiveManager.dockPaneImmediately, so the docking can happen at a later point of
 * execution.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.IDesignChildPane;
import com.vellelia.myerp.uicontroldesign.docking.DockingPort;

final class DockPaneRunnable implements Runnable {
	private IDesignChildPane pane;
	private DockingPort port;
	private String tit;

	DockPaneRunnable(IDesignChildPane pane, DockingPort port, String tit) {
		this.pane = pane;
		this.port = port;
		this.tit = tit;
	}

	public final void run() {
		PerspectiveManager.dockPaneImmediately(this.pane, this.port, this.tit);
	}
}
