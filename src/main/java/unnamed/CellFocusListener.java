/*
 * Focus listener bound to one grid index of a BillOptPanel that makes that index active when focus
 * arrives and restores its remembered row.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class CellFocusListener implements FocusListener {
   private BillOptPanel owner;
   private int rowIndex;

   public CellFocusListener(BillOptPanel owner, int rowIndex) {
      super();
      this.owner = owner;
      this.rowIndex = -1;
      // The -1 set just before is overwritten at once by the constructor argument.
      this.rowIndex = rowIndex;
   }

   public final void focusGained(FocusEvent event) {
      this.owner.activeGridIndex = this.rowIndex;
      if (this.owner.rowSelections.containsKey(this.owner.activeGridIndex)) {
         this.owner.activeRow = this.owner.rowSelections.get(this.owner.activeGridIndex);
      } else {
         // With no row stored for this grid index, activeRow becomes -1.
         this.owner.activeRow = -1;
      }
   }

   public final void focusLost(FocusEvent event) {
   }
}
