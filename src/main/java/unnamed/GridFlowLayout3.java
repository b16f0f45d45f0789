/*
 * Lays out only the components added with a constraints object, and recomputes the column count
 * from the container width on every layout and preferred-size call. Minimum and maximum sizes stay
 * 0 by 0; the preferred width is 0 and the preferred height grows with the row count.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;

/**
 * Places components row by row, in add order, in cells of the given size with a 5px gap and a 5px
 * outer margin.
 */
public final class GridFlowLayout3 implements LayoutManager2
{
	/**
	 * Only addLayoutComponent(Component, Object) fills this list; the String variant records
	 * nothing, so components added that way are never placed.
	 */
	private ArrayList components = null;
	private int columns = 2;
	private int cellWidth = 25;
	private int cellHeight = 25;
	private Dimension minSize = new Dimension(0, 0);
	private Dimension prefSize = new Dimension(0, 0);
	private Dimension maxSize = new Dimension(0, 0);

	public GridFlowLayout3(int width, int height)
	{
		this.components = new ArrayList();
		this.cellWidth = width;
		this.cellHeight = height;
	}

	public final void addLayoutComponent(String name, Component comp)
	{
	}

	public final void layoutContainer(Container parent)
	{
		// Each cell takes cellWidth + 5 pixels. A width of 100 with 25-wide cells gives 100 / 30 =
		// 3 columns, and a container narrower than one cell still gets 1 column.
		this.columns = (parent.getWidth() / (this.cellWidth + 5));
		if (this.columns == 0)
		{
			this.columns = 1;
		}
		int componentsCount = this.components.size();
		// Rows round up, so 7 components in 3 columns give 2 full rows plus 1, which makes 3 rows.
		int rowCount = componentsCount / this.columns;
		if (componentsCount % this.columns > 0)
		{
			rowCount++;
		}
		int currentPos = 0;
		boolean bEnd = false;
		int y = 5;
		int bottom = 0;
		while (true)
		{

			// Each row advances y by 5 + cellHeight, 32 for 27-high cells.
			bottom = 5 + this.cellHeight;
			if (rowCount <= 0)
			{
				break;
			}
			int x = 5;
			for (int i = 0; i < this.columns; i++)
			{
				// Running out of components partway through a row ends the layout at once; a full
				// last row ends it when rowCount reaches 0.
				if (currentPos >= componentsCount)
				{
					bEnd = true;
					break;
				}

				Component comp = (Component) this.components.get(currentPos);
				comp.setBounds(x, y, this.cellWidth, this.cellHeight);

				x += 5 + this.cellWidth;
				currentPos++;
			}
			if (bEnd)
			{
				break;
			}
			y += bottom;
			rowCount--;
		}
	}

	public final Dimension minimumLayoutSize(Container parent)
	{
		return this.minSize;
	}

	public final Dimension preferredLayoutSize(Container parent)
	{
		int width = parent.getWidth();
		int componentsCount = this.components.size();
		this.columns = (width / (this.cellWidth + 5));
		if (this.columns == 0)
		{
			this.columns = 1;
		}
		int rowCount = componentsCount / this.columns;
		if (componentsCount % this.columns > 0)
		{
			rowCount++;
		}
		this.prefSize.width = 0;
		// Rows times (cellHeight + 5) covers the 5px top margin and the gaps between rows, so 3
		// rows of 25-high cells give 90; the same Dimension object is refilled and returned on
		// each call.
		this.prefSize.height = (rowCount * (this.cellHeight + 5));
		return this.prefSize;
	}

	public final void removeLayoutComponent(Component comp)
	{
		this.components.remove(comp);
	}

	public final void addLayoutComponent(Component comp, Object constraints)
	{
		this.components.add(comp);
	}

	public final float getLayoutAlignmentX(Container target)
	{
		return 0.0F;
	}

	public final float getLayoutAlignmentY(Container target)
	{
		return 0.0F;
	}

	public final void invalidateLayout(Container target)
	{
	}

	public final Dimension maximumLayoutSize(Container target)
	{
		return this.maxSize;
	}
}
