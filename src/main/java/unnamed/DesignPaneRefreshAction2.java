/*
 * Refresh hook for a wrapped design pane. refresh2 casts the pane to MenuDesignPane and reloads
 * its menu tree, so the wrapped pane must be of that type.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.base.IDesignPane;

final class DesignPaneRefreshAction2 extends DesignPaneWrapper {
	DesignPaneRefreshAction2(AllMenuTreeDesign owner, IDesignPane pane) {
		super(pane);
	}

	@Override
	protected final void refresh2() {
		MenuDesignPane menuDesignPane = (MenuDesignPane) this.designPane;
		menuDesignPane.menuTree.reloadMenu2();
	}
}
