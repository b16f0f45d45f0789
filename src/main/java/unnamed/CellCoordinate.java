/*
 * Mutable row and column pair, both nullable Integers, with an attached PrintCell that starts as
 * null.
 */
package unnamed;

import com.vellelia.myerp.printvo.PrintCell;

public final class CellCoordinate {
   public Integer row;
   public Integer column;
   PrintCell cell = null;

   public CellCoordinate(Integer row, Integer column) {
      this.row = row;
      this.column = column;
   }

   public CellCoordinate() {
   }
}
