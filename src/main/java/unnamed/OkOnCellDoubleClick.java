package unnamed;

import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

final class OkOnCellDoubleClick extends BillFormUnitAdapter {
    private NodeSelectDialog host;

    OkOnCellDoubleClick(NodeSelectDialog owner) {
        this.host = owner;
    }

    @Override
    public final void cellDblClick(int idx, int col, int clicks) {
        if (col > 0) {
            this.host.okButtonActionPerformed(null);
        }
    }
}
