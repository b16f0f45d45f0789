/*
 * Gathers filter rows from the dialog's grid into a BillMetaFilters object, wraps it in a
 * BillMetaFilterHolder stored on the dialog, then closes the dialog. Rows whose column 1 is blank
 * are ignored. For the rest, columns 1, 2 and 4 are joined with semicolons and split back into
 * arrays by BillHelper.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FilterConfirmListener2 implements ActionListener {
   private FilterConditionDialog dialog;

   FilterConfirmListener2(FilterConditionDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      BillMetaFilters filters = new BillMetaFilters();
      String keys = "";
      String filterValues = "";
      String nullFilters = "";
      BillFormTableModel2 model = this.dialog.grid.getModel();
      int rowCount = this.dialog.grid.getRowCount();

      // Row 0 is skipped. Each kept row adds a leading ';' to all three strings, so the three
      // lists stay aligned; two rows with keys a and b give ';a;b'.
      for(int row = 1; row < rowCount; ++row) {
         if (!StringUtil.isBlankOrNull(model.getValueAt(row, 1))) {
            keys = keys + ";" + model.getValueAt(row, 1);
            filterValues = filterValues + ";" + model.getValueAt(row, 2);
            nullFilters = nullFilters + ";" + model.getValueAt(row, 4);
         }
      }

      // With no kept rows the filters object stays as constructed and is still handed to the
      // dialog. Otherwise substring(1) drops the first leading ';' before splitting.
      if (keys.length() > 0) {
         filters.Key = BillHelper.GetInternStringArrayFromStr(keys.substring(1));
         filters.Filter = BillHelper.GetStringArrayListFromStr(filterValues.substring(1));
         filters.NullFilter = BillHelper.GetStringArrayListFromStr(nullFilters.substring(1));
         filters.Count = keys.length();
      }

      this.dialog.filterHolder = new BillMetaFilterHolder(filters);
      this.dialog.dispose();
   }
}
