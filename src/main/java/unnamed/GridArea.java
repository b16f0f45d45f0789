/*
 * Lays out, paints and hit-tests one of six panes of a grid with frozen rows and columns. The hit
 * tests show the split: panes 0, 1 and 2 hold the left frozen columns and 3, 4 and 5 the rest,
 * while 0 and 3 hold the top frozen rows, 1 and 4 the middle rows, and 2 and 5 the bottom frozen
 * rows. Each paint places the pane from the given sizes, draws its frozenSpan through the grid,
 * and stores the bounds and offsets that getRowAt, getColumnAt and getCellRect later read. A
 * bottom pane reads the pane above it, so that pane must be painted first in the same pass.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormMergeInfo;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public final class GridArea {
    /**
     * Pane number as laid out in the split above; it picks the layout branch in paint and the row
     * and column bands in the hit tests.
     */
    public int areaType = 4;
    public JBillFormGrid grid = null;
    private BillFormTableModel2 model = null;
    /**
     * Cells this pane draws and hit-tests. While its valid flag is false, paint only resets state,
     * and both hit tests return -1.
     */
    public CellSpan2 frozenSpan = new CellSpan2(0, 0, -1, -1);
    /**
     * Only its right and bottom edges are read, to stretch the virtual-line bounds out to the
     * grid's last column and row.
     */
    public CellSpan2 fullSpan = new CellSpan2(0, 0, -1, -1);
    /**
     * Pixel height of the frozen rows, recomputed at the start of every paint.
     */
    private int bottomGap = 0;
    /**
     * Set by panes 1 and 4 when their rows fill or overflow the space between the top and bottom
     * panes. The bottom panes read it from the pane above.
     */
    private boolean atBottom = false;
    /**
     * View rectangle from the last paint. getCellRect uses it as the origin, and bottom panes use
     * the upper pane's value to stack below it.
     */
    public Rectangle areaBounds = new Rectangle(0, 0, -1, -1);
    /**
     * offsetX and offsetY turn a view point into grid coordinates (grid = point - offset) for the
     * hit tests. Only paint sets them, so hit tests reflect the last painted layout.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Same origin as areaBounds, but it can be wider or taller so that it covers the grid's full
     * column and row extent.
     */
    public Rectangle virtualLineBounds = new Rectangle(0, 0, -1, -1);

    public GridArea(JBillFormGrid grid, int areaType) {
        this.grid = grid;
        this.model = this.grid.getModel();
        this.areaType = areaType;
    }

    public final void setFrozenSpan(int top, int left, int bottom, int right) {
        this.frozenSpan.setSpan(top, left, bottom, right);
    }

    /**
     * Rechecks both spans against the current row and column counts through CellSpan2.calcValid.
     */
    public final void validateSpans(int rowCount, int colCount) {
        this.frozenSpan.calcValid(rowCount, colCount);
        this.fullSpan.calcValid(rowCount, colCount);
    }

    public final void setFullSpan(int top, int left, int bottom, int right) {
        this.fullSpan.setSpan(top, left, bottom, right);
    }

    // 布置底部区域（类型 2 或 5）的边界，返回绘制时的纵向偏移
    private int layoutBottomArea(Dimension topSize, Dimension bodySize,
            Dimension viewSize, GridArea upperArea) {
        // rowTop is the grid y of this pane's first row. The returned offset is added to a grid y
        // to get a view y.
        int rowTop = this.model.getRowTop(this.frozenSpan.top);
        int offset = 0;
        // Follow mode applies when the grid asks for it and the rows up to the end of the bottom
        // band fit in the view, e.g. bottom rows at grid y 300 with height 60 in a 500-pixel view.
        // The offset is then taken from the first row of the middle pane (or the top pane when the
        // middle one is invalid), so the bottom rows continue that pane's vertical flow instead of
        // sitting at the view's bottom edge.
        if (this.grid.isBottomFollowed() && rowTop + bodySize.height <= viewSize.height) {
            if (this.areaType == 2) {
                GridArea area = this.grid.getArea(1);
                upperArea = area;
                if (!area.frozenSpan.valid) {
                    upperArea = this.grid.getArea(0);
                }
            } else if (this.areaType == 5) {
                GridArea area = this.grid.getArea(4);
                upperArea = area;
                if (!area.frozenSpan.valid) {
                    upperArea = this.grid.getArea(3);
                }
            }
            // When the chosen pane is not valid, rowTop stays at this pane's own first row.
            if (upperArea != null && upperArea.frozenSpan.valid) {
                rowTop = this.model.getRowTop(upperArea.frozenSpan.top);
            }
            offset = (-rowTop) + topSize.height;
            if (this.areaType == 2) {
                int ownTop = this.model.getRowTop(this.frozenSpan.top);
                setAreaBounds(0, offset + this.model.getRowTop(this.frozenSpan.top), topSize.width, bodySize.height);
                setVirtualLineBounds(0, offset + this.model.getRowTop(this.frozenSpan.top), topSize.width, bodySize.height);
                this.offsetX = 0;
                this.offsetY = this.areaBounds.y - ownTop;
            } else if (this.areaType == 5) {
                int ownTop = this.model.getRowTop(this.frozenSpan.top);
                setAreaBounds(topSize.width, offset + ownTop, viewSize.width - topSize.width, bodySize.height);
                int areaLeft = this.model.getColumnLeftMargin(this.frozenSpan.left);
                int areaRight = this.model.getColumnRightMargin(this.fullSpan.right);
                setVirtualLineBounds(topSize.width, offset + ownTop, Math.max(viewSize.width - topSize.width, areaRight - areaLeft), bodySize.height);
                this.offsetX = this.areaBounds.x - this.model.getColumnLeft(this.frozenSpan.left);
                this.offsetY = this.areaBounds.y - ownTop;
            }
        } else if (this.areaType == 2) {
            if (this.model.isBottomFollow()) {
                if (!upperArea.atBottom) {
                    Rectangle upperBounds = upperArea.areaBounds;
                    // Example: upper pane at y 40 with height 300, so this pane starts at y 340
                    // and the offset maps its first row there.
                    offset = (upperBounds.y + upperBounds.height) - rowTop;
                    setAreaBounds(0, upperBounds.y + upperBounds.height, topSize.width, bodySize.height);
                    setVirtualLineBounds(0, upperBounds.y + upperBounds.height, topSize.width, bodySize.height);
                } else {
                    // Example: view 500, bottom height 60, first bottom row at grid y 1000. The
                    // pane's y is 440 and the offset is -560, so that row lands at 440.
                    offset = (viewSize.height - rowTop) - bodySize.height;
                    setAreaBounds(0, viewSize.height - bodySize.height, topSize.width, bodySize.height);
                    setVirtualLineBounds(0, viewSize.height - bodySize.height, topSize.width, bodySize.height);
                }
            } else {
                offset = (viewSize.height - rowTop) - bodySize.height;
                setAreaBounds(0, viewSize.height - bodySize.height, topSize.width, bodySize.height);
                setVirtualLineBounds(0, viewSize.height - bodySize.height, topSize.width, bodySize.height);
            }
            this.offsetX = 0;
            this.offsetY = this.areaBounds.y - rowTop;
        } else if (this.areaType == 5) {
            // Same placement rules as the left pane, but this pane starts at the left pane's width
            // and fills the rest of the view. Its virtual lines reach at least the full width of
            // the columns.
            int areaLeft = this.model.getColumnLeftMargin(this.frozenSpan.left);
            int areaRight = this.model.getColumnRightMargin(this.fullSpan.right);
            if (this.model.isBottomFollow()) {
                if (!upperArea.atBottom) {
                    Rectangle upperBounds = upperArea.areaBounds;
                    offset = (upperBounds.y + upperBounds.height) - rowTop;
                    setAreaBounds(topSize.width, upperBounds.y + upperBounds.height, viewSize.width - topSize.width, bodySize.height);
                    setVirtualLineBounds(topSize.width, upperBounds.y + upperBounds.height, Math.max(viewSize.width - topSize.width, areaRight - areaLeft), bodySize.height);
                } else {
                    offset = (viewSize.height - rowTop) - bodySize.height;
                    setAreaBounds(topSize.width, viewSize.height - bodySize.height, viewSize.width - topSize.width, bodySize.height);
                    setVirtualLineBounds(topSize.width, viewSize.height - bodySize.height, Math.max(viewSize.width - topSize.width, areaRight - areaLeft), bodySize.height);
                }
            } else {
                offset = (viewSize.height - rowTop) - bodySize.height;
                setAreaBounds(topSize.width, viewSize.height - bodySize.height, viewSize.width - topSize.width, bodySize.height);
                setVirtualLineBounds(topSize.width, viewSize.height - bodySize.height, Math.max(viewSize.width - topSize.width, areaRight - areaLeft), bodySize.height);
            }
            this.offsetX = this.areaBounds.x - this.model.getColumnLeft(this.frozenSpan.left);
            this.offsetY = this.areaBounds.y - rowTop;
        }
        return offset;
    }

    /**
     * topSize.width is the left pane's width and topSize.height the top pane's height.
     * bodySize.height is used as the bottom panes' height, and bottomLeftArea is handed to
     * layoutBottomArea as the pane above.
     */
    public final void paint(Graphics g, Dimension topSize, Dimension bodySize,
            Dimension viewSize, GridArea bottomLeftArea) {
        int leftAreaHeight;
        int rightAreaHeight;
        // Reset on every paint so that an overflow seen earlier does not carry over.
        this.atBottom = false;
        if (this.frozenSpan.valid) {
            // Example: frozen rows running from a top margin of 100 to a bottom margin of 400 give
            // a gap of 300.
            int rowTopMargin = this.model.getRowTopMargin(this.frozenSpan.top);
            this.bottomGap = this.model.getRowBottomMargin(this.frozenSpan.bottom) - rowTopMargin;
        } else {
            this.bottomGap = 0;
        }
        if (this.frozenSpan.valid) {
            switch (this.areaType) {
                // The top-left pane sits at the view origin and draws its cells unshifted, so both
                // offsets are zero.
                case 0:
                    this.grid.setDrawShowVirtualLine(true);
                    setAreaBounds(0, 0, topSize.width, topSize.height);
                    setVirtualLineBounds(0, 0, topSize.width, topSize.height);
                    fillBackground(g);
                    this.grid.drawCellSpan(this.areaType, g, this.frozenSpan, 0, 0);
                    this.offsetX = 0;
                    this.offsetY = 0;
                    return;
                case 1:
                    this.grid.setDrawShowVirtualLine(true);
                    int top = this.model.getRowTop(this.frozenSpan.top);
                    // Space left between the top and bottom panes. Example: view 500, top 40,
                    // bottom 60 leaves 400; a gap of 300 fits and atBottom stays false, while a
                    // gap of 450 is cut to 400 and sets atBottom.
                    int areaHeight = (viewSize.height - topSize.height) - bodySize.height;
                    if (this.bottomGap < areaHeight) {
                        leftAreaHeight = this.bottomGap;
                    } else {
                        leftAreaHeight = areaHeight;
                        this.atBottom = true;
                    }
                    // Clamp for views shorter than the top and bottom panes together.
                    if (leftAreaHeight < 0) {
                        leftAreaHeight = 0;
                    }
                    setAreaBounds(0, topSize.height, topSize.width, leftAreaHeight);
                    int topMargin = this.model.getRowTopMargin(this.frozenSpan.top);
                    int bottomMargin = this.model.getRowBottomMargin(this.fullSpan.bottom);
                    // The virtual-line height covers every row from the frozen top to fullSpan's
                    // bottom, whatever the visible height is.
                    setVirtualLineBounds(0, topSize.height, topSize.width, bottomMargin - topMargin);
                    fillBackground(g);
                    // Shifting by -top + topSize.height puts the pane's first row directly under
                    // the top pane.
                    this.grid.drawCellSpan(this.areaType, g, this.frozenSpan, 0, (-top) + topSize.height);
                    this.offsetX = 0;
                    this.offsetY = this.areaBounds.y - top;
                    return;
                case 2:
                    this.grid.setDrawShowVirtualLine(true);
                    int bottomOffset = layoutBottomArea(topSize, bodySize, viewSize, bottomLeftArea);
                    fillBackground(g);
                    this.grid.drawCellSpan(this.areaType, g, this.frozenSpan, 0, bottomOffset);
                    return;
                case 3:
                    this.grid.setDrawShowVirtualLine(true);
                    // Top-right pane: its first column starts at the left pane's width. The
                    // virtual-line width is the larger of the visible width and the column span,
                    // e.g. 600 visible against 900 of columns gives 900.
                    int left = this.model.getColumnLeft(this.frozenSpan.left);
                    setAreaBounds(topSize.width, 0, viewSize.width - topSize.width, topSize.height);
                    int leftMargin = this.model.getColumnLeftMargin(this.frozenSpan.left);
                    int rightMargin = this.model.getColumnRightMargin(this.fullSpan.right);
                    setVirtualLineBounds(topSize.width, 0, Math.max(viewSize.width - topSize.width, rightMargin - leftMargin), topSize.height);
                    fillBackground(g);
                    this.grid.drawCellSpan(this.areaType, g, this.frozenSpan, (-left) + topSize.width, 0);
                    this.offsetX = this.areaBounds.x - left;
                    this.offsetY = 0;
                    return;
                case 4:
                    // Panes 4 and 5 follow the grid's own virtual-line setting, while panes 0 to 3
                    // always turn it on.
                    this.grid.setDrawShowVirtualLine(this.grid.isShowVirtualLine());
                    int left2 = this.model.getColumnLeft(this.frozenSpan.left);
                    int top2 = this.model.getRowTop(this.frozenSpan.top);
                    int areaHeight2 = (viewSize.height - topSize.height) - bodySize.height;
                    if (this.bottomGap < areaHeight2) {
                        rightAreaHeight = this.bottomGap;
                    } else {
                        rightAreaHeight = areaHeight2;
                        this.atBottom = true;
                    }
                    if (rightAreaHeight < 0) {
                        rightAreaHeight = 0;
                    }
                    setAreaBounds(topSize.width, topSize.height, viewSize.width - topSize.width, rightAreaHeight);
                    int leftMargin2 = this.model.getColumnLeftMargin(this.frozenSpan.left);
                    int rightMargin2 = this.model.getColumnRightMargin(this.fullSpan.right);
                    int topMargin2 = this.model.getRowTopMargin(this.frozenSpan.top);
                    int bottomMargin2 = this.model.getRowBottomMargin(this.fullSpan.bottom);
                    // Both dimensions take the larger of the visible size and the full row or
                    // column span, so the lines can extend past the visible part.
                    setVirtualLineBounds(topSize.width, topSize.height, Math.max(viewSize.width - topSize.width, rightMargin2 - leftMargin2), Math.max(rightAreaHeight, bottomMargin2 - topMargin2));
                    this.grid.drawCellSpan(this.areaType, g, this.frozenSpan, (-this.model.getColumnLeft(this.frozenSpan.left)) + topSize.width, (-this.model.getRowTop(this.frozenSpan.top)) + topSize.height);
                    this.offsetX = this.areaBounds.x - left2;
                    this.offsetY = this.areaBounds.y - top2;
                    return;
                case 5:
                    this.grid.setDrawShowVirtualLine(this.grid.isShowVirtualLine());
                    int bottomOffset2 = layoutBottomArea(topSize, bodySize, viewSize, bottomLeftArea);
                    fillBackground(g);
                    this.grid.drawCellSpan(this.areaType, g, this.frozenSpan, (-this.model.getColumnLeft(this.frozenSpan.left)) + topSize.width, bottomOffset2);
                    return;
                default:
                    return;
            }
        }
    }

    private void setAreaBounds(int x, int y, int w, int h) {
        this.areaBounds.setBounds(x, y, w, h);
    }

    private void setVirtualLineBounds(int x, int y, int w, int h) {
        this.virtualLineBounds.setBounds(x, y, w, h);
    }

    /**
     * Finds the row under a view point within this pane's row band, then steps upward past hidden
     * rows. It returns -1 when the span is invalid, when nothing is hit, or when no visible row
     * lies at or above the hit.
     */
    public final int getRowAt(Point pt) {
        int row = -1;
        int minRow = -1;
        int maxRow2 = -1;
        if (this.frozenSpan.valid) {
            switch (this.areaType) {
                case 0:
                case 3:
                    minRow = 0;
                    maxRow2 = this.model.getMaxFreezeTopRowCount() - 1;
                    break;
                case 1:
                case 4:
                    minRow = this.model.getMaxFreezeTopRowCount();
                    maxRow2 = (this.model.getRowCount() - this.model.getFreezeBottomRowCount()) - 1;
                    break;
                case 2:
                case 5:
                    minRow = this.model.getRowCount() - this.model.getFreezeBottomRowCount();
                    maxRow2 = this.model.getRowCount() - 1;
                    break;
            }
            // pt.y - offsetY converts the point to grid y, using the offsets from the last paint.
            row = this.model.getRowIndex(minRow, maxRow2, pt.y - this.offsetY);
        }
        if (row != -1) {
            // 向上查找可见行
            BillFormRow2 r = this.model.getRowByIndex(row);
            // Example: if rows 5 and 4 are hidden and row 3 is visible, a hit on 5 returns 3.
            // Stepping below 0 ends the loop with -1.
            while (!r.isVisible() && row >= 0) {
                if (--row >= 0) {
                    r = this.model.getRowByIndex(row);
                }
            }
        }
        return row;
    }

    /**
     * Same scheme for columns: picks the pane's column band, converts the point with both offsets,
     * then steps left past hidden columns. The row index and grid y are passed to getColumnIndex
     * as well.
     */
    public final int getColumnAt(Point pt, int rowIdx) {
        int col = -1;
        int minCol = -1;
        int maxCol2 = -1;
        if (this.frozenSpan.valid) {
            switch (this.areaType) {
                case 0:
                case 1:
                case 2:
                    minCol = 0;
                    maxCol2 = this.model.getMaxFreezeLeftColumnCount() - 1;
                    break;
                case 3:
                case 4:
                case 5:
                    minCol = this.model.getMaxFreezeLeftColumnCount();
                    maxCol2 = this.model.getColumnCount() - 1;
                    break;
            }
            col = this.model.getColumnIndex(minCol, maxCol2, rowIdx, pt.y - this.offsetY, pt.x - this.offsetX);
        }
        if (col != -1) {
            // 向左查找可见列
            BillFormColumn2 c = this.model.getColumnByIndex(col);
            while (!c._visible && col >= 0) {
                if (--col >= 0) {
                    c = this.model.getColumnByIndex(col);
                }
            }
        }
        return col;
    }

    /**
     * Gives a cell's view rectangle relative to this pane's bounds. Horizontal scroll is not
     * applied here; adjustForScroll does that for the right-hand panes.
     */
    public final Rectangle getCellRect(int row, int column) {
        int newWidth;
        // Without a row layout, the size comes from the row and column objects, stretched to the
        // far corner when the cell heads a merge.
        if (this.model.ROW_LAYOUT == null) {
            BillFormRow2 rv = this.model.getRowByIndex(row);
            BillFormColumn2 cv = this.model.getColumnByIndex(column);
            BillFormRow2 nrv = rv;
            BillFormColumn2 ncv = cv;
            this.model.ensureRowCells(row, rv);
            BillFormCell2 cell = rv.getCell(column);
            BillFormMergeInfo merge = cell.getMergeInfo();
            if (merge != null && merge.isMergedHead()) {
                // Example: a merge head at row 2, column 3 with flags 2 and 3 ends at row 3,
                // column 5.
                nrv = this.model.getRowByIndex((row + merge.getMergedRowFlag()) - 1);
                ncv = this.model.getColumnByIndex((column + merge.getMergedColumnFlag()) - 1);
            }
            // The position is the pane origin plus the cell's distance from the pane's first
            // column and row, in grid coordinates.
            int childLeft = this.model.getColumnLeft(column) - this.model.getColumnLeft(this.frozenSpan.left);
            int childTop = this.model.getRowTop(row) - this.model.getRowTop(this.frozenSpan.top);
            // Width runs from the cell column's left edge to the end column's right edge; height
            // runs from the start row's top to the end row's bottom.
            return new Rectangle(this.areaBounds.x + childLeft, this.areaBounds.y + childTop, ncv.defRight - cv._defLeft, nrv._bottom - rv._top);
        }
        // With a row layout, calcCellRect supplies the rectangle. Only its x and y are rebased
        // onto the pane; its width and height are kept.
        int offset = this.model.getRowTop(row);
        int parentOffset = this.model.getRowTop(row) - this.model.getRowTop(this.frozenSpan.top);
        Rectangle rect = this.model.ROW_LAYOUT.calcCellRect(row, column, -1, -1);
        // The x distance is measured from the column's left edge when horizontal scrolling is
        // enabled, and from the layout's own x otherwise.
        if (this.model.ROW_LAYOUT.isHorizontalScrollEnabled()) {
            newWidth = this.model.getColumnLeft(column) - this.model.getColumnLeft(this.frozenSpan.left);
        } else {
            newWidth = rect.x - this.model.getColumnLeft(this.frozenSpan.left);
        }
        // cellCorner keeps the cell's vertical position inside its row. Example: row top 200 and
        // cell y 220 give 20, which is added after the row's offset in the pane.
        int cellCorner = rect.y - offset;
        rect.x = this.areaBounds.x + newWidth;
        rect.y = this.areaBounds.y + parentOffset + cellCorner;
        return rect;
    }

    /**
     * Paints areaBounds in the grid background and restores the previous colour so later drawing
     * keeps its own.
     */
    private void fillBackground(Graphics g) {
        Color oldColor = g.getColor();
        g.setColor(this.grid.getBackground());
        g.fillRect(this.areaBounds.x, this.areaBounds.y, this.areaBounds.width, this.areaBounds.height);
        g.setColor(oldColor);
    }

    /**
     * Shifts a rectangle left by the horizontal scroll position for panes 3 to 5. Rectangles in
     * the left panes are left unchanged.
     */
    public final void adjustForScroll(Rectangle rect) {
        switch (this.areaType) {
            case 3:
            case 4:
            case 5:
                rect.x -= this.grid.getXScrollPos();
                return;
            default:
                return;
        }
    }
}
