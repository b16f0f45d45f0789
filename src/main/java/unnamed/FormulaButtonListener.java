/*
 * Opens a modal formula editor for the selected row of a workflow trigger panel's grid, preloaded
 * with column 1 of that row. When the dialog returns 0, the edited formula is written back to
 * column 1 and the grid is repainted.
 */
package unnamed;

import com.vellelia.myerp.billui.common.FormulaEditor;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

import java.awt.Dialog;

import javax.swing.SwingUtilities;

final class FormulaButtonListener extends BillFormUnitAdapter {
    private WorkflowTriggerPanel owner;

    FormulaButtonListener(WorkflowTriggerPanel owner_) {
        this.owner = owner_;
    }

    @Override // com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter
    public final void buttonClicked(int gridIndex, int row, int col) {
        int selectedRow = this.owner.grid.getSelectedRow();
        // Row 0 and no selection (-1) are both ignored, so only rows from 1 upward can be edited.
        if (selectedRow > 0) {
            FormulaEditor dlg = new FormulaEditor(SwingUtilities.getWindowAncestor(this.owner), Dialog.ModalityType.APPLICATION_MODAL);
            dlg.setFormulaCache("");
            dlg.setFormulaCache(VariantConvertor.toString(this.owner.gridModel.getValueAt(selectedRow, 1)));
            if (dlg.showDialog() == 0) {
                String formulaExpr = VariantConvertor.toString(dlg.getValue());
                this.owner.gridModel.setValueAt(formulaExpr, selectedRow, 1);
                this.owner.grid.repaint();
            }
        }
    }
}
