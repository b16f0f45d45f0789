/*
 * Calls stopCellEditing on a CellTextEditor when Tab or Enter is typed; other characters, and key
 * press and release events, are ignored.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class CellEditorKeyListener implements KeyListener {
   private CellTextEditor editor;

   CellEditorKeyListener(CellTextEditor editor) {
      this.editor = editor;
   }

   public final void keyPressed(KeyEvent event) {
   }

   public final void keyReleased(KeyEvent event) {
   }

   public final void keyTyped(KeyEvent event) {
      char keyChar = event.getKeyChar();
      switch(keyChar) {
      case '\t':
      case '\n':
         // A failure while stopping the edit is printed and swallowed, so the key event still
         // completes normally.
         try {
            this.editor.stopCellEditing();
         } catch (Throwable ex) {
            ex.printStackTrace();
         }
      default:
      }
   }
}
