package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;

/**
 * Places components left to right in fixed-size cells, wrapping at as many columns as the
 * container width allows, with 5px gaps and margins.
 */
public final class GridFlowLayout implements LayoutManager2 {
	private ArrayList items = null;
	private int columns = 2;
	private int cellWidth = 25;
	private int cellHeight = 25;
	private Dimension minSize = new Dimension(0, 0);
	private Dimension prefSize = new Dimension(0, 0);
	private Dimension maxSize = new Dimension(0, 0);

	public GridFlowLayout(int paramInt1, int paramInt2) {
		this.items = new ArrayList();
		this.cellWidth = paramInt1;
		this.cellHeight = paramInt2;
	}

	public void layoutContainer(Container paramContainer) {
		int i = paramContainer.getWidth();
		paramContainer.getHeight();
		// Each column takes cellWidth + 5. For example, width 200 with 25px cells gives 200/30 = 6
		// columns, and there is at least 1 even when narrower.
		this.columns = (i / (this.cellWidth + 5));
		if (this.columns == 0) {
			this.columns = 1;
		}
		int k = 0;
		int m = this.items.size();
		// Rows round up, so 7 items in 6 columns take 2 rows.
		int n = m / this.columns;
		if (m % this.columns > 0) {
			n++;
		}
		int i1 = 5;
		int i2 = 5;
		for (int i3 = 0; i3 < n; i3++) {
			i2 = 5;
			for (int i4 = 0; i4 < this.columns; i4++) {
				// Out of items: setting both counters to their limits ends both loops.
				if (k >= m) {
					i4 = this.columns;
					i3 = n;
				} else {
					Component localComponent = (Component) this.items.get(k);
					localComponent.setBounds(i2, i1, this.cellWidth, this.cellHeight);
					k++;
					i2 += 5 + this.cellWidth;
				}
			}
			i1 += 5 + this.cellHeight;
		}
	}

	public Dimension minimumLayoutSize(Container paramContainer) {
		return this.minSize;
	}

	public Dimension preferredLayoutSize(Container paramContainer) {
		int i = paramContainer.getWidth();
		paramContainer.getHeight();
		int k = this.items.size();
		this.columns = (i / (this.cellWidth + 5));
		if (this.columns == 0) {
			this.columns = 1;
		}
		int m = k / this.columns;
		// 最后一行未排满时也要占一行
		if (k % this.columns > 0) {
			m++;
		}
		this.prefSize.width = 0;
		// Rows start at y=5, so m*(cellHeight+5) equals the bottom edge of the last row.
		this.prefSize.height = (m * (this.cellHeight + 5));
		return this.prefSize;
	}

	public void removeLayoutComponent(Component paramComponent) {
		this.items.remove(paramComponent);
	}

	/**
	 * Only this form records components; the string form ignores them.
	 */
	public void addLayoutComponent(Component paramComponent, Object paramObject) {
		this.items.add(paramComponent);
	}

	public void addLayoutComponent(String paramString, Component paramComponent) {
	}

	public float getLayoutAlignmentX(Container paramContainer) {
		return 0.0F;
	}

	public float getLayoutAlignmentY(Container paramContainer) {
		return 0.0F;
	}

	public void invalidateLayout(Container paramContainer) {
	}

	public Dimension maximumLayoutSize(Container paramContainer) {
		return this.maxSize;
	}
}
