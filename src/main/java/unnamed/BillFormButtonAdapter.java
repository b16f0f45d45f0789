/*
 * Forwards grid button clicks to the owning dialog, passing on the clicked row and column and
 * dropping the source value.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

final class BillFormButtonAdapter extends BillFormUnitAdapter {
   private TimeOutListDialog dialog;

   BillFormButtonAdapter(TimeOutListDialog dialog) {
      this.dialog = dialog;
   }

   public final void buttonClicked(int source, int row, int column) {
      this.dialog.handleGridClick(row, column);
   }
}
