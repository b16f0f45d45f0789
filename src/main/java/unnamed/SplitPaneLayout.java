/*
 * Positions the host's components f and g as a pair, and only when the container is that host. The
 * minimum and preferred sizes are reported as the same dimension. addLayoutComponent and
 * removeLayoutComponent do nothing, so placement depends only on the host's fields.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * 面板布局类
 */
public final class SplitPaneLayout implements LayoutManager {
	
	/**
	 * 面板宿主
	 */
	private SplitPaneHost splitPane;

	/**
	 * 带参构造方法
	 * @param host 面板宿主
	 */
	protected SplitPaneLayout(SplitPaneHost host) {
		this.splitPane = host;
	}

	
	@Override
	public final void addLayoutComponent(String place, Component component) {
	}

	@Override
	public final void removeLayoutComponent(Component component) {
	}

	
	@Override
	public final void layoutContainer(Container container) {
		// Nothing is placed unless both components exist and the container is the host itself.
		if (this.splitPane.f != null && this.splitPane.g != null && container == this.splitPane) {
			if (this.splitPane.d.isOneTouchExpandable()) {
				Insets pane_container_insets = this.splitPane.getInsets();
				int num_divider_location = 0, num_controls_location = 0;
				// A nonzero e stacks f above g. The width is the host width minus the left and
				// right insets, floored at 0 and capped at i, and each component gets twice that
				// width as its height. loc_y is passed to setBounds as the x coordinate and loc_x
				// as the y coordinate.
				if (this.splitPane.e != 0) { // 设置把手大小，居中
					int loc_x = pane_container_insets != null
							? pane_container_insets.top : num_divider_location;
					int pane_width = this.splitPane.getWidth();
					
					if (pane_container_insets != null) {
						pane_width = pane_width
								- (pane_container_insets.left + pane_container_insets.right);
						pane_width = Math.max(pane_width, 0);
					}
					
					int ctl_width = Math.min(pane_width, this.splitPane.i);
					int ctl_height = ctl_width * 2;
					// With width 20, no insets and i=6, ctl_width is 6 and ctl_height is 12. loc_y
					// = (20-6)/2 = 7, so f is at (7, j) and g is at (7, j+12).
					int loc_y = (container.getSize().width - ctl_width) / 2;
					
					// When k is false, the left inset replaces the centred position and the top
					// resets to 0 before j is added.
					if (!this.splitPane.k) {
						loc_y = (pane_container_insets != null
								? pane_container_insets.left : num_controls_location);
						loc_x = num_divider_location;
					}
					loc_x += this.splitPane.j;
					
					this.splitPane.f.setBounds(loc_y, loc_x, ctl_width, ctl_height);
					this.splitPane.g.setBounds(loc_y, loc_x + this.splitPane.i * 2, ctl_width, ctl_height);
				} else {
					// Mirrors the case above: the height is capped at i, each component is twice
					// that wide and centred vertically, and g sits i*2 to the right of f.
					int loc_x = pane_container_insets != null
							? pane_container_insets.left : num_divider_location;
					int pane_height = this.splitPane.getHeight();
					
					if (pane_container_insets != null) {
						pane_height = pane_height
								- (pane_container_insets.top + pane_container_insets.bottom);
						pane_height = Math.max(pane_height, 0);
					}
					
					int ctl_height = Math.min(pane_height, this.splitPane.i);
					int loc_y = (container.getSize().height - ctl_height) / 2;
					
					if (!this.splitPane.k) {
						loc_y = (pane_container_insets != null
								? pane_container_insets.top : num_controls_location);
						loc_x = num_divider_location;
					}
					loc_x += this.splitPane.j;
					
					this.splitPane.f.setBounds(loc_x, loc_y, ctl_height * 2, ctl_height);
					this.splitPane.g.setBounds(loc_x + this.splitPane.i * 2, loc_y, ctl_height * 2, ctl_height);
				}
			} else { // 移除这个控件
				// Parks both components at 1x1 with negative coordinates, outside the visible
				// area.
				this.splitPane.f.setBounds(-5, -5, 1, 1);
				this.splitPane.g.setBounds(-5, -5, 1, 1);
			}
		}
	}

	@Override
	public final Dimension minimumLayoutSize(Container container) {
		// One axis takes dividerSizeForLayout(), widened to fit the button plus insets. The other
		// axis is 1. Any other container gets 0x0.
		if (container == splitPane && splitPane.d != null) {
			Dimension push_size = null;
			if (splitPane.d.isOneTouchExpandable() && splitPane.f != null) {
				push_size = splitPane.f.getMinimumSize();
			}
			Insets container_insets = splitPane.getInsets();
			int width = splitPane.dividerSizeForLayout();
			int height = width;
			// With divider size 8, a minimum height of 10 from f, and insets of 2 at top and
			// bottom, this branch gives height max(8, 14) = 14 and width 1.
			if (splitPane.e == 0) {
				if (push_size != null) {
					height = push_size.height;
					if (container_insets != null) {
						height += container_insets.top + container_insets.bottom;
					}
					height = Math.max(width, height);
				}
				width = 1;
			} else {
				if (push_size != null) {
					int push_width = push_size.width;
					if (container_insets != null) {
						push_width += container_insets.left + container_insets.right;
					}
					width = Math.max(width, push_width);
				}
				height = 1;
			}
			return new Dimension(width, height);
		}
		return new Dimension(0, 0);
	}

	@Override
	public final Dimension preferredLayoutSize(Container container) {
		// The preferred size equals the minimum, so the host never asks for more than this strip.
		return minimumLayoutSize(container);
	}
}
