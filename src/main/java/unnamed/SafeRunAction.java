/*
 * Swing action that runs the owner's editor pane and reports any Throwable.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SafeRunAction extends AbstractAction {
   private MgtDesignMainPane2 owner;

   private SafeRunAction(MgtDesignMainPane2 owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      try {
         // Catching Throwable keeps errors from reaching the event thread; each one is printed and
         // then shown in an error box.
         this.owner.editorPane.execute();
         return;
      } catch (Throwable e) {
         e.printStackTrace();
         App.showErrorBox(e);
      }
   }

   /**
    * The byte argument is ignored; this is the only non-private constructor.
    */
   SafeRunAction(MgtDesignMainPane2 owner, byte unused) {
      this(owner);
   }
}
