package unnamed;

import java.lang.ref.WeakReference;

/**
 * A registered designer pane: its name, its title and the region it docks to. dockingRef holds
 * the port it was last docked in, if any.
 */
final class PaneEntry {
	String name;
	String title;
	String region;
	WeakReference dockingRef;

	PaneEntry(DesignPaneRegistry registry, String name, String title, String region) {
		this.name = name;
		this.title = title;
		this.region = region;
	}
}
