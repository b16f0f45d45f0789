package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveRowAction2 implements ActionListener {

   private MapRelationDialog owner;


   @Override
   public final void actionPerformed(ActionEvent event) {
      MapRelationDialog dialog = this.owner;
      int row = dialog.pushGrid.getSelectedRow();
      dialog.pushGrid.removeRow(row);
      // Renumbering runs after the removal, so it sees the grid without the removed row.
      dialog.renumberRows(0);
   }

   RemoveRowAction2(MapRelationDialog owner) {
      this.owner = owner;
   }
}
