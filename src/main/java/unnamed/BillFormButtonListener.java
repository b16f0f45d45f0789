/*
 * Handles button clicks in a grid that maps bills to workflows. Column 3 edits an existing row
 * through a dialog. Column 4 either adds a new mapping from the last row or deletes a row after a
 * confirmation. Each change is written both to the grid model and through WorkFlowAction.
 * Afterwards the workflow cache for the bill key is reloaded and the grid is cut back and
 * repopulated.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;

import javax.swing.JOptionPane;

final class BillFormButtonListener extends BillFormUnitAdapter {
   private FormSearchPane owner;

   BillFormButtonListener(FormSearchPane pane) {
      this.owner = pane;
   }

   public final void buttonClicked(int unitIndex, int row, int column) {
      FormSearchPane pane = this.owner;
      BillFormTableModel2 model = pane.grid.getModel();
      int rowCount = pane.grid.getRowCount();
      pane.grid.setSelectedRow(-1);
      if (column == 3) {
         // The last row is the add row, so an edit click there returns at once and skips the
         // refresh at the end.
         if (row == rowCount - 1) {
            return;
         }

         // The dialog is seeded with the row's bill, flow and flow-name values from columns 0 to
         // 2.
         BillFlowRelationDialog dialog = new BillFlowRelationDialog(model.getValueAt(row, 0).toString(), model.getValueAt(row, 1).toString(), model.getValueAt(row, 2).toString(), pane.billKey);
         dialog.setVisible(true);
         if (((AbstractOkCancelDialog)dialog).confirmed) {
            String billText = dialog.billField.getText();
            String flowText = dialog.flowField.getText();
            String flowNameText = dialog.flowNameField.getText();
            // Only the two flow columns are updated in the grid, while the mapping is saved with
            // whatever bill text the dialog returned.
            model.setValueAt(flowText, row, 1);
            model.setValueAt(flowNameText, row, 2);
            WorkFlowAction.addNewBillMap(billText, flowText, flowNameText, pane.billKey);
         }
      } else if (column == 4) {
         // On the last row, column 4 means add. The entered values fill that row, its buttons
         // change to edit and delete, and a fresh add row is appended below it.
         if (row == rowCount - 1) {
            BillFlowRelationDialog dialog = new BillFlowRelationDialog(pane.billKey);
            dialog.setVisible(true);
            if (((AbstractOkCancelDialog)dialog).confirmed) {
               String billText = dialog.billField.getText();
               String flowText = dialog.flowField.getText();
               String flowNameText = dialog.flowNameField.getText();
               int lastRow = model.getRowCount() - 1;
               model.setValueAt(billText, lastRow, 0);
               model.setValueAt(flowText, lastRow, 1);
               model.setValueAt(flowNameText, lastRow, 2);
               model.setValueAt("修改", lastRow, 3);
               model.setValueAt("删除", lastRow, 4);
               int newRow = model.insertRow(-1, true);
               model.setValueAt("新增", newRow, 4);
               WorkFlowAction.addNewBillMap(billText, flowText, flowNameText, pane.billKey);
            }
         } else {
            int answer;
            // A result of 0 is YES_OPTION.
            if ((answer = JOptionPane.showConfirmDialog(pane, "是否删除？", "", JOptionPane.YES_NO_OPTION)) == 0) {
               WorkFlowAction.removeBillMap(model.getValueAt(row, 0).toString(), pane.billKey);
               model.removeRow(row);
            }
         }
      }

      // Runs on every click except an edit on the last row, including clicks where a dialog was
      // cancelled.
      WorkflowCache.getInstance(pane.billKey).reloadMetas();
      pane.grid.setSelectedRow(-1);
      // The model is cut to one row so that loadItems can rebuild it from scratch.
      model.setRowCount(1);
      pane.loadItems();
   }
}
