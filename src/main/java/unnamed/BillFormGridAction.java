/*
 * Swing action that pastes clipboard contents into the bill form grid it was built with, each time
 * the action fires.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.JBillFormGrid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class BillFormGridAction extends AbstractAction {

    private JBillFormGrid grid = null;

    /**
     * Only the grid argument is stored; actionPerformed relies on it being non-null.
     */
    public BillFormGridAction(ScrollingBillFormGrid sbfg, JBillFormGrid grid_) {
        grid = grid_;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        grid.pasteFromClipboard();
    }
}
