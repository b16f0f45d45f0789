/*
 * A double-click on any cell in a row above 0 confirms the NodeSelectDialog as if OK were pressed;
 * row 0 is ignored.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

final class OkOnCellDoubleClick extends BillFormUnitAdapter {
    private NodeSelectDialog host;

    OkOnCellDoubleClick(NodeSelectDialog owner) {
        this.host = owner;
    }

    @Override
    public final void cellDblClick(int gridIndex, int row, int col) {
        if (row > 0) {
            this.host.okButtonActionPerformed(null);
        }
    }
}
