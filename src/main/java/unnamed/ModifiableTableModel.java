package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * Field grid model: a cell edited while the owner allows editing marks the table design modified.
 * Values set while the grid is refilled (allowEdit off) leave the flag alone.
 */
final class ModifiableTableModel extends DefaultTableModel {
   private FieldDefinitionPanel owner;

   ModifiableTableModel(FieldDefinitionPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void setValueAt(Object value, int row, int column) {
      super.setValueAt(value, row, column);
      if (this.owner.allowEdit) {
         this.owner.fieldSpec.modified = true;
         this.owner.fieldSpec.fireConfigChanged();
      }
   }
}
