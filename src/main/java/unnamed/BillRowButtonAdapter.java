/*
 * Handles button clicks in the field grid of the owning WorkflowFieldPanel. Column 2 edits a row's
 * name and type through FieldMigrationDialog. Column 3 adds a new row when clicked on the last
 * row, and deletes the row after a yes/no prompt when clicked on any other row. The last row acts
 * only as the add row, so edit and delete apply to the rows above it. Each change resets the
 * selection, changes the model and then repaints.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

import javax.swing.JOptionPane;

final class BillRowButtonAdapter extends BillFormUnitAdapter
{

    private WorkflowFieldPanel owner = null;

    BillRowButtonAdapter(WorkflowFieldPanel workflowFieldPanel){
        this.owner = workflowFieldPanel;
    }

    @Override
    public final void buttonClicked(int gridIdx, int rowHdIdx, int hdCellIdx){
        WorkflowFieldPanel panel = this.owner;
        int buttonColumn = hdCellIdx;
        int buttonRow = rowHdIdx;

        BillFormTableModel2 model = panel.grid.getModel();
        int rowCount = model.getRowCount();

        // The row at rowCount - 1 is the add row, so with 4 rows only rows 0 to 2 can be edited.
        if(buttonColumn == 2 && buttonRow < rowCount - 1){
            String fieldName = (String)model.getValueAt(buttonRow, 0);
            EBillFieldType fieldType = EBillFieldType.parse(model.getValueAt(buttonRow, 1).toString());

            FieldMigrationDialog dialog = new FieldMigrationDialog(fieldName, fieldType);
            dialog.setVisible(true);
            if(((AbstractOkCancelDialog)dialog).confirmed){
                panel.grid.setSelectedRow(-1);

                model.setValueAt(dialog.fieldName, buttonRow, 0);
                model.setValueAt(dialog.fieldType, buttonRow, 1);

                panel.grid.repaint();
            }
        }

        // Only takes effect when the user confirms the dialog; cancelling leaves the model
        // unchanged.
        if(buttonColumn == 3 && buttonRow == rowCount - 1){
            FieldMigrationDialog dialog = new FieldMigrationDialog("", EBillFieldType.ebftVarchar);
            dialog.setVisible(true);
            if(((AbstractOkCancelDialog)dialog).confirmed){
                panel.grid.setSelectedRow(-1);

                // Inserting at buttonRow pushes the add row down one place, so the new row takes
                // its old index and the add row stays last. Columns 2 and 3 then get the edit and
                // delete captions.
                model.insertRow(buttonRow, false);
                model.setValueAt(dialog.fieldName, buttonRow, 0);
                model.setValueAt(dialog.fieldType, buttonRow, 1);
                model.setValueAt("修改", buttonRow, 2);
                model.setValueAt("删除", buttonRow, 3);

                panel.grid.repaint();
            }
        }

        // Applies to the same rows as the edit branch, so the add row can never be deleted.
        if(buttonColumn == 3 && buttonRow < rowCount - 1){

            int rst = JOptionPane.showConfirmDialog(panel, "是否删除？", "", JOptionPane.YES_NO_OPTION);
            if(rst == JOptionPane.YES_OPTION){
                panel.grid.setSelectedRow(-1);
                model.removeRow(buttonRow);
                panel.grid.repaint();
            }
        }
    }
}
