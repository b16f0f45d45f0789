/*
 * Applies a check box toggle to the tree: once the editor is ready, the box's state sets selection
 * of the editor's current path, the path is cleared, editing stops and the tree repaints.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

final class CheckBoxItemListener implements ItemListener {
   private CheckBoxTreeCellEditor editor;

   CheckBoxItemListener(CheckBoxTreeCellEditor editor) {
      this.editor = editor;
   }

   @Override
   public final void itemStateChanged(ItemEvent itemEvent) {
      if (this.editor.ready) {
         AbstractButton button = this.editor.editor.getCheckBox();
         if (this.editor.path != null) {
            this.editor.tree.setPathSelected(this.editor.path, button.isSelected());
         }

         this.editor.path = null;
         this.editor.stopCellEditing();
         this.editor.tree.repaint();
      }
   }
}
