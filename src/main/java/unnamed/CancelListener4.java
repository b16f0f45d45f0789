/*
 * Cancels the dialog. The confirmed flag is cleared before dispose, so any code that reads it
 * after the dialog closes sees false.
 */
package unnamed;

import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class CancelListener4 implements ActionListener {
   private ExpressionInputDialog dialog;

   public CancelListener4(ExpressionInputDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.confirmed = false;
      this.dialog.dispose();
   }
}
