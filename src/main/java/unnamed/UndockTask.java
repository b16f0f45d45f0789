/*
 * When run, finds the nearest DockingPort among the Swing ancestors of the pane's component and
 * undocks the component from it; a pane not inside any port is left alone.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.IDesignChildPane;
import com.vellelia.myerp.uicontroldesign.docking.DockingPort;

import javax.swing.SwingUtilities;

final class UndockTask implements Runnable {
	private IDesignChildPane pane;

	UndockTask(PerspectiveManager docking, IDesignChildPane pane) {
		this.pane = pane;
	}

	public final void run() {
		DockingPort port = (DockingPort) SwingUtilities.getAncestorOfClass(DockingPort.class, this.pane.getComponent());
		if (port != null) {
			port.undock(this.pane.getComponent(), true);
		}
	}
}
