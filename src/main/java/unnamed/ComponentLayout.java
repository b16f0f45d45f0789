/*
 * Lays out two components that are given through the setters. The right one gets its preferred
 * size, clamped to the parent, and is centred vertically. The left one takes the remaining width.
 * Both must be set before layoutContainer runs, since it calls methods on them directly.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;

/*
 * 左右两个组件的布局: 右边组件按首选大小垂直居中, 左边组件占据剩余宽度
 */
public final class ComponentLayout implements LayoutManager
{
	private JComponent leftComponent; // 左边的大组件

	private JComponent rightComponent; // 右边的布局组件

	/**
	 * 构造函数
	 */
	public ComponentLayout()
	{
		this.leftComponent = null;
		this.rightComponent = null;
	}

	/**
	 * 设置左边的组件
	 * 
	 * @param c
	 *            组件
	 */
	public final void setLeftComponent(JComponent c)
	{
		this.leftComponent = c;
	}

	/**
	 * 设置右边的组件
	 * 
	 * @param c
	 *            组件
	 */
	public final void setRightComponent(JComponent c)
	{
		this.rightComponent = c;
	}

	/**
	 * 这个不实现
	 */
	public final void addLayoutComponent(String name, Component component)
	{
	}

	/**
	 * 站位容器的布局
	 */
	public final void layoutContainer(Container parent)
	{
		// 得到容器的宽度和高度
		int parentWidth = parent.getWidth();
		int parentHeight = parent.getHeight();
		Insets parentInsets = parent.getInsets();

		// 得到右边组件的首选大小
		Dimension fontComponentDim = rightComponent.getPreferredSize();
		int rightW = fontComponentDim.width;
		// Example: a parent 300 by 100 with insets of 5 and a right preferred size of 80 by 200
		// gives rightW 80 and leftW 210. stdH is 90, so rightH is clamped to 90, and the right
		// component lands at x 215, y 5.
		if (rightW > parentWidth)
			rightW = parentWidth - parentInsets.left - parentInsets.right; // 超出给锁死, 不然显示不出来

		int leftW = parentWidth - rightW - parentInsets.left
				- parentInsets.right;

		int rightH = fontComponentDim.height;
		int stdH = parentHeight - parentInsets.top - parentInsets.bottom;
		if (rightH > stdH)
			rightH = stdH;

		int ox = parentInsets.left;

		leftComponent.setBounds(ox + parentInsets.left, 2 * parentInsets.top,
				leftW - 2 * parentInsets.left, stdH - parentInsets.top
						- parentInsets.bottom);

		rightComponent.setBounds(ox + leftW, parentInsets.top
				+ (stdH - rightH) / 2, rightW, rightH);
	}

	public final Dimension minimumLayoutSize(Container parent)
	{
		// Reports a zero minimum and preferred size, so the parent gets no size from this layout.
		return new Dimension(0, 0);
	}

	public final Dimension preferredLayoutSize(Container parent)
	{
		return new Dimension(0, 0);
	}

	public final void removeLayoutComponent(Component c)
	{
	}
}
