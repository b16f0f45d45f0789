/*
 * OK handler for the bill selection dialog. It sets initialized, takes the bill key as a String
 * from the first column of the selected grid row when the row check passes, then closes the
 * dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PickRowOkListener implements ActionListener {
  private BillSelectDialog dialog;

  PickRowOkListener(final BillSelectDialog dlg) {
    this.dialog = dlg;
  }

  @Override
  public final void actionPerformed(final ActionEvent evt) {
    this.dialog.initialized = true;
    final int row;
    if ((row = this.dialog.billGrid.getSelectedRow()) > 0 && row < this.dialog.billGrid.getRowCount()) {
      this.dialog.selectedBillKey = (String)this.dialog.billGrid.getModel().getValueAt(row, 0);
    }
    this.dialog.dispose();
  }
}
