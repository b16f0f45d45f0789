/*
 * Swing action that undoes the last change in a FormDesignerPanel and shows any failure in an
 * error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UndoAction extends AbstractAction {
   private FormDesignerPanel panel;

   UndoAction(FormDesignerPanel panel) {
      this.panel = panel;
   }

   public final void actionPerformed(ActionEvent event) {
      try {
         // Errors are logged and displayed rather than propagated to the event dispatcher.
         this.panel.undo();
      } catch (Throwable e) {
         e.printStackTrace();
         App.showErrorBox(e);
      }

   }

   UndoAction(FormDesignerPanel panel, byte unused) {
      this(panel);
   }
}
