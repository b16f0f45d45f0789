/*
 * Renders table cells centered, drawing the row whose index equals the dialog's selectedTabIndex
 * as white on blue and every other row as black on white.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class HighlightRowRenderer2 extends DefaultTableCellRenderer {
   private SqlConditionDialog model;

   private HighlightRowRenderer2(SqlConditionDialog model) {
      this.model = model;
   }

   public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // row is the view row index, so it matches selectedTabIndex directly only when the table is
      // not sorted or filtered.
      if(row == this.model.selectedTabIndex) {
         // On DefaultTableCellRenderer these setters store the unselected colors. When isSelected
         // is true, the super call paints the table's selection colors over them.
         this.setForeground(Color.white);
         // The hex text parses to the RGB value 0x0066A7, a dark blue.
         this.setBackground(new Color(Integer.parseInt("0066a7", 16)));
      } else {
         this.setForeground(Color.black);
         this.setBackground(Color.white);
      }

      this.setHorizontalAlignment(SwingConstants.CENTER);
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
   }

   /**
    * The extra byte argument is ignored. It only gives a package-visible path to the private
    * constructor.
    */
   HighlightRowRenderer2(SqlConditionDialog model, byte unused) {
      this(model);
   }
}
