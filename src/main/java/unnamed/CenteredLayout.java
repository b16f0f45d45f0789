/*
 * Places a single component at its preferred size inside a container, keeping fixed margins and
 * centering it horizontally when there is room. layoutContainer stores the offsets and gaps it
 * computes. preferredLayoutSize and maximumLayoutSize rebuild their sizes from those stored
 * values, so they reflect the last layout pass, or 800 by 600 before the first one.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

/**
 * 居中显示的布局
 */
final class CenteredLayout implements LayoutManager2
{
	/** 唯一组件 */
	private Component child = null;
	
	/** 组件的左边距 */
	private int leftMargin = 20;
	
	/** 组件的右边距 */
	private int rightMargin = 20;
	
	/** 组件的上边距 */
	private int topMargin = 10;
	
	/** 组件的下边距 */
	private int bottomMargin = 10;
	
	/** 组件的宽度 */
	private int prefWidth = 800;
	
	/** 组件的高度 */
	private int prefHeight = 600;
	
	/** X轴上顶点的坐标 */
	private int offsetX = 0;
	
	/** 右侧空白的宽度 */
	private int rightGap = 0;
	
	/** Y轴上顶点的坐标 */
	private int offsetY = 0;
	
	/** 底部空白的高度 */
	private int bottomGap = 0;
	
	/**
	 * 将传入的组件作为布局的唯一组件。
	 */
	public final void addLayoutComponent(Component comp, Object constr)
	{
		// Only this overload keeps the component, and a later call replaces it. The String-named
		// overload ignores its component.
		this.child = comp;
	}
	
	public final float getLayoutAlignmentX(Container parent)
	{
		return 0;
	}
	
	public final float getLayoutAlignmentY(Container parent)
	{
		return 0;
	}
	
	public final void invalidateLayout(Container parent) {}
	
	public final void addLayoutComponent(String name, Component comp){}
	
	public final Dimension maximumLayoutSize(Container parent)
	{
		// Same as the preferred size: the sum of the stored offset, preferred size and gap from
		// the last layout pass.
		return new Dimension(totalWidth(), totalHeight());
	}
	
	/**
	 * 按组件的首选大小放置组件，容器足够宽时水平居中。
	 * 
	 * @param container
	 */
	public final void layoutContainer(Container container)
	{
		Dimension totalSize = container.getSize();
		
		// A component must have been added through the constraint overload first; otherwise child
		// is null and this call throws.
		Dimension prefSize = child.getPreferredSize();
		
		prefWidth = prefSize.width;
		prefHeight = prefSize.height;
		
		offsetX = leftMargin;
		rightGap = rightMargin;
		
		int minWidth = leftMargin + prefWidth + rightMargin;
		int minHeight = topMargin + prefHeight + bottomMargin;
		// Centering needs strictly more width than both margins plus the component. For example,
		// width 1000 and preferred 600 give offsetX 200 and rightGap 200.
		if (minWidth < totalSize.width)
		{
			offsetX = (totalSize.width - prefWidth)/ 2;
			rightGap = totalSize.width - prefWidth - offsetX;
		}
		// Vertically the component stays at the top margin and only the bottom gap grows. For
		// example, height 700 and preferred 500 give bottomGap = 700 - 520 - 10 = 170.
		offsetY = topMargin;
		bottomGap = bottomMargin;
		if (minHeight < totalSize.height)
		{
			bottomGap = totalSize.height - minHeight - offsetY;
		}
		
		Rectangle bounds = new Rectangle(offsetX, offsetY, prefWidth, prefHeight);
		
		child.setBounds(bounds);
	}
	
	public final Dimension minimumLayoutSize(Container parent)
	{
		// Reports no minimum, so the container may shrink below the margins.
		return new Dimension(0, 0);
	}
	
	public final Dimension preferredLayoutSize(Container parent)
	{
		return new Dimension(totalWidth(), totalHeight());
	}
	
	public final void removeLayoutComponent(Component comp) {}
	
	private int totalWidth()
	{
		return offsetX + prefWidth + rightGap;
	}
	
	private int totalHeight()
	{
		return offsetY + prefHeight + bottomGap;
	}

}
