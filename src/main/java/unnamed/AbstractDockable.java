package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.CursorProvider;
import com.vellelia.myerp.uicontroldesign.docking.Dockable;

/**
 * Base of the dockables: keeps the docking flags and the description. Docking and resizing are
 * enabled by default, no cursor images are provided and the docking events are ignored.
 */
abstract class AbstractDockable implements Dockable {
	private boolean dockingEnabled = true;
	private boolean dockedLayoutResizable = true;
	private String dockableDesc;

	@Override
	public void setDockingEnabled(boolean dockingEnabled) {
		this.dockingEnabled = dockingEnabled;
	}

	@Override
	public boolean isDockingEnabled() {
		return this.dockingEnabled;
	}

	@Override
	public void setDockedLayoutResizable(boolean dockedLayoutResizable) {
		this.dockedLayoutResizable = dockedLayoutResizable;
	}

	@Override
	public boolean isDockedLayoutResizable() {
		return this.dockedLayoutResizable;
	}

	@Override
	public boolean mouseMotionListenersBlockedWhileDragging() {
		return true;
	}

	@Override
	public CursorProvider getCursorProvider() {
		return null;
	}

	@Override
	public void dockingCompleted() {
	}

	@Override
	public void dockingCanceled() {
	}

	@Override
	public String getDockableDesc() {
		return this.dockableDesc;
	}

	@Override
	public void setDockableDesc(String desc) {
		this.dockableDesc = desc;
	}
}
