/*
 * Draws a table cell as one centered check box, ticked only when the value's text is "true" in any
 * letter case. The same component is reused for every cell.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

final class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer
{

    private CheckBoxCellRenderer(ShapePropertyDialog d){
    }

    CheckBoxCellRenderer(ShapePropertyDialog d, byte marker){
        this(d);
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column){
        // A null cell value throws NullPointerException here, because toString is called on it.
        this.setSelected(Boolean.parseBoolean(value.toString()));
        this.setHorizontalAlignment(SwingConstants.CENTER);
        return this;
    }
}
