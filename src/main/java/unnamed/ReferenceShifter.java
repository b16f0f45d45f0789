/*
 * Rewrites a single cell reference after rows or columns are inserted, removed or moved. The mode
 * picks the operation, applied over the 1-based range start..end. A reference that lands in a
 * removed range, or has no digits, becomes "#REF!".
 */
package unnamed;

import com.vellelia.myerp.common.FieldKeyUtil;

public final class ReferenceShifter {
   private int mode = -1;
   private int start = 0;
   private int end = 0;
   private int current = 0;
   /**
    * Set by the caller during a move. The next reference that matches start then moves current one
    * step toward end and clears the flag; every matching reference takes current as its new
    * position.
    */
   public boolean pending = false;

   public ReferenceShifter(int mode, int start) {
      this(mode, start, start);
   }

   public ReferenceShifter(int mode, int start, int end) {
      this.mode = mode;
      this.start = start;
      this.end = end;
      this.current = start;
   }

   /**
    * Splits at the first digit: the letters before it become a 1-based column and the rest becomes
    * the row. For example, removing columns 2..3 (mode 2) turns column 4 into 4 - 2 = 2, while
    * column 3 becomes -1 and then -2 after the return to 0-based, so the result is "#REF!".
    */
   public final String shiftReference(String reference) {
      int column = -1;
      int row = -1;
      int length = reference.length();
      int digitStart = -1;

      for (int i = 0; i < length; ++i) {
         if (Character.isDigit(reference.charAt(i))) {
            digitStart = i;
            break;
         }
      }

      if (digitStart != -1) {
         String columnPart = reference.substring(0, digitStart);
         String rowPart = reference.substring(digitStart);
         column = FieldKeyUtil.toColumnIndex(columnPart) + 1;
         row = Integer.parseInt(rowPart);
      }

      if (column != -1 && row != -1) {
         // column modes: 2 removes, 3 inserts, 5 moves
         int shifted = column;
         if (this.mode == 2) {
            if (column > this.end) {
               shifted = column - (this.end - this.start + 1);
            } else if (column >= this.start && column <= this.end) {
               shifted = -1;
            }
         } else if (this.mode == 3) {
            if (column >= this.start) {
               shifted = column + 1;
            }
         } else if (this.mode == 5 && this.start == column) {
            if (this.pending) {
               this.pending = false;
               if (this.start < this.end) {
                  ++this.current;
               } else {
                  --this.current;
               }
            }

            shifted = this.current;
         }

         column = shifted - 1;
         // row modes: 0 removes, 1 inserts, 4 moves
         shifted = row;
         if (this.mode == 0) {
            if (row > this.end) {
               shifted = row - (this.end - this.start + 1);
            } else if (row >= this.start && row <= this.end) {
               shifted = -1;
            }
         } else if (this.mode == 1) {
            if (row >= this.start) {
               shifted = row + 1;
            }
         } else if (this.mode == 4 && this.start == row) {
            if (this.pending) {
               this.pending = false;
               if (this.start < this.end) {
                  ++this.current;
               } else {
                  --this.current;
               }
            }

            shifted = this.current;
         }

         row = shifted;
      }

      if (column >= 0 && row >= 0) {
         return FieldKeyUtil.toColumnID(column) + row;
      } else {
         return "#REF!";
      }
   }
}
