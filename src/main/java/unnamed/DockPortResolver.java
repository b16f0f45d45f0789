package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.DockingPort;

final class DockPortResolver implements Runnable {
	private AbstractDesignChildPane target;
	private PerspectiveManager docking;

	DockPortResolver(PerspectiveManager docking, AbstractDesignChildPane target) {
		this.docking = docking;
		this.target = target;
	}

	/**
	 * Tries the registered port if it is an editor port, then a port named after the registered
	 * title. Otherwise the pane is placed beside the active pane under that title.
	 */
	public final void run() {
		String regKey = DesignPaneRegistry.INSTANCE.getPaneKey(this.target);
		DockingPort prefPort = DesignPaneRegistry.getDockingPort(regKey);
		if (PerspectiveManager.isEditorPort(this.docking, prefPort)) {
			PerspectiveManager.dockPaneTo(this.target, prefPort);
		} else {
			String tit = DesignPaneRegistry.getTitle(regKey);
			DockingPort port = PerspectiveManager.findPortByName(this.docking, tit);
			if (port != null) {
				PerspectiveManager.dockPaneTo(this.target, port);
			} else {
				PerspectiveManager.placePaneAt(this.target, this.docking.findActivePane(this.docking), tit);
			}

		}
	}
}
