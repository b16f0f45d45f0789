/*
 * Renders table cells centered and disabled, painting the table's selected row with a fixed hex
 * color and every other row white. Column 3 holds an integer color that becomes the cell
 * background in place of text, and column 4 gets a tooltip.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class ColoredCellRenderer extends DefaultTableCellRenderer {
    ColoredCellRenderer(GraphFilterDialog pDialog) {
    }

    @Override
    public final Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int row,
                                                         int column) {
        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.setEnabled(false);
        // Compares against the table's selected row rather than pIsSelected, so only that one row
        // gets the hex background from here.
        if(row == pTable.getSelectedRow()) {
            this.setBackground(new Color(Integer.parseInt("0066a7", 16)));
        }else{
            this.setBackground(Color.white);
        }
        if(column == 4){
            this.setToolTipText(this.getText());
        }
        if(column == 3){
            // The value must be a decimal integer string; for example "255" gives new
            // Color(0x0000FF), and non-numeric text throws NumberFormatException.
            int bkg = Integer.parseInt(pValue.toString());
            this.setBackground(new Color(bkg));
            // Nulling the value makes super render an empty string, so only the background color
            // shows in this column.
            pValue = null;
        }
        return super.getTableCellRendererComponent(pTable, pValue, pIsSelected, pHasFocus, row, column);
    }
    
}
