/*
 * Search action for the field selection dialog. It finds a row whose column 2 or column 3 text
 * contains the search box text, then selects that row and scrolls to it.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RowSearchListener implements ActionListener {
   private FieldSelectDialog2 dialog;

   RowSearchListener(FieldSelectDialog2 dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      String searchStr = this.dialog.searchField.getText();
      // An empty search box does nothing.
      if(!searchStr.isEmpty()) {
         int rowCount = this.dialog.fieldGrid.getRowCount();
         int rowIndex = -1;

         int i;
         // Row 0 is never searched. The first column 2 match is kept unless column 3 also matches
         // somewhere.
         for(i = 1; i < rowCount; ++i) {
            String keyCaption = VariantConvertor.toString(this.dialog.fieldGrid.getModel().getValueAt(i, 2));
            if(keyCaption.indexOf(searchStr) >= 0) {
               rowIndex = i;
               break;
            }
         }

         // A column 3 match overwrites the column 2 result, so it wins even when it lies further
         // down.
         for(i = 1; i < rowCount; ++i) {
            String fieldCaption = VariantConvertor.toString(this.dialog.fieldGrid.getModel().getValueAt(i, 3));
            if(fieldCaption.indexOf(searchStr) >= 0) {
               rowIndex = i;
               break;
            }
         }

         // With no match, the current selection is left unchanged.
         if(rowIndex != -1) {
            this.dialog.fieldGrid.setSelectedRow(rowIndex);
            this.dialog.fieldGrid.ensureVisible(rowIndex, 0);
            this.dialog.fieldGrid.redraw();
         }
      }

   }
}
