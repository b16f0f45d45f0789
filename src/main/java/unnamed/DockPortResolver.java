/*
 * Chooses where a design child pane is docked when run: the registry maps the pane to a key, and
 * the key to a preferred port and a region name, which PerspectiveManager then uses to place the
 * pane.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.DockingPort;

final class DockPortResolver implements Runnable {
	private AbstractDesignChildPane target;
	private PerspectiveManager docking;

	DockPortResolver(PerspectiveManager docking, AbstractDesignChildPane target) {
		this.docking = docking;
		this.target = target;
	}

	public final void run() {
		String regKey = DesignPaneRegistry.INSTANCE.getPaneKey(this.target);
		DockingPort prefPort = DesignPaneRegistry.getDockingPort(regKey);
		// Fallback order: the preferred port if isDockedHere accepts it, else a port found for the
		// region, else the biggest editor port with the region name as title.
		if (PerspectiveManager.isDockedHere(this.docking, prefPort)) {
			PerspectiveManager.dockPaneCentered(this.target, prefPort);
		} else {
			String tit = DesignPaneRegistry.getRegion(regKey);
			DockingPort port = PerspectiveManager.findAdjacentPort(this.docking, tit);
			if (port != null) {
				PerspectiveManager.dockPaneCentered(this.target, port);
			} else {
				PerspectiveManager.dockPaneAt(this.target, this.docking.getBiggestEditorPort(), tit);
			}

		}
	}
}
