/*
 * Calls importVestControl on its BillDesignPanel2 with the panel, row and column last stored in
 * the static right-click fields. Any failure is printed and shown in an error box rather than
 * propagated.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExecuteActionListener2 implements ActionListener {
   private BillDesignPanel2 owner;

   ExecuteActionListener2(BillDesignPanel2 panel) {
      this.owner = panel;
   }

   public final void actionPerformed(ActionEvent event) {
      try {
         this.owner.importVestControl(BillDesignPanel2.rightClickPanel, BillDesignPanel2.rightClickRow, BillDesignPanel2.rightClickColumn);
      } catch (Throwable ex) {
         ex.printStackTrace();
         App.showErrorBox(ex);
      }
   }
}
