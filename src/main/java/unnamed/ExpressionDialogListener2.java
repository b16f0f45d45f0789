/*
 * Forwards the button action to the dialog's static performAction. The event itself is not used.
 */
package unnamed;

import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ExpressionDialogListener2 implements ActionListener {
   private ExpressionInputDialog dialog;

   public ExpressionDialogListener2(ExpressionInputDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      ExpressionInputDialog.performAction(this.dialog);
   }
}
