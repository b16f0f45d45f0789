/*
 * Reacts only to key presses: Enter is forwarded to the editor's unit listener as keyEnter.
 * Releases and typed characters are ignored.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class TextFieldEnterListener2 implements KeyListener

{
  private InplaceTextEditor owner;

  TextFieldEnterListener2(InplaceTextEditor owner)
  {
    this.owner = owner;
  }

  public final void keyReleased(KeyEvent evt)
  {
  }

  public final void keyTyped(KeyEvent evt)
  {
  }

  public final void keyPressed(KeyEvent evt)
  {
    try {
      // Enter reaches unitListener only when the editor is not used in a
      // grid.
      if (evt.getKeyCode() == KeyEvent.VK_ENTER)
      {

        if ((!this.owner.forGrid) && (this.owner.unitListener != null))
        {
          this.owner.unitListener.keyEnter();
        }
      }
    }
    catch (Throwable ex)
    {
      // Any error, including one thrown by the unit listener, is shown in an error box so it does
      // not escape the key event.
      App.showErrorBox(ex);
    }
  }
}
