package com.vellelia.myerp.skin.windows;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane look of the client. The tab style comes from the skin: 0 normal, 1 main tool bar
 * style, 2 painted with the skin colors.
 */
public class WindowsTabbedPaneUI extends BasicTabbedPaneUI {

	protected int tabStyle = 0;

	public static ComponentUI createUI(JComponent c) {
		return new WindowsTabbedPaneUI();
	}

	public void setTabStyle(int tabStyle) {
		this.tabStyle = tabStyle;
	}

	public int getTabStyle() {
		return tabStyle;
	}

	@Override
	public Rectangle getTabBounds(int tabIndex, Rectangle dest) {
		return super.getTabBounds(tabIndex, dest);
	}
}
