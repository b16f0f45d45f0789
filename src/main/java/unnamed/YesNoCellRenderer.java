/*
 * Combo box used as a table cell renderer, with one instance shared by every cell it paints. It
 * shows index 0 for the value "是", index 1 for "否", and otherwise keeps whatever selection the
 * last painted cell left.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

final class YesNoCellRenderer extends JComboBox implements TableCellRenderer {
   private YesNoCellRenderer(PercentColorFilterDialog dialog) {
   }

   @Override
   public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      String input;
      // Calls toString on the value directly, so a null cell value throws.
      if ((input = value.toString()).equals("是")) {
         this.setSelectedIndex(0);
      } else if (input.equals("否")) {
         this.setSelectedIndex(1);
      }

      return this;
   }

   /**
    * Package constructor whose byte argument is ignored; the dialog is not used either.
    */
   YesNoCellRenderer(PercentColorFilterDialog dialog, byte marker) {
      this(dialog);
   }
}
