/*
 * Layer that exposes the given menu search panel as its component and, whenever its content is
 * updated, makes the owning menu tree design reload its menus.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;

import java.awt.Component;

final class BillComponentAction extends BillBlurLayer {
	private MenuSearchPanel component;
	private AllMenuTreeDesign owner;

	BillComponentAction(AllMenuTreeDesign owner, BillViewer viewer,
			MenuSearchPanel component) {
		super(null);
		this.owner = owner;
		this.component = component;
	}

	@Override
	public final Component getLayerComponent() {
		return this.component;
	}

	@Override
	protected final void updateContent() {
		this.owner.reloadMenus();
	}
}
