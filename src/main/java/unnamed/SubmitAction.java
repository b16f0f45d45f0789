/*
 * A Swing action that removes the selected graph element from the owner's editor pane. With
 * nothing selected it does nothing, and any failure during removal is printed and shown in an
 * error box rather than thrown.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SubmitAction extends AbstractAction {
   private MgtDesignMainPane2 owner;

   private SubmitAction(MgtDesignMainPane2 pane) {
      this.owner = pane;
   }

   SubmitAction(MgtDesignMainPane2 pane, byte unused) {
      this(pane);
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      MgtDesignMainPane2 editor = this.owner;
      DrawableItem d;
      // editorPane must be a BillFormContext, or this cast throws outside the try block.
      if (null != (d = ((BillFormContext)editor.editorPane).graph.getModel().getSelected())) {
         try {
            (this.owner).editorPane.removeElement(d);
            return;
         } catch (Throwable ex) {
            ex.printStackTrace();
            App.showErrorBox(ex);
         }
      }

   }
}
