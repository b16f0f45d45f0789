/*
 * Wraps a grid's columns into stacked bands of columnsPerRow columns, so each model row is drawn
 * as several sub-rows of the default row height. fireColumnChanged builds two lookups from the
 * model's column count: a list of bands, and a map giving each column its band and its position in
 * that band. It must run again whenever the columns change. Cell placement reads those lookups,
 * while hit-test, resize and drag turn a y offset into a band and an x offset into a column of
 * that band.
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

public final class ColumnCountRowLayout implements IRowLayout {
   private BillFormTableModel2 model = null;
   private int columnsPerRow = 0;
   private int rowGroupCount = 1;
   /**
    * Maps a column index to its band number and its position within the band.
    */
   private HashMap cellInfos = new HashMap();
   /**
    * Bands in top-to-bottom order, each built from its first and last column index.
    */
   private ArrayList groups = new ArrayList();

   public ColumnCountRowLayout(BillFormTableModel2 model, int columnsPerRow) {
      this.model = model;
      this.columnsPerRow = columnsPerRow;
      // Builds the lookups at once, and a columnsPerRow of zero or less throws.
      this.fireColumnChanged();
   }

   @Override
   public final Rectangle calcCellRect(int row, int column, int rowSpan, int columnSpan) {
      Rectangle rect = new Rectangle(0, 0, 0, 0);
      IRowLayoutContext rowContext = this.model.getRowLayoutContext(row);
      IColumnLayoutContext columnContext = this.model.getColumnLayoutContext(column);
      this.calcCellRect(rect, row, column, rowSpan, columnSpan, this.model, rowContext, columnContext);
      return rect;
   }

   @Override
   public final boolean calcCellRect(Rectangle rect, int row, int column, int rowSpan, int columnSpan, IModelLayoutContext modelContext, IRowLayoutContext rowContext, IColumnLayoutContext columnContext) {
      CellPosition2 cell = (CellPosition2)this.cellInfos.get(column);
      // A column index minus its position in the band gives the band's first column, whose left
      // edge is the band's origin.
      int groupLeft = modelContext.getColumnLayoutContext(column - cell.colIndex).getDefLeft();
      // Bands stack one default height apart, so top 100, height 20 and band 2 give y 140.
      rect.y = rowContext.getTop() + cell.rowIndex * rowContext.getDefHeight();
      // The extra pixel makes a cell reach one pixel into the band below.
      rect.height = rowContext.getDefHeight() + 1;
      // A band's first column sits at x 0 and later ones are offset from its left edge, so the
      // bands line up under each other.
      if (cell.colIndex == 0) {
         rect.x = 0;
      } else {
         rect.x = columnContext.getDefLeft() - groupLeft;
      }

      rect.width = columnContext.getWidth() + 1;
      return true;
   }

   @Override
   public final void fireColumnChanged() {
      if (this.columnsPerRow <= 0) {
         throw new RuntimeException("invalid column definition.");
      } else {
         int columnCount = this.model.getColumnCount();
         int remainder = columnCount % this.columnsPerRow;
         // Example: 7 columns at 3 per band give full bands [0..2] and [3..5] with a remainder of
         // 1. A last band [6..6] is then added, so rowGroupCount ends at 3.
         this.rowGroupCount = columnCount / this.columnsPerRow;
         this.groups.clear();

         int i;
         for(i = 0; i < this.rowGroupCount; ++i) {
            this.groups.add(new GridPosition2(this, i * this.columnsPerRow, i * this.columnsPerRow + this.columnsPerRow - 1));
         }

         // the last, incomplete group of columns
         if (remainder != 0) {
            this.groups.add(new GridPosition2(this, this.rowGroupCount * this.columnsPerRow, this.rowGroupCount * this.columnsPerRow + remainder - 1));
            ++this.rowGroupCount;
         }

         // With no columns no band is built, but one band height is kept.
         if (this.rowGroupCount == 0) {
            this.rowGroupCount = 1;
         }

         this.cellInfos.clear();

         for(i = 0; i < columnCount; ++i) {
            // Column 4 at 3 per band is in band 1, position 1.
            int groupRow = i / this.columnsPerRow;
            int groupColumn = i % this.columnsPerRow;
            this.cellInfos.put(i, new CellPosition2(this, groupRow, groupColumn));
         }

      }
   }

   @Override
   public final int calcLayoutRowHeight(IRowLayoutContext rowContext) {
      // A height of 20 with 3 bands gives rows 60 high.
      return rowContext.getDefHeight() * this.rowGroupCount;
   }

   @Override
   public final int getTotalWidth() {
      return 0;
   }

   /**
    * Bands wrap instead of scrolling sideways.
    */
   @Override
   public final boolean isHorizontalScrollEnabled() {
      return false;
   }

   @Override
   public final int hitTestColumnIndex(int firstColumn, int lastColumn, int row, int y, int x) {
      // A row of -1 means the row is not yet resolved, so it is found from y over all rows.
      if (row == -1) {
         row = this.model.getRowIndex(0, this.model.getRowCount() - 1, y);
      }

      if (row == -1) {
         return -1;
      } else {
         IRowLayoutContext rowContext = this.model.getRowLayoutContext(row);
         // The clamped offset divided by the default height picks the band: top 100, height 20 and
         // y 145 give offset 45 and band 2.
         int offsetY = Math.min(y - rowContext.getTop(), rowContext.getLayoutHeight());
         int groupIndex = offsetY / rowContext.getDefHeight();
         // total width of the column groups stacked above the hit one
         int precedingWidth = 0;

         // Adds up the widths of the bands above, reading each group's row and column as its first
         // and last column.
         for(int i = 0; i < groupIndex; ++i) {
            GridPosition2 group = (GridPosition2)this.groups.get(i);
            int left = this.model.getColumnLayoutContext(group.row).getDefLeft();
            int right = this.model.getColumnLayoutContext(group.column).getDefRight();
            precedingWidth += right - left;
         }

         GridPosition2 hitGroup = (GridPosition2)this.groups.get(groupIndex);
         // Shifting x by those widths measures it as if the bands lay end to end.
         return this.model.getModelColumnIndex(hitGroup.row, hitGroup.column, precedingWidth + x);
      }
   }

   @Override
   public final int getResizingColumn(GridArea area, Point point, int column) {
      if (!this.model.isColumnValid(column)) {
         return -1;
      } else {
         Rectangle headerRect = this.model.getHeaderRect();
         if (!headerRect.contains(point)) {
            return -1;
         } else {
            // Header rows are the larger of the fixed and frozen top counts. With no header rows,
            // no columns or too few rows, there is no header hit.
            int headerRowCount = this.model.getFixedRowCount();
            headerRowCount = Math.max(headerRowCount, this.model.getFreezeTopRowCount());
            int rowCount = this.model.getRowCount();
            int columnCount = this.model.getColumnCount();
            if (headerRowCount > 0 && columnCount > 0 && rowCount >= headerRowCount) {
               int rowIndex = this.model.getRowIndex(0, headerRowCount - 1, point.y);
               if (rowIndex == -1) {
                  return -1;
               } else {
                  IRowLayoutContext rowContext = this.model.getRowLayoutContext(rowIndex);
                  int top = rowContext.getTop();
                  int offsetY = Math.min(point.y - top, rowContext.getLayoutHeight());
                  int groupIndex = offsetY / rowContext.getDefHeight();
                  GridPosition2 group = (GridPosition2)this.groups.get(groupIndex);
                  int left = this.model.getColumnLayoutContext(group.row).getDefLeft();
                  int right = this.model.getColumnLayoutContext(column).getDefRight();
                  // The strip runs from the band's left edge to the column's right edge, less 3
                  // pixels at each end. Only x is tested, because y 1 lies within its 10-pixel
                  // height.
                  Rectangle rect = new Rectangle(0, 0, right - left, 10);
                  rect.grow(-3, 0);
                  // Inside the strip the point is away from both edges, so no resize starts.
                  if (rect.contains(point.x, 1)) {
                     return -1;
                  } else {
                     int middle = rect.x + rect.width / 2;
                     int result;
                     // Left 0 and right 100 give a middle of 50, so x 1 resizes column - 1 and x
                     // 99 resizes this column.
                     if (point.x < middle) {
                        result = column - 1;
                     } else {
                        result = column;
                     }

                     if (result == -1) {
                        return -1;
                     } else {
                        return result;
                     }
                  }
               }
            } else {
               return -1;
            }
         }
      }
   }

   @Override
   public final void setColumnWidth(IColumnLayoutContext columnContext, int width, boolean z) {
      columnContext.setWidth(width, z);
   }

   @Override
   public final int getResizeColumnWidth(IColumnLayoutContext columnContext) {
      return columnContext.getWidth();
   }

   @Override
   public final boolean calcColumnWidth(int column) {
      return false;
   }

   @Override
   public final int getDragColumn(GridArea area, Point point, int column) {
      if (!this.model.isColumnValid(column)) {
         return -1;
      } else {
         Rectangle rectangle = this.model.getHeaderRect();
         if (!rectangle.contains(point)) {
            return -1;
         } else {
            int headerRowCount = this.model.getFixedRowCount();
            headerRowCount = Math.max(headerRowCount, this.model.getFreezeTopRowCount());
            int rowCount = this.model.getRowCount();
            int columnCount = this.model.getColumnCount();
            if (headerRowCount > 0 && columnCount > 0 && rowCount >= headerRowCount) {
               int rowIndex = this.model.getRowIndex(0, headerRowCount - 1, point.y);
               if (rowIndex == -1) {
                  return -1;
               } else {
                  IRowLayoutContext rowContext = this.model.getRowLayoutContext(rowIndex);
                  int top = rowContext.getTop();
                  int offsetY = Math.min(point.y - top, rowContext.getLayoutHeight());
                  int groupIndex = offsetY / rowContext.getDefHeight();
                  GridPosition2 group = (GridPosition2)this.groups.get(groupIndex);
                  int left = this.model.getColumnLayoutContext(group.row).getDefLeft();
                  int right = this.model.getColumnLayoutContext(column).getDefRight();
                  Rectangle hitArea = new Rectangle(0, 0, right - left, 10);
                  hitArea.grow(-3, 0);
                  // This is the reverse of getResizingColumn: only the inner strip starts a drag
                  // of this column.
                  return !hitArea.contains(point.x, 1) ? -1 : column;
               }
            } else {
               return -1;
            }
         }
      }
   }
}
