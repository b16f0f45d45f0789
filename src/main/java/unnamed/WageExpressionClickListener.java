package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billui.itemui.ExpressionInput.WageExpressionInputDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A left double click on a row of a pick list inserts that row's caption into the wage
 * expression, with the list's column as the return type. The list has no header row; a failure is
 * printed and the dialog stays usable.
 */
public final class WageExpressionClickListener extends MouseAdapter {
    private WageExpressionInputDialog dialog;
    private BillFormGrid2 grid;
    private int column;

    public WageExpressionClickListener(WageExpressionInputDialog dialog, BillFormGrid2 grid, int column) {
        this.dialog = dialog;
        this.grid = grid;
        this.column = column;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        int row = this.grid.getSelectedRow();
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2 && row >= 0) {
            try {
                String caption = this.grid.getModel().getCaptionAt(row, 1);
                WageExpressionInputDialog.insertFormula(this.dialog, caption, this.column);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }
}
