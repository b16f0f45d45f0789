package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout of a scrolling grid: an optional title header (15 high) on top, an optional pager footer
 * (footerHeight high) at the bottom, the vertical scroll bar (top slot) along the right edge, the
 * horizontal scroll bar (bottom slot) above the footer, and the grid in the rest. Hidden slots
 * take no space.
 */
final class FilterLayout implements LayoutManager {
	static int footerHeight = 25;
	private static final int HEADER_HEIGHT = 15;

	private Component mainComponent;
	private Component headerComponent;
	private Component footerComponent;
	private Component topComponent;
	private Component bottomComponent;
	private boolean headerVisible = false;
	private boolean footerVisible = false;
	private boolean topVisible = false;
	private boolean bottomVisible = false;

	final void setMainComponent(Component c) {
		this.mainComponent = c;
	}

	final void setHeaderComponent(Component c) {
		this.headerComponent = c;
	}

	final void setFooterComponent(Component c) {
		this.footerComponent = c;
	}

	final void setTopComponent(Component c) {
		this.topComponent = c;
	}

	final void setBottomComponent(Component c) {
		this.bottomComponent = c;
	}

	final boolean isHeaderVisible() {
		return this.headerVisible && this.headerComponent != null;
	}

	final void setHeaderVisible(boolean visible) {
		this.headerVisible = visible;
	}

	final boolean isFooterVisible() {
		return this.footerVisible && this.footerComponent != null;
	}

	final void setFooterVisible(boolean visible) {
		this.footerVisible = visible;
	}

	final boolean isTopVisible() {
		return this.topVisible && this.topComponent != null;
	}

	final void setTopVisible(boolean visible) {
		this.topVisible = visible;
	}

	final boolean isBottomVisible() {
		return this.bottomVisible && this.bottomComponent != null;
	}

	final void setBottomVisible(boolean visible) {
		this.bottomVisible = visible;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		Dimension size = this.mainComponent == null ? new Dimension(0, 0) : this.mainComponent.getPreferredSize();
		Insets in = parent.getInsets();
		return new Dimension(size.width + in.left + in.right, size.height + in.top + in.bottom);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int x = in.left;
		int y = in.top;
		int width = parent.getWidth() - in.left - in.right;
		int height = parent.getHeight() - in.top - in.bottom;

		place(this.headerComponent, this.isHeaderVisible(), x, y, width, HEADER_HEIGHT);
		if (this.isHeaderVisible()) {
			y += HEADER_HEIGHT;
			height -= HEADER_HEIGHT;
		}
		place(this.footerComponent, this.isFooterVisible(), x, y + height - footerHeight, width, footerHeight);
		if (this.isFooterVisible()) {
			height -= footerHeight;
		}
		int barWidth = this.isTopVisible() ? this.topComponent.getPreferredSize().width : 0;
		int barHeight = this.isBottomVisible() ? this.bottomComponent.getPreferredSize().height : 0;
		place(this.topComponent, this.isTopVisible(), x + width - barWidth, y, barWidth, height - barHeight);
		place(this.bottomComponent, this.isBottomVisible(), x, y + height - barHeight, width - barWidth, barHeight);
		place(this.mainComponent, true, x, y, width - barWidth, height - barHeight);
	}

	private static void place(Component c, boolean visible, int x, int y, int width, int height) {
		if (c == null) {
			return;
		}
		c.setVisible(visible);
		if (visible) {
			c.setBounds(x, y, Math.max(0, width), Math.max(0, height));
		}
	}
}
