/*
 * Lays components out in fixed-size cells, left to right and then top to bottom, with a 5-pixel
 * gap between cells and around the edge. The column count is recomputed from the container width
 * on every layout and preferred-size call. Only components added through the constraints overload
 * are placed, and the minimum and maximum sizes stay zero.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class GridFlowLayout2 implements LayoutManager2 {
	private ArrayList components = null;
	private int columns = 2;
	private int cellWidth = 25;
	private int cellHeight = 25;
	private Dimension minSize = new Dimension(0, 0);
	private Dimension prefSize = new Dimension(0, 0);
	private Dimension maxSize = new Dimension(0, 0);

	public GridFlowLayout2(int width, int height) {
		this.components = new ArrayList();
		this.cellWidth = width;
		this.cellHeight = height;
	}

	public final void layoutContainer(Container container) {
		int width = container.getWidth();
		container.getHeight();
		// Example: a width of 130 and a cell width of 25 give 130/30 = 4 columns, so ten
		// components need 3 rows, the last holding two. A container narrower than one cell still
		// gets one column.
		this.columns = width / (this.cellWidth + 5);
		if (this.columns == 0) {
			this.columns = 1;
		}

		int count = this.components.size();
		int rows = count / this.columns;
		if (count % this.columns > 0) {
			++rows;
		}

		boolean done = false;
		int index = 0;
		int y = 5;

		for (int row = 0; row < rows; ++row) {
			int x = 5;

			for (int column = 0; column < this.columns; ++column) {
				if (index >= count) {
					done = true;
					break;
				}

				Component component = (Component) this.components.get(index);
				// The cell at row r, column c lands at x = 5 + c*(cellWidth+5), y = 5 +
				// r*(cellHeight+5).
				component.setBounds(x, y, this.cellWidth, this.cellHeight);
				++index;
				x += 5 + this.cellWidth;
			}

			if (done) {
				return;
			}

			y += 5 + this.cellHeight;
		}

	}

	public final Dimension minimumLayoutSize(Container container) {
		return this.minSize;
	}

	public final Dimension preferredLayoutSize(Container container) {
		int width = container.getWidth();
		container.getHeight();
		int count = this.components.size();
		this.columns = width / (this.cellWidth + 5);
		if (this.columns == 0) {
			this.columns = 1;
		}

		int rows = count / this.columns;
		// a partly filled last row still takes a full row
		if (count % this.columns > 0) {
			++rows;
		}

		// Width is reported as 0, and height counts rows only; for example, 3 rows of height 25
		// give 90. The same Dimension object is returned on every call.
		this.prefSize.width = 0;
		this.prefSize.height = rows * (this.cellHeight + 5);
		return this.prefSize;
	}

	public final void removeLayoutComponent(Component component) {
		this.components.remove(component);
	}

	public final void addLayoutComponent(String name, Component component) {
	}

	public final void addLayoutComponent(Component component, Object constraints) {
		this.components.add(component);
	}

	public final float getLayoutAlignmentX(Container container) {
		return 0.0F;
	}

	public final float getLayoutAlignmentY(Container container) {
		return 0.0F;
	}

	public final void invalidateLayout(Container container) {
	}

	public final Dimension maximumLayoutSize(Container container) {
		return this.maxSize;
	}
}
