/*
 * Renders a Boolean table cell as a centred check box, and this one component is reused for every
 * cell.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

final class CheckBoxCellRenderer2 extends JCheckBox implements TableCellRenderer {
    private CheckBoxCellRenderer2(PercentColorFilterDialog dialog) {
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The cell value must be a non-null Boolean, because anything else fails the cast or the
        // unboxing here.
        this.setSelected(((Boolean) value).booleanValue());
        this.setHorizontalAlignment(SwingConstants.CENTER);
        return this;
    }

    CheckBoxCellRenderer2(PercentColorFilterDialog dialog, byte accessFlag) {
        this(dialog);
    }
}
