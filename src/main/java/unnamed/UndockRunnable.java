/*
 * Finds the nearest docking port enclosing the pane's component and undocks the component from it;
 * if no ancestor is a docking port, nothing happens.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.IDesignChildPane;
import com.vellelia.myerp.uicontroldesign.docking.DockingPort;

import javax.swing.SwingUtilities;

/**
 * 把一个面板设置为“游离”状态。
 */
final class UndockRunnable implements Runnable {
	private IDesignChildPane pane;

	UndockRunnable(PerspectiveManager manager, IDesignChildPane childPane) {
		this.pane = childPane;
	}

	@Override
	public final void run() {
		DockingPort port;
		if ((port = (DockingPort) SwingUtilities.getAncestorOfClass(
				DockingPort.class, this.pane.getComponent())) != null) {
			port.undock(this.pane.getComponent(), true);
		}
	}
}
