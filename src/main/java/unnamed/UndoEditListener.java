/*
 * Passes each undoable edit to the editor's undoManager except those whose presentation name
 * equals one fixed string, so those edits never become undo steps.
 */
package unnamed;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public final class UndoEditListener implements UndoableEditListener {
   private ExpressionEditor3 ui = null;

   protected UndoEditListener(ExpressionEditor3 editor) {
      this.ui = editor;
   }

   @Override
   public final void undoableEditHappened(UndoableEditEvent event) {
      if(!event.getEdit().getPresentationName().equals("\u98ce\u683c\u53d8\u5316")) {
         this.ui.undoManager.addEdit(event.getEdit());
      }

   }
}
