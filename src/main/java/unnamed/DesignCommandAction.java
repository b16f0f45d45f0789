/*
 * Swing action that sends command code 301 to whichever design pane is selected in the bill design
 * main pane, and does nothing when none is selected.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.IDesignPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class DesignCommandAction extends AbstractAction {
   private BillDesignMainPane mainPane;

   private DesignCommandAction(BillDesignMainPane mainPane) {
      this.mainPane = mainPane;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      IDesignPane designPane;
      if((designPane = this.mainPane.getSelectedDesignPane()) != null) {
         designPane.doCmd(301);
      }

   }

   /**
    * The byte argument is ignored; this public constructor only delegates to the private one.
    */
   public DesignCommandAction(BillDesignMainPane mainPane, byte unused) {
      this(mainPane);
   }
}
