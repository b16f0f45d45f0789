/*
 * Table model for an IndexPanel table in which no cell can be edited; the owner argument is not
 * stored.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

final class ReadOnlyTableModel3 extends DefaultTableModel {
   ReadOnlyTableModel3(IndexPanel owner) {
   }

   public final boolean isCellEditable(int row, int column) {
      return false;
   }
}
