/*
 * Grid focus policy that asks the GridEnterKeyAction's table model for the next cell to traverse
 * to. It remembers that cell and the boolean the model returns through a RefParameter;
 * isNavToLastCell reports the flag from the latest call.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.IBillFormTransferFocusCellPolicy2;
import com.vellelia.myerp.common.RefParameter;

final class FocusTransferPolicy implements IBillFormTransferFocusCellPolicy2
{
    private CellID lastCell;
    private boolean navToLastCell;
    private GridEnterKeyAction host;

    public FocusTransferPolicy(GridEnterKeyAction action) {
        this.host = action;
        this.lastCell = new CellID(-1, -1);
        this.navToLastCell = false;
    }

    @Override
    public final CellID getTransferFocusCell(int row, int col, boolean isForward) {
        this.navToLastCell = false;
        RefParameter parameter = new RefParameter();
        this.lastCell = this.host.tableModel.getNextTraversalCell(row, col, isForward, parameter);
        // If the model leaves the parameter's value null, unboxing it here throws a
        // NullPointerException.
        this.navToLastCell = (Boolean)parameter.getValue();
        return this.lastCell;
    }

    @Override
    public final boolean isNavToLastCell() {
        return this.navToLastCell;
    }
}
