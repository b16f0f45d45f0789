/*
 * Calls refreshDesign on its BillDesignPanel2, printing any failure and showing it in an error box
 * so the exception does not leave the listener.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadActionListener5 implements ActionListener {
   private BillDesignPanel2 owner;

   ReloadActionListener5(BillDesignPanel2 panel) {
      this.owner = panel;
   }

   public final void actionPerformed(ActionEvent event) {
      try {
         this.owner.refreshDesign();
      } catch (Throwable ex) {
         ex.printStackTrace();
         App.showErrorBox(ex);
      }
   }
}
