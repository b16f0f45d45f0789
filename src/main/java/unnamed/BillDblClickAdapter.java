/*
 * Forwards double-clicks on a bill form unit to the owning KeyNameSelectDialog, passing only the
 * row index and dropping the source and column.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

final class BillDblClickAdapter extends BillFormUnitAdapter {
    private KeyNameSelectDialog host;

    BillDblClickAdapter(KeyNameSelectDialog host) {
        this.host = host;
    }
    
    @Override
    public final void cellDblClick(int source, int row, int column) {
    	host.onRowActivated(row);
    }
}
