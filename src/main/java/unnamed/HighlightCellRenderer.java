/*
 * Renders table cells so that the row held in the dialog's selectedRow is drawn white on blue and
 * every other row black on white. Cells outside column 2 are centred, and each cell's text becomes
 * its tooltip.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public final class HighlightCellRenderer extends DefaultTableCellRenderer {

    private CyclostyleDialog model;

    public HighlightCellRenderer(CyclostyleDialog model) {
       super();
       this.model = model;
    }
    
    
    @Override
    public final Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {
        // The highlight follows the dialog's own selectedRow field, not the JTable selection
        // model.
        int r = this.model.selectedRow;
        if (row == r) {
            setForeground(Color.white);
            // Parses the hex string into a packed RGB int for the highlight background.
            setBackground(new Color(Integer.parseInt("0066a7", 16)));
        } else {
            setForeground(Color.black);
            setBackground(Color.white);
        }
        if(column != 2){
            this.setHorizontalAlignment(SwingConstants.CENTER);
        }
        // Called after the colours are set because for selected cells the superclass replaces these
        // colours with the table's selection colours.
        Component c = super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);
        // Reads the text the superclass just set, so long values that are cut off can still be
        // read in full.
        this.setToolTipText(this.getText());
        return c;
    }
}
