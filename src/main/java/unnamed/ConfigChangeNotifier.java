/*
 * Base for editor parts that defer their refresh: configChanged only marks the object dirty, and
 * refreshIfChanged later runs the subclass's refresh2 once and clears the mark. Listeners sit in a
 * lazily created list and hear of changes only when a subclass calls notifyListeners.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class ConfigChangeNotifier implements IConfigChangedListener {
	boolean isDirty = false;
	private ArrayList listeners = null;

	public void configChanged() {
		isDirty = true;
	}

	public final void refreshIfChanged() {
		if (isDirty) {
			this.refresh2();
			// Cleared only after refresh2 returns, so if refresh2 throws the object stays dirty
			// and the next call retries.
			isDirty = false;
		}
	}

	protected abstract void refresh2();

	public final void addListener(IConfigChangedListener listener) {
		if (this.listeners == null)
			this.listeners = new ArrayList();
		// Duplicates aren't checked, so a listener added twice is notified twice.
		this.listeners.add(listener);
	}

	public final boolean containsListener(IConfigChangedListener listener) {
		return this.listeners == null ? false : this.listeners.contains(listener);
	}

	protected final void notifyListeners() {
		if (this.listeners == null) {
			return;
		}
		for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
			IConfigChangedListener listener = (IConfigChangedListener) iterator.next();
			listener.configChanged();
		}
	}

	public abstract void reset();

	public abstract Component getComponent();

	public abstract boolean isEnabled();
}
