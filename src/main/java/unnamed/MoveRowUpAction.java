package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MoveRowUpAction implements ActionListener {

   private MapRelationDialog owner;


   @Override
   public final void actionPerformed(ActionEvent event) {
      int row = this.owner.pushGrid.getSelectedRow();
      // moving up swaps the row above with the selected one; row 0 stays in place
      if(row - 1 > 0) {
         // The guard needs row to be at least 2, so row 1 cannot rise into row 0 either. The
         // selection then follows the moved row.
         this.owner.moveRowDown(0, row - 1);
         this.owner.pushGrid.setSelectedRow(row - 1);
         this.owner.pushGrid.ensureVisibleRow(row - 1);
      }

   }

   MoveRowUpAction(MapRelationDialog owner) {
      this.owner = owner;
   }
}
