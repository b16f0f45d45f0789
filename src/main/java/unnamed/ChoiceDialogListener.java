/*
 * Confirms the status dialog: stores the selected combo item's value as a string in selectedKey
 * (left as is when nothing is selected), sets confirmed, then disposes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChoiceDialogListener implements ActionListener {
  private BillMetaStatusMigrateDialog owner;

  ChoiceDialogListener(BillMetaStatusMigrateDialog billMetaStatusMigrateDialog) {
    owner = billMetaStatusMigrateDialog;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    ValueLabel selectedItem = (ValueLabel) owner.statusCombo.getSelectedItem();
    if (selectedItem != null) {
      owner.selectedKey = selectedItem.value.toString();
    }
    owner.confirmed = true;
    owner.dispose();
  }
}
