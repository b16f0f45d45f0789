/*
 * Adds a row to the dialog's feedback grid, writing its index into column 0 and "..." into column
 * 6. It then calls renumberRows(1), refreshes the grid and scrolls to the new row.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddItemRowAction implements ActionListener {

   private MapRelationDialog owner;


   @Override
   public final void actionPerformed(ActionEvent event) {
      MapRelationDialog dialog = this.owner;
      int row = dialog.feedBackGrid.insertRow(-1, true);
      dialog.feedBackGrid.setCellValue(row, 0, Integer.valueOf(row));
      dialog.feedBackGrid.setCellValue(row, 6, "...");
      dialog.renumberRows(1);
      dialog.feedBackGrid.updateUI();
      dialog.feedBackGrid.ensureVisibleRow(row);
   }

   AddItemRowAction(MapRelationDialog owner) {
      this.owner = owner;
   }
}
