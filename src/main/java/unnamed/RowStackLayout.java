/*
 * Lays out a stack of groups taken from a ToolGroupPanel. Every group gets a fixed 25-pixel header
 * row for its owner component. Only the group whose index equals the panel's itemCount shows its
 * content, which fills all the height the headers leave over. Components are read from the panel's
 * groups list at layout time, so the add and remove callbacks do nothing. Every size query returns
 * the same zero-sized Dimension.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Iterator;

public final class RowStackLayout implements LayoutManager2 {

	private ToolGroupPanel model = null;

	private int selectedIndex = 0;

	/**
	 * Shared zero size returned by the minimum, preferred and maximum size queries.
	 */
	private Dimension emptySize = new Dimension(0, 0);

	/**
	 * @param model 多组列表对象
	 */
	public RowStackLayout(ToolGroupPanel model) {
		this.model = model;
	}

	/**
	 * @see java.awt.LayoutManager2#addLayoutComponent(java.awt.Component,
	 *      java.lang.Object)
	 */
	@Override
	public final void addLayoutComponent(Component comp, Object constraints) {
	}

	/**
	 * @see java.awt.LayoutManager2#getLayoutAlignmentX(java.awt.Container)
	 */
	@Override
	public final float getLayoutAlignmentX(Container target) {
		return 0;
	}

	/**
	 * @see java.awt.LayoutManager2#getLayoutAlignmentY(java.awt.Container)
	 */
	@Override
	public final float getLayoutAlignmentY(Container target) {
		return 0;
	}

	/**
	 * @see java.awt.LayoutManager2#invalidateLayout(java.awt.Container)
	 */
	@Override
	public final void invalidateLayout(Container target) {
	}

	/**
	 * @see java.awt.LayoutManager2#maximumLayoutSize(java.awt.Container)
	 */
	@Override
	public final Dimension maximumLayoutSize(Container target) {
		return emptySize;
	}

	/**
	 * @see java.awt.LayoutManager#addLayoutComponent(java.lang.String,
	 *      java.awt.Component)
	 */
	@Override
	public final void addLayoutComponent(String name, Component comp) {
	}

	/**
	 * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
	 */
	@Override
	public final void layoutContainer(Container target) {
		int y;
		int gapheight = 25;
		int groupcount = this.model.groups.size();
		Iterator groups = this.model.groups.iterator();
		Insets insets = target.getInsets();
		ComponentEntry entry;
		int i = 0;
		int top = insets.top;
		int left = insets.left;
		int selected = this.model.itemCount;
		int width = target.getWidth() - insets.left - insets.right;
		// Content height is what remains after the insets and one 25-pixel header per group. For a
		// 400-pixel-high container with no insets and 4 groups, it is 300.
		int height = target.getHeight() - insets.top - insets.bottom - groupcount* 25;
		top = y = insets.top;
		// top and y advance together by the same amounts. Continuing the example with itemCount 1:
		// headers land at y 0 and 25, the open content spans 50 to 350, and the last two headers
		// sit at 350 and 375. If itemCount matches no index, every content component is hidden and
		// only the headers show.
		while (groups.hasNext()) {
			entry = (ComponentEntry) groups.next();
			if (i == selected) {
				entry.component.setVisible(true);
				entry.owner.setBounds(left, y, width, gapheight);
				top += gapheight;
				y += gapheight;
				entry.component.setBounds(left, top, width, height);
				top += height;
				y += height;
			} else {
				entry.component.setVisible(false);
				entry.owner.setBounds(left, y, width, gapheight);
				top += gapheight;
				y += gapheight;
			}
			i++;
		}
	}

	/**
	 * @see java.awt.LayoutManager#minimumLayoutSize(java.awt.Container)
	 */
	@Override
	public final Dimension minimumLayoutSize(Container target) {
		return emptySize;
	}

	/**
	 * @see java.awt.LayoutManager#preferredLayoutSize(java.awt.Container)
	 */
	@Override
	public final Dimension preferredLayoutSize(Container target) {
		return emptySize;
	}

	/**
	 * @see java.awt.LayoutManager#removeLayoutComponent(java.awt.Component)
	 */
	@Override
	public final void removeLayoutComponent(Component comp) {
	}

}
