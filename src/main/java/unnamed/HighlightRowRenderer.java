/*
 * Renders every cell centred and disabled, and paints the row equal to the dialog's selectedRow
 * white on a blue background while all other rows are black on white.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
*   将选中的行显示为蓝色背景。
*/
final class HighlightRowRenderer extends DefaultTableCellRenderer {
    private ModifyEntityTypeDialog model;

    private HighlightRowRenderer(ModifyEntityTypeDialog dialog) {
        this.model = dialog;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        ModifyEntityTypeDialog dialog;
        // selectedRow is read from the dialog on every paint, so changing it and repainting moves
        // the highlight without touching the table's own selection model.
        if (row == (dialog = this.model).selectedRow) {
            this.setForeground(Color.white);
            this.setBackground(new Color(Integer.parseInt("0066a7", 16)));
        } else {
            this.setForeground(Color.black);
            this.setBackground(Color.white);
        }

        if (row == (dialog = this.model).selectedRow) {
            // Clearing isSelected keeps DefaultTableCellRenderer from replacing the custom colours
            // with the table's selection colours on the highlighted row.
            isSelected = false;
        }

        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.setEnabled(false);
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    HighlightRowRenderer(ModifyEntityTypeDialog dialog, byte unused) {
        this(dialog);
    }
}
