package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.Dockable;

import java.awt.Component;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers which dockable each docked component was docked through. Entries go away with their
 * components.
 */
final class DockableTracker {
	private static final Map<Component, Dockable> dockables = new WeakHashMap<Component, Dockable>();

	private DockableTracker() {
	}

	static void track(Dockable dockable) {
		synchronized (dockables) {
			dockables.put(dockable.getDockable(), dockable);
		}
	}
}
