/*
 * Lays out every table row with the same small grid of column segments along x and row segments
 * along y, built from the given widths and heights, with y measured from the row's top. Each model
 * column maps through cellSpans to a block of grid cells, and cellIndexGrid maps grid cells back
 * to model columns. Rectangles are sums of segment sizes, and hit tests binary-search the segments
 * and then match a span. Header resize and drag tests use only the fixed or frozen top rows.
 * setColumnWidth and calcColumnWidth rewrite the column segments in place, and later lookups read
 * the new positions.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.layout.IColumnLayoutContext;
import com.vellelia.myerp.billform.grid2.layout.IModelLayoutContext;
import com.vellelia.myerp.billform.grid2.layout.IRowLayout;
import com.vellelia.myerp.billform.grid2.layout.IRowLayoutContext;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class GridLayout2 implements IRowLayout {

	/**
	 * Vertical segments of the row grid, contiguous and ordered by start, with starts relative to
	 * the row top.
	 */
	private ArrayList rowSegments = new ArrayList();

	/**
	 * Horizontal segments, likewise contiguous and ordered by start.
	 */
	private ArrayList columnSegments = new ArrayList();

	private BillFormTableModel2 tableModel = null;

	/**
	 * Keyed by model column index, boxed as Integer, to the CellSpan that column occupies. A
	 * column without an entry gets a zero rectangle and -1 from the hit tests.
	 */
	HashMap cellSpans = new HashMap();

	/**
	 * Indexed [grid row][grid column] and sized heights.length by widths.length. Each non-null
	 * entry is the model column index owning that cell.
	 */
	Integer[][] cellIndexGrid = null;

	public GridLayout2(BillFormTableModel2 model, double[] widths, double[] heights) {
		int i = 0;
		tableModel = model;
		int rowCount = widths.length;
		cellIndexGrid = new Integer[heights.length][widths.length];
		int xPosition = 0;
		for (i = 0; i < rowCount; i++) {
			// Size is the truncated value, and the running position also truncates after each add
			// because += on an int narrows the double. For widths {10.6, 20.6} the segments are
			// [0,10) and [10,30).
			int xSize = new Double(widths[i]).intValue();
			columnSegments.add(new Segment2(widths[i], xSize, xPosition, xPosition + xSize));
			xPosition += widths[i];
		}
		int columnCount = heights.length;
		int yPosition = 0;
		for (i = 0; i < columnCount; i++) {
			int ySize = new Double(heights[i]).intValue();
			rowSegments.add(new Segment2(heights[i], ySize, yPosition, yPosition + ySize));
			yPosition += heights[i];
		}

		this.fireColumnChanged();
	}

	@Override
	public final Rectangle calcCellRect(int row, int column, int rowCount, int columnCount) {
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		IRowLayoutContext rowLayoutContext = this.tableModel.getRowLayoutContext(row);
		IColumnLayoutContext columnLayoutContext = this.tableModel.getColumnLayoutContext(column);
		this.calcCellRect(rect, row, column, rowCount, columnCount, this.tableModel, rowLayoutContext, columnLayoutContext);
		return rect;
	}

	@Override
	public final boolean calcCellRect(Rectangle rect, int row, int column, int rowCount, int columnCount,
			IModelLayoutContext modelLayoutContext, IRowLayoutContext rowLayoutContext, IColumnLayoutContext columnLayoutContext) {
		CellSpan cellSpan = (CellSpan) this.cellSpans.get(column);
		if (cellSpan == null) {
			rect.setBounds(0, 0, 0, 0);
			return false;
		}
		int i;
		int size = 0;
		int xPosition = 0;
		int yPosition = 0;
		// Offsets are the summed sizes of the segments before the span, and only y adds the row's
		// top.
		for (i = 0; i < cellSpan.rowStart; i++) {
			Segment2 segment = (Segment2) this.rowSegments.get(i);
			yPosition += segment.size;
		}
		for (i = 0; i < cellSpan.columnStart; i++) {
			Segment2 segment = (Segment2) this.columnSegments.get(i);
			xPosition += segment.size;
		}
		rect.y = rowLayoutContext.getTop() + yPosition;
		rect.x = xPosition;
		rect.width = size;
		rect.height = size;
		// Width and height sum the spanned segments and then grow by one pixel. Example: row sizes
		// {20, 20}, rowStart 1, rowSpan 1 and row top 100 give y 120 and height 21.
		for (i = 0; i < cellSpan.rowSpan; i++) {
			Segment2 segment = (Segment2) this.rowSegments.get(cellSpan.rowStart + i);
			rect.height += segment.size;
		}

		for (i = 0; i < cellSpan.columnSpan; i++) {
			Segment2 segment = (Segment2) this.columnSegments.get(cellSpan.columnStart + i);
			rect.width += segment.size;
		}
		rect.height++;
		rect.width++;
		return true;
	}

	@Override
	public final int calcLayoutRowHeight(IRowLayoutContext context) {
		int layoutHeight = 0;
		for (Iterator iterator = this.rowSegments.iterator(); iterator.hasNext();) {
			Segment2 segment = (Segment2) iterator.next();
			layoutHeight += segment.size;
		}

		return layoutHeight;
	}

	@Override
	public final void fireColumnChanged() {
	}

	@Override
	public final int getTotalWidth() {
		return 0;
	}

	@Override
	public final int hitTestColumnIndex(int gridAreaType, int layoutIndex, int model_index, int y, int x) {
		if (model_index == -1) {
			model_index = this.tableModel.getRowIndex(0, this.tableModel.getRowCount() - 1, y);
		}

		if (model_index == -1) {
			return -1;
		}
		IRowLayoutContext rowLayoutContext = this.tableModel.getRowLayoutContext(model_index);
		// y becomes relative to the row top and is capped at the row's layout height before a row
		// segment is matched.
		int localY = y - rowLayoutContext.getTop();
		localY = Math.min(localY, rowLayoutContext.getLayoutHeight());
		int rowIndex = binarySearchSegment(0, this.rowSegments.size() - 1, localY, this.rowSegments);
		if (rowIndex == -1) {
			return -1;
		}

		int columnIndex = binarySearchSegment(0, this.columnSegments.size() - 1, x, this.columnSegments);

		if (columnIndex == -1) {
			return -1;
		}
		// Returns the key of the first span, in HashMap iteration order, whose row and column
		// ranges both hold the hit grid cell. Example: grid cell (1, 1) matches rowStart 1,
		// rowSpan 1, columnStart 0, columnSpan 2, which covers row 1 and columns 0 to 1.
		for (Iterator cellSpanIter = this.cellSpans.entrySet().iterator(); cellSpanIter.hasNext();) {
			Map.Entry entry = (Map.Entry) cellSpanIter.next();
			int columnIndex2 = ((Integer) entry.getKey()).intValue();
			CellSpan cellSpan = (CellSpan) entry.getValue();

			boolean b =
					(rowIndex >= cellSpan.rowStart)
							&& (columnIndex >= cellSpan.columnStart)
							&& (rowIndex <= cellSpan.rowStart + cellSpan.rowSpan - 1)
							&& (columnIndex <= cellSpan.columnStart + cellSpan.columnSpan - 1);

			if (b) {
				return columnIndex2;
			}
		}

		return -1;
	}

	// Finds the index of the segment whose [start, end) range contains the position, or -1.
	private int binarySearchSegment(int low, int high, int position, ArrayList segments) {

		// Each step tests the middle segment. A position before it moves high to the middle minus
		// one, and any other position moves low to the middle plus one, both clamped within [low,
		// high]; low meeting high without a match gives -1. With [0,10), [10,30), [30,60): 35
		// tests index 1, moves low to 2 and matches 2, while 70 misses index 2 and returns -1.
		while (high >= low) {
			int index = (low + high) / 2;

			Segment2 segment = (Segment2) segments.get(index);
			if ((segment.start <= position) && (position < segment.end)) {
				return index;
			}
			if (low == high) {
				return -1;
			}
			if (position < segment.start) {
				index--;
				if (index < low) {
					index = low;
				}
				high = index;
			}
			else {
				index++;
				if (index > high) {
					index = high;
				}
				low = index;
			}
		}
		return -1;
	}

	@Override
	public final boolean isHorizontalScrollEnabled() {
		return false;
	}

	@Override
	public final int getResizingColumn(GridArea locationArea, Point point, int model_index) {
		CellSpan cellSpan = (CellSpan) this.cellSpans.get(model_index);
		if (cellSpan == null)
			return -1;
		Rectangle rectangle = this.tableModel.getHeaderRect();
		if (!rectangle.contains(point)) {
			return -1;
		}
		// Header rows are the larger of the fixed and frozen top row counts; with none the method
		// returns -1.
		int rowCount = Math.max(this.tableModel.getFixedRowCount(), this.tableModel.getFreezeTopRowCount());
		int rowIndex;
		int columnIndex;

		if (rowCount > 0) {
			int rowPos = this.tableModel.getRowCount();
			int column = this.tableModel.getColumnCount();

			if ((column <= 0) || (rowPos < rowCount)) {
				return -1;
			}
			rowIndex = this.tableModel.getRowIndex(0, rowCount - 1, point.y);
			if (rowIndex == -1) {
				return -1;
			}
			IRowLayoutContext rowLayoutContext = this.tableModel.getRowLayoutContext(rowIndex);
			int rowTop = rowLayoutContext.getTop();
			int localY = point.y - rowTop;
			localY = Math.min(localY, rowLayoutContext.getLayoutHeight());
			rowIndex = binarySearchSegment(0, this.rowSegments.size() - 1, localY, this.rowSegments);
			if (rowIndex == -1) {
				return -1;
			}
			columnIndex = binarySearchSegment(0, this.columnSegments.size() - 1, point.x, this.columnSegments);
			if (columnIndex == -1) {
				return -1;
			}
			int startX = 0;
			int width = 0;
			for (int i = 0; i < cellSpan.columnStart; i++) {
				Segment2 segment = (Segment2) this.columnSegments.get(i);
				startX += segment.size;
			}
			for (int j = 0; j < cellSpan.columnSpan; j++) {
				Segment2 segment = (Segment2) this.columnSegments.get(cellSpan.columnStart + j);
				width += segment.size;
			}
			// The span's x extent is rebuilt from segment sizes and shrunk by 3 pixels on each
			// side, and testing at y 1 makes only point.x matter. A point inside the shrunk area
			// is in the body of the column, not on an edge.
			Rectangle resizeRect = new Rectangle(startX, 0, width, 10);
			resizeRect.grow(-3, 0);
			if (resizeRect.contains(point.x, 1)) {
				return -1;
			}
			// A left-edge hit resizes the previous grid column, and a right-edge hit resizes the
			// current one. Example: column sizes {100, 80}, columnStart 1, columnSpan 1 give an
			// inner area 103 to 176; x 101 finds grid column 1, lies left of the middle at 140,
			// and steps back to 0.
			int middle = resizeRect.x + resizeRect.width / 2;
			if (point.x < middle) {
				columnIndex--;
			}

			if (columnIndex == -1) {
				return -1;
			}

			if (this.cellIndexGrid[rowIndex][columnIndex] == null)
				return -1;
			rowPos = this.cellIndexGrid[rowIndex][columnIndex].intValue();
			return rowPos;
		}

		return -1;
	}

	@Override
	public final int getDragColumn(GridArea locationArea, Point point, int model_index) {
		CellSpan cellSpan = (CellSpan) this.cellSpans.get(model_index);
		if (cellSpan == null)
			return -1;
		Rectangle rect = this.tableModel.getHeaderRect();
		if (!rect.contains(point)) {
			return -1;
		}
		int fixedRowCount2 = Math.max(this.tableModel.getFixedRowCount(), this.tableModel.getFreezeTopRowCount());
		int rowIndex;
		int columnIndex;

		if (fixedRowCount2 > 0) {
			int rowCount = this.tableModel.getRowCount();
			int columnCount = this.tableModel.getColumnCount();

			if ((columnCount <= 0) || (rowCount < fixedRowCount2)) {
				return -1;
			}
			rowIndex = this.tableModel.getRowIndex(0, fixedRowCount2 - 1, point.y);
			if (rowIndex == -1) {
				return -1;
			}
			IRowLayoutContext rowLayoutContext = this.tableModel.getRowLayoutContext(rowIndex);
			int rowTop = rowLayoutContext.getTop();
			int localY = point.y - rowTop;
			localY = Math.min(localY, rowLayoutContext.getLayoutHeight());
			rowIndex = binarySearchSegment(0, this.rowSegments.size() - 1, localY, this.rowSegments);
			if (rowIndex == -1) {
				return -1;
			}
			columnIndex = binarySearchSegment(0, this.columnSegments.size() - 1, point.x, this.columnSegments);
			if (columnIndex == -1) {
				return -1;
			}
			int startX = 0;
			int width = 0;
			for (int i = 0; i < cellSpan.columnStart; i++) {
				Segment2 segment = (Segment2) this.columnSegments.get(i);
				startX += segment.size;
			}
			for (int j = 0; j < cellSpan.columnSpan; j++) {
				Segment2 segment = (Segment2) this.columnSegments.get(cellSpan.columnStart + j);
				width += segment.size;
			}
			Rectangle resizeRect = new Rectangle(startX, 0, width, 10);
			resizeRect.grow(-3, 0);
			// Unlike the resize test, a drag starts only inside the shrunk area, and the grid cell
			// under the point is used as found.
			if (!resizeRect.contains(point.x, 1)) {
				return -1;
			}
			if (this.cellIndexGrid[rowIndex][columnIndex] == null)
				return -1;
			rowCount = this.cellIndexGrid[rowIndex][columnIndex].intValue();
			return rowCount;
		}

		return -1;
	}

	@Override
	public final void setColumnWidth(IColumnLayoutContext bc, int width, boolean isReseting) {
		int model_index = bc.getModelIndex();
		CellSpan cellSpan = (CellSpan) this.cellSpans.get(model_index);
		if (cellSpan == null) {
			return;
		}
		// The span's last grid column takes the new width, and every later column shifts by the
		// change so the segments stay contiguous. Example: [0,100), [100,180), [180,240) with
		// width 120 on column 1 become [100,220) and [220,280) for columns 1 and 2.
		int columnIndex = cellSpan.columnStart + cellSpan.columnSpan - 1;
		Segment2 segment = (Segment2) this.columnSegments.get(columnIndex);
		int offset = width - segment.size;
		segment.size = width;
		segment.end = (segment.start + width);
		for (int i = columnIndex + 1; i < this.columnSegments.size(); i++) {
			segment = (Segment2) this.columnSegments.get(i);
			segment.start += offset;
			segment.end += offset;
		}
	}

	@Override
	public final int getResizeColumnWidth(IColumnLayoutContext bc) {
		int model_index = bc.getModelIndex();
		CellSpan cellSpan = (CellSpan) this.cellSpans.get(model_index);
		if (cellSpan == null) {
			return 0;
		}
		Segment2 segment = (Segment2) this.columnSegments.get(cellSpan.columnStart + cellSpan.columnSpan - 1);
		return segment.size;
	}

	@Override
	public final boolean calcColumnWidth(int totalWidth) {
		int variableTotalWeight = 0;
		boolean isRelative = false;
		for (Iterator iter = this.columnSegments.iterator(); iter.hasNext();) {
			Segment2 segment = (Segment2) iter.next();
			// A weight of 0 or above 1 is a fixed pixel width, and any other weight, such as 0.5,
			// is a share of the space left after the fixed columns.
			if ((0.0D == segment.weight) || (segment.weight > 1.0D)) {
				variableTotalWeight += new Double(segment.weight).intValue();
			}
			else {
				isRelative = true;
			}
		}
		// All segments are laid out again from x 0 only when some column is relative; otherwise
		// nothing changes and false is returned. Example: weights {100, 0.5, 0.5} with totalWidth
		// 300 leave 200 free, giving widths 100, 100, 100 at starts 0, 100, 200.
		if (isRelative) {
			int freeSpace = Math.max(totalWidth - variableTotalWeight, 0);
			int oldPos = 0;
			for (Iterator iter = this.columnSegments.iterator(); iter.hasNext();) {
				Segment2 segment = (Segment2) iter.next();
				segment.start = oldPos;
				int layoutSize;

				if ((0.0D == segment.weight) || (segment.weight > 1.0D)) {
					layoutSize = new Double(segment.weight).intValue();
				}
				else
					layoutSize = new Double(freeSpace * segment.weight).intValue();
				oldPos = segment.start + layoutSize;
				segment.end = oldPos;
				segment.size = layoutSize;
			}
		}

		return isRelative;
	}
}
