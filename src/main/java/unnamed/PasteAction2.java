/*
 * Swing action that pastes into the design pane currently selected in the bill design main pane.
 * It does nothing when no pane is selected.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.IDesignPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class PasteAction2 extends AbstractAction {
   private BillDesignMainPane designPane;

   private PasteAction2(BillDesignMainPane mainPane) {
      this.designPane = mainPane;
   }

   public final void actionPerformed(ActionEvent event) {
      IDesignPane selectedPane = this.designPane.getSelectedDesignPane();
      if(selectedPane != null) {
         selectedPane.paste();
      }

   }

   /**
    * Public constructor that delegates to the private one.
    */
   public PasteAction2(BillDesignMainPane mainPane, byte b) {
      this(mainPane);
   }
}
