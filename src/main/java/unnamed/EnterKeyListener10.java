/*
 * Pressing Enter in the expression input field applies the field's text through applyExpression,
 * the same path the OK button takes.
 */
package unnamed;

import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public final class EnterKeyListener10 implements KeyListener {
   private ExpressionInputDialog dialog;

   public EnterKeyListener10(ExpressionInputDialog dialog) {
      this.dialog = dialog;
   }

   public final void keyTyped(KeyEvent event) {
   }

   public final void keyReleased(KeyEvent event) {
   }

   public final void keyPressed(KeyEvent event) {
      // Key char 10 is the line feed '\n' that Enter produces. All other keys are ignored.
      if(event.getKeyChar() == 10) {
         String text = this.dialog.inputField.getText();
         ExpressionInputDialog.applyExpression(this.dialog, text);
      }

   }
}
