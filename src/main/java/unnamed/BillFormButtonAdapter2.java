/*
 * Forwards each grid button click to the dialog's handleGridAction with its row and column, and
 * ignores the source argument.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

final class BillFormButtonAdapter2 extends BillFormUnitAdapter {
   private AttributeListDialog handler;

   BillFormButtonAdapter2(AttributeListDialog handler) {
      this.handler = handler;
   }

   public final void buttonClicked(int source, int row, int column) {
      this.handler.handleGridAction(row, column);
   }
}
