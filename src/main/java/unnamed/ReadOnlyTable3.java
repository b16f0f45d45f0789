/*
 * A JTable whose cells are never editable; the dialog argument is ignored.
 */
package unnamed;

import javax.swing.JTable;

final class ReadOnlyTable3 extends JTable {

   ReadOnlyTable3(ModifyEntityTypeDialog dialog) {
   }

   @Override
   public final boolean isCellEditable(int row, int column) {
      return false;
   }
}
