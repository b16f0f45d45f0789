/*
 * Appends a row to the dialog's push grid and sets its cells: column 0 gets the row index and
 * column 2 gets "-->". It then selects the row, calls renumberRows(0), refreshes the grid and
 * scrolls to the row.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddGridRowAction implements ActionListener {

   private MapRelationDialog owner;


   @Override
   public final void actionPerformed(ActionEvent event) {
      MapRelationDialog dialog = this.owner;
      int row = dialog.pushGrid.insertRow(-1, true);
      dialog.pushGrid.setCellValue(row, 0, Integer.valueOf(row));
      dialog.pushGrid.setCellValue(row, 2, "-->");
      // Only the row at index 1 gets the value 1 in column 4; every other new row leaves that cell
      // unset.
      if(row == 1) {
         dialog.pushGrid.setCellValue(row, 4, Integer.valueOf(1));
      }

      dialog.pushGrid.setSelectedRow(row);
      dialog.renumberRows(0);
      dialog.pushGrid.updateUI();
      dialog.pushGrid.ensureVisibleRow(row);
   }

   AddGridRowAction(MapRelationDialog owner) {
      this.owner = owner;
   }
}
