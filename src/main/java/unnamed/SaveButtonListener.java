/*
 * Saves the copy form. If the form's table copy succeeds, the tables it created are registered as
 * linked tables and the dialog closes. A registration failure is shown in an error box but the
 * dialog still closes. A failed or throwing copy only prints the trace and leaves the dialog open.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveButtonListener implements ActionListener {
   private CopyFormDialog form;

   SaveButtonListener(CopyFormDialog form) {
      this.form = form;
   }

   public final void actionPerformed(ActionEvent event) {
      try {
         if (this.form.copyTables()) {
            try {
               BillTableActions.instance.registerLinkedTables(this.form.createdTables);
            } catch (Throwable error) {
               error.printStackTrace();
               App.showErrorBox(error);
            }

            this.form.dispose();
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }
}
