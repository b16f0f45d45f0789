package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.IDesignPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Esc drops the armed tool: the tool buttons return to their normal state and the selected design
 * pane resets its own state.
 */
public final class EscapeAction extends AbstractAction {
   private BillDesignMainPane designPane;

   private EscapeAction(BillDesignMainPane pane) {
      this.designPane = pane;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.designPane.resetToolsStatus();
      IDesignPane pane = this.designPane.getSelectedDesignPane();
      if (pane != null) {
         pane.resetStatus();
      }
   }

   /**
    * This is the public constructor. The byte argument is ignored and only selects this overload.
    */
   public EscapeAction(BillDesignMainPane pane, byte stub) {
      this(pane);
   }
}
