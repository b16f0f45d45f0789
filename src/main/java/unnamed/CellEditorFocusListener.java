/*
 * Calls stopCellEditing on a CellTextEditor whenever its component loses focus; gaining focus does
 * nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class CellEditorFocusListener implements FocusListener {
   private CellTextEditor editor;

   CellEditorFocusListener(CellTextEditor editor) {
      this.editor = editor;
   }

   public final void focusGained(FocusEvent event) {
   }

   public final void focusLost(FocusEvent event) {
      this.editor.stopCellEditing();
   }
}
