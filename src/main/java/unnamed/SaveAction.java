/*
 * A Swing action that saves the design pane currently selected in the main design pane and does
 * nothing when none is selected.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.IDesignPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SaveAction extends AbstractAction {
   private BillDesignMainPane designPane;

   private SaveAction(BillDesignMainPane pane) {
      this.designPane = pane;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      IDesignPane pane;
      if ((pane = this.designPane.getSelectedDesignPane()) != null) {
         pane.save();
      }

   }

   /**
    * The byte argument is ignored, and only the pane is kept.
    */
   public SaveAction(BillDesignMainPane pane, byte stub) {
      this(pane);
   }
}
