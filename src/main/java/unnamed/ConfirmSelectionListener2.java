/*
 * Action listener that joins the field keys entered in the dialog's grid into a comma-separated
 * fieldKeys string and then closes the dialog.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmSelectionListener2 implements ActionListener {
   private SortFieldDialog owner;

   ConfirmSelectionListener2(SortFieldDialog dialog) {
      super();
      this.owner = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      SortFieldDialog dialog = this.owner;
      BillFormTableModel2 model = dialog.grid.getModel();
      int rowCount = dialog.grid.getRowCount();
      dialog.fieldKeys = "";

      // row 0 is skipped; column 1 holds the field key
      for(int i = 1; i < rowCount; ++i) {
         String fieldKey;
         // Blank keys and keys rejected by isValidField are dropped.
         if (!StringUtil.isBlankOrStrNull(fieldKey = (String)model.getValueAt(i, 1)) && dialog.isValidField(fieldKey)) {
            dialog.fieldKeys = dialog.fieldKeys + "," + fieldKey;
         }
      }

      // Each key was added with a leading comma, so the first comma is cut: keys a and b give
      // ",a,b", then "a,b". With no keys the string stays empty.
      if (dialog.fieldKeys.length() > 0) {
         dialog.fieldKeys = dialog.fieldKeys.substring(1);
      }

      dialog.dispose();
   }
}
