/*
 * On OK, reads the current text of the input field and passes it to applyExpression, the same call
 * the Enter key makes.
 */
package unnamed;

import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ExpressionOkListener implements ActionListener {
   private ExpressionInputDialog dialog;

   public ExpressionOkListener(ExpressionInputDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      String text = this.dialog.inputField.getText();
      ExpressionInputDialog.applyExpression(this.dialog, text);
   }
}
