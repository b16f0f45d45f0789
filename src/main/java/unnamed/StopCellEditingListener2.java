/*
 * Action listener that ends editing in the PropertyComboCellEditor it was built with, by calling
 * its stopCellEditing whenever an action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StopCellEditingListener2 implements ActionListener {
   private PropertyComboCellEditor editor;

   StopCellEditingListener2(PropertyComboCellEditor editor) {
      this.editor = editor;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.editor.stopCellEditing();
   }
}
