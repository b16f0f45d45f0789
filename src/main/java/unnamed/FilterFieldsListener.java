/*
 * Shows the dialog's stored field collection again, narrowed by the filter text. It uses the
 * collection last stored by the bill-source listener.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class FilterFieldsListener implements ActionListener {
   private ExpressionInputDialog dialog;

   public FilterFieldsListener(ExpressionInputDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      String filter = this.dialog.filterField.getText();
      BillMetaFieldCollection fields = this.dialog.fieldCollection;
      this.dialog.showFields(fields, filter);
   }
}
