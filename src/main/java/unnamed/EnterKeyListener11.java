/*
 * On Enter, tells the editor's unit listener about the key and then moves focus off the radio
 * button. Other keys are ignored.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterKeyListener11 implements KeyListener {
   private RadioButtonUnitType editor;

   EnterKeyListener11(RadioButtonUnitType editor) {
      this.editor = editor;
   }

   public final void keyPressed(KeyEvent event) {
      try {
         // With no unit listener set, Enter does nothing, and focus stays where it is.
         if (event.getKeyCode() == KeyEvent.VK_ENTER && this.editor.unitListener != null) {
            this.editor.unitListener.keyEnter();
            this.editor.radioButton.transferFocus();
         }
      } catch (Throwable e) {
         // A failure is shown to the user through App.showErrorBox instead of leaving the key
         // handler.
         App.showErrorBox(e);
      }

   }

   public final void keyTyped(KeyEvent event) {
   }

   public final void keyReleased(KeyEvent event) {
   }
}
