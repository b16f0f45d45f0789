/*
 * Disposes the wrapped dialog whenever the action fires, freeing its window rather than only
 * hiding it.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogDisposeListener implements ActionListener {
   private JCentererDialog dialog;

   DialogDisposeListener(BillMetaContext owner, JCentererDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.dialog.dispose();
   }
}
