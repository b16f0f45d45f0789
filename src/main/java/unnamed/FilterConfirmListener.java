/*
 * Builds a BillMetaFilters from the filter dialog's grid and stores it, wrapped in a
 * FilterSummary, as the dialog's result before closing it. For each row, columns 1, 2 and 4 give
 * the key, the filter value and the null filter. These are joined into ';'-separated strings and
 * split back into arrays through BillHelper.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FilterConfirmListener implements ActionListener {
   private FilterDialog dialog;

   FilterConfirmListener(FilterDialog dialog) {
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

      // Row 0 is skipped; every non-blank key row is joined with ';'
      for(int row = 1; row < rowCount; ++row) {
         // A row with a blank key in column 1 is dropped, along with its other columns.
         if (!StringUtil.isBlankOrNull(model.getValueAt(row, 1))) {
            keys = keys + ";" + model.getValueAt(row, 1);
            filterValues = filterValues + ";" + model.getValueAt(row, 2);
            nullFilters = nullFilters + ";" + model.getValueAt(row, 4);
         }
      }

      // Each joined string starts with ';', which substring(1) strips. With no kept rows the
      // filters object stays empty, but it is still stored as the result.
      if (keys.length() > 0) {
         filters.Key = BillHelper.GetInternStringArrayFromStr(keys.substring(1));
         filters.Filter = BillHelper.GetStringArrayListFromStr(filterValues.substring(1));
         filters.NullFilter = BillHelper.GetStringArrayListFromStr(nullFilters.substring(1));
         // Count takes the character length of the joined key string, including its leading ';'.
         // Keys A and BC give ";A;BC", so Count is 5.
         filters.Count = keys.length();
      }

      this.dialog.filterConfig = new FilterSummary(filters);
      this.dialog.dispose();
   }
}
