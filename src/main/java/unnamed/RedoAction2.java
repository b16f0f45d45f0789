/*
 * A Swing Action that calls redo on the dialog's expression field, so the same step can be bound
 * to a key or a button.
 */
package unnamed;

import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class RedoAction2 extends AbstractAction {
   private ExpressionInputDialog dialog;

   public RedoAction2(ExpressionInputDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.inputUI.expressionField.redo();
   }
}
