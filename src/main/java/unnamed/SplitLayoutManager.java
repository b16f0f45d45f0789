/*
 * Lays out the breakpoint panel with fixed geometry: a 40-pixel toolbar strip across the top and
 * the split pane filling the rest. The add and remove methods do nothing because positions come
 * from the panel's fields rather than registered components.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

final class SplitLayoutManager implements LayoutManager {
	private BreakPointPanel breakPointPanel;

	SplitLayoutManager(final BreakPointPanel breakPointPanel) {
		this.breakPointPanel = breakPointPanel;
	}

	@Override
	public final void addLayoutComponent(final String name, final Component comp) {
	}

	@Override
	public final void removeLayoutComponent(final Component comp) {
	}

	@Override
	public final Dimension preferredLayoutSize(final Container parent) {
		return new Dimension(100, 100);
	}

	@Override
	public final Dimension minimumLayoutSize(final Container parent) {
		return new Dimension(10, 10);
	}

	@Override
	public final void layoutContainer(final Container parent) {
		final Dimension size = parent.getSize();
		this.breakPointPanel.breakPointToolBar.setBounds(0, 0, size.width, 40);
		// A container of 800 by 600 places the split pane at y 40 with size 800 by 560. A
		// container shorter than 40 pixels gives it a negative height.
		this.breakPointPanel.splitPane.setBounds(0, 40, size.width, size.height - 40);
	}
}
