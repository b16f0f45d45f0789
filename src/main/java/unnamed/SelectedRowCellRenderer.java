/*
 * Renders table cells centred and disabled, with a highlight background for the selected row.
 * Column 3 is drawn as a colour swatch instead of text.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class SelectedRowCellRenderer extends DefaultTableCellRenderer {
   private SelectedRowCellRenderer(ShapePropertyDialog ra) {
   }

   @Override
   public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      this.setHorizontalAlignment(SwingConstants.CENTER);
      this.setEnabled(false);
      // The selected row is compared with table.getSelectedRow rather than with the isSelected
      // flag.
      if (row == table.getSelectedRow()) {
         this.setBackground(new Color(Integer.parseInt("0066a7", 16)));
      } else {
         this.setBackground(Color.white);
      }

      if (column == 4) {
         this.setToolTipText(this.getText());
      }

      // The cell value is parsed as a decimal RGB integer and used as the background, which
      // overrides the row highlight. The value is then cleared so that no text is shown. A
      // non-numeric value throws NumberFormatException.
      if (column == 3) {
         int int_backColor = Integer.parseInt(value.toString());
         Color backGroundColor = new Color(int_backColor);
         this.setBackground(backGroundColor);
         value = null;
      }

      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
   }

   /**
    * Delegates to the private constructor; neither constructor uses the dialog or the byte.
    */
   SelectedRowCellRenderer(ShapePropertyDialog dialog, byte unused) {
      this(dialog);
   }
}
