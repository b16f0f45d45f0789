/*
 * Rebuilds the dialog's sortFields from column 1 of its grid as a comma-separated list, then
 * closes the dialog.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CollectSelectedValuesAction implements ActionListener {
   private SortFieldDialog2 dialog;

   CollectSelectedValuesAction(SortFieldDialog2 dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      BillFormTableModel2 model = this.dialog.grid.getModel();
      int rowCount = this.dialog.grid.getRowCount();
      this.dialog.sortFields = "";

      // Row 0 is skipped. Only non-blank values that the dialog accepts as database fields are
      // kept, and each is added with a leading comma.
      for(int row = 1; row < rowCount; ++row) {
         String value = (String)model.getValueAt(row, 1);
         if (!StringUtil.isBlankOrStrNull(value) && this.dialog.isDbField(value)) {
            this.dialog.sortFields = this.dialog.sortFields + "," + value;
         }
      }

      // Drops the first comma, so ",a,b" becomes "a,b". If no field was kept, the result stays
      // empty.
      if (this.dialog.sortFields.length() > 0) {
         this.dialog.sortFields = this.dialog.sortFields.substring(1);
      }

      this.dialog.dispose();
   }
}
