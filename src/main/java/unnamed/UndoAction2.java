/*
 * A Swing Action that calls undo on the dialog's expression field, the counterpart of the redo
 * action.
 */
package unnamed;

import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class UndoAction2 extends AbstractAction {
   private ExpressionInputDialog dialog;

   public UndoAction2(ExpressionInputDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.inputUI.expressionField.undo();
   }
}
