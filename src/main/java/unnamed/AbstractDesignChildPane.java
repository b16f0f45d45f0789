/*
 * Base pane for the designer whose activation does nothing, whose close hands the pane to the
 * perspective manager, and which never reports changes.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.IDesignChildPane;

public abstract class AbstractDesignChildPane implements IDesignChildPane {

	@Override
	public void onActivate() {
	}

	@Override
	public void onClose() {
		PerspectiveManager.instance.dockPaneLater(this);
	}

	@Override
	public boolean isModified() {
		return false;
	}
}
