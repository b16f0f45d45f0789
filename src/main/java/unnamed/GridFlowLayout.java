/*
 * Lays out child components as equal-sized cells, filling rows left to right in the order they
 * were added, with a 5-pixel gap before each cell. Every layout or preferred-size call recomputes
 * the column count from the parent's width. The preferred height is just tall enough for all the
 * rows.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;

public final class GridFlowLayout implements LayoutManager2 {
	private ArrayList items = null;
	private int columns = 2;
	private int cellWidth = 25;
	private int cellHeight = 25;
	private Dimension minSize = new Dimension(0, 0);
	private Dimension prefSize = new Dimension(0, 0);
	private Dimension maxSize = new Dimension(0, 0);

	public GridFlowLayout(int cellWidth, int cellHeight) {
		this.items = new ArrayList();
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
	}

	public void layoutContainer(Container parent) {
		int width = parent.getWidth();
		parent.getHeight();
		// Each cell takes cellWidth plus a 5-pixel gap: a 100-pixel parent with 25-pixel cells
		// gives 100/30 = 3 columns, so seven items need 3 rows. Narrower parents still get one
		// column.
		this.columns = (width / (this.cellWidth + 5));
		if (this.columns == 0) {
			this.columns = 1;
		}
		int index = 0;
		int count = this.items.size();
		int rowCount = count / this.columns;
		if (count % this.columns > 0) {
			rowCount++;
		}
		int y = 5;
		int x = 5;
		for (int row = 0; row < rowCount; row++) {
			x = 5;
			for (int col = 0; col < this.columns; col++) {
				if (index >= count) {
					// Pushing both counters past their bounds ends both loops once the items run
					// out.
					col = this.columns;
					row = rowCount;
				} else {
					Component component = (Component) this.items.get(index);
					component.setBounds(x, y, this.cellWidth, this.cellHeight);
					index++;
					x += 5 + this.cellWidth;
				}
			}
			y += 5 + this.cellHeight;
		}
	}

	public Dimension minimumLayoutSize(Container parent) {
		return this.minSize;
	}

	public Dimension preferredLayoutSize(Container parent) {
		int width = parent.getWidth();
		parent.getHeight();
		int count = this.items.size();
		this.columns = (width / (this.cellWidth + 5));
		if (this.columns == 0) {
			this.columns = 1;
		}
		int rowCount = count / this.columns;
		// 最后一行未排满时也要占一行
		if (count % this.columns > 0) {
			rowCount++;
		}
		this.prefSize.width = 0;
		// Rows start at y=5, so rowCount*(cellHeight+5) equals the bottom edge of the last row.
		this.prefSize.height = (rowCount * (this.cellHeight + 5));
		return this.prefSize;
	}

	public void removeLayoutComponent(Component comp) {
		this.items.remove(comp);
	}

	/**
	 * For a LayoutManager2, Container.add passes each component through this variant, so this list
	 * is what gets laid out; the name-based variant below records nothing.
	 */
	public void addLayoutComponent(Component comp, Object constraints) {
		this.items.add(comp);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0.0F;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.0F;
	}

	public void invalidateLayout(Container parent) {
	}

	public Dimension maximumLayoutSize(Container parent) {
		return this.maxSize;
	}
}
