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
      SortFieldDialog dialogRef = dialog;
      SortFieldDialog target = dialog;
      BillFormTableModel2 model = dialog.grid.getModel();
      int rowCount = target.grid.getRowCount();
      // Reset first so a repeated confirm cannot append to an earlier result. Each key gets a
      // leading comma, for example rows "A", blank, "B" build ",A,B".
      target.fieldKeys = "";

      // row 0 is skipped; column 1 holds the field key
      for(int i = 1; i < rowCount; ++i) {
         String fieldKey;
         if (!StringUtil.isBlankOrStrNull(fieldKey = (String)model.getValueAt(i, 1)) && target.isValidField(fieldKey)) {
            target.fieldKeys = target.fieldKeys + "," + fieldKey;
         }
      }

      // Drops the leading comma, so ",A,B" becomes "A,B". With no valid keys the result stays "".
      if (target.fieldKeys.length() > 0) {
         target.fieldKeys = target.fieldKeys.substring(1);
      }

      // fieldKeys is left on the dialog for its caller to read after disposal.
      target.dispose();
   }
}
