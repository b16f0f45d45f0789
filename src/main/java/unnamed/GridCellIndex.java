/*
 * Integer division maps a pixel point (y, x) to its cell's column and row.
 */
package unnamed;

final class GridCellIndex {
   int column = 0;
   int row = 0;

   public GridCellIndex(int y, int x, int rowHeight, int colWidth) {
      this.column = x / colWidth;
      this.row = y / rowHeight;
   }
}
