/*
 * Undoes the last command of the editor held by its ButtonPanel each time the action fires, and
 * does nothing when there is nothing to undo.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyChangeListener implements ActionListener {
   private ButtonPanel configPane;

   ApplyChangeListener(ButtonPanel configPane) {
      this.configPane = configPane;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      OptDesignPanel editor = this.configPane.editor;
      if (editor.commandExecutor.canUndo()) {
         editor.commandExecutor.undo(editor.cmdCallback);
      }

   }
}
