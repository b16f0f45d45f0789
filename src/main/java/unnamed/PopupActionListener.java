/*
 * Popup listener that answers every menu action, whatever its id, by asking the owning
 * DataMapRootNode to reload later.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.explorer.node.PopupMenuActionListener;

final class PopupActionListener implements PopupMenuActionListener {
	private DataMapRootNode owner;

	PopupActionListener(DataMapRootNode owner) {
		this.owner = owner;
	}

	@Override
	public final void popupMenuItemAction(int ActionId) {
		this.owner.reloadLater();
	}
}
