/*
 * Action listener that disposes the comment edit dialog it was built with whenever its action
 * fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisposeListener2 implements ActionListener {
   private CommentEditDialog window = null;

   DisposeListener2(CommentEditDialog window) {
      this.window = window;
   }

   public final void actionPerformed(ActionEvent event) {
      this.window.dispose();
   }
}
