/*
 * Listens for mouse clicks on a grid and, on a left double-click while a row is selected, reads
 * that row's caption from column 0 and inserts it into the expression dialog's formula input at
 * the stored column. Only mouseClicked does any work; the other listener methods are empty.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

/**
 * 双击列表标题单元格时，将标题交给表达式输入对话框。
 * 
 */
public final class CaptionPickListener implements MouseListener {

    // 目标列号
    private int column = 0;

    // 标题所在网格
    private BillFormGrid2 grid = null;

    // expression input dialog
    private ExpressionInputDialog dialog = null;

    /**
     * Constructor
     * 
     * @param dialog
     *            表达式输入对话框
     * @param grid
     *            标题所在网格
     * @param column
     *            目标列号
     */
    public CaptionPickListener(ExpressionInputDialog dialog,
            BillFormGrid2 grid, int column) {
        super();

        // vars
        this.dialog = dialog;
        this.column = 0;
        this.grid = null;

        // constructing
        this.column = column;
        this.grid = grid;
    }

    /*
     * 鼠标单击列表事件
     */
    @Override
    public final void mouseClicked(MouseEvent e) {
        // 选择列表的选择行索引
        int row = this.grid.getSelectedRow();
        // The selected row is read before the button check. The click counts only for the left
        // button with a click count of exactly 2, and any row index below 1 is skipped, so row 3
        // passes but row 0 does not.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2
                && row > 0) {
            // A failure while reading the caption or inserting it is printed and swallowed, so
            // that click then changes nothing.
            try {
                // pass the caption of the selected row to the dialog
                String value = this.grid.getModel().getCaptionAt(row, 0);
                this.dialog.inputUI.insertFormulaText(value, column);
            } catch (Throwable err) {
                // print error message
                err.printStackTrace();
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }
}
