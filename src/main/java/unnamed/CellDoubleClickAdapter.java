/*
 * Forwards a double click on a bill form cell to the workflow select dialog, passing only the row;
 * the unit index and column are not used.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

final class CellDoubleClickAdapter extends BillFormUnitAdapter {
    private WorkflowSelectDialog handler;

    CellDoubleClickAdapter(WorkflowSelectDialog handler) {
        this.handler = handler;
    }

    @Override
    public final void cellDblClick(int unitIdx, int row, int col) {
        this.handler.handleClickCount(row);
    }
}
