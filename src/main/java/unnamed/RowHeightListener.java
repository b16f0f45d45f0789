/*
 * Action that edits the height of the right-clicked row. A NumberEditDialog is filled with the
 * row's current height and label before initLayout runs, then shown. If the user confirms, a
 * SetRowHeightCmd carrying the panel name, row and new value is executed through the context's
 * commandHistory.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RowHeightListener implements ActionListener {
   private BillMetaContext panel = null;

   RowHeightListener(BillMetaContext panel) {
      this.panel = panel;
   }

   public final void actionPerformed(ActionEvent event) {
      NumberEditDialog dialog;
      (dialog = new NumberEditDialog(this.panel, "设置行高", true)).sizeLabelText = "行高";
      dialog.value = BillMetaContext.rightClickPanel.getRowHeight(BillMetaContext.rightClickRow);
      dialog.initLayout();
      dialog.setVisible(true);
      if (dialog.confirmed) {
         BillForm form = this.panel.billForm;
         SetRowHeightCmd command = new SetRowHeightCmd(form, BillMetaContext.rightClickPanel.getPanelName(), BillMetaContext.rightClickRow, dialog.value);
         this.panel.commandHistory.execute(command, this.panel);
      }

   }
}
