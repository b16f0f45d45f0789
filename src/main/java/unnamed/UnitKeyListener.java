/*
 * Forwards Enter key presses from an in-place text component to its unit listener, if one is set.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class UnitKeyListener implements KeyListener {
  private InplaceTextComponent owner = null;

  UnitKeyListener(InplaceTextComponent text) {
     this.owner = text;
  }

  @Override
  public final void keyPressed(KeyEvent e) {
     // Any Throwable from the handler is shown in an error box instead of escaping the key event.
     try {
        if(e.getKeyCode() == KeyEvent.VK_ENTER && this.owner.unitListener != null) {
           this.owner.unitListener.keyEnter();
        }
     } catch (Throwable t) {
        App.showErrorBox(t);
     }

  }

  @Override
  public final void keyReleased(KeyEvent e) {
  }

  @Override
  public final void keyTyped(KeyEvent e) {
  }
}
