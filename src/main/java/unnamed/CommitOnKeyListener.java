/*
 * Applies the smart text field's edited text to the row-count updater when Tab or Enter is
 * pressed, then clears the dirty flag.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class CommitOnKeyListener
  implements KeyListener
{
  private SmartTextField owner;

  CommitOnKeyListener(SmartTextField owner)
  {
    this.owner = owner;
  }

  @Override
  public final void keyPressed(KeyEvent event) {
    char c;
    // getKeyChar gives '\t' and '\n' for Tab and Enter, and other keys or unchanged text fall
    // through with no effect.
    if (((((c = event.getKeyChar()) == '\t') || (c == '\n'))) && (
      (this.owner.textChanged))) {
      this.owner.rowCountUpdater.setRowCountFromText(this.owner.getText());
      this.owner.textChanged = false;
    }
  }

  @Override
  public final void keyReleased(KeyEvent event)
  {
  }

  @Override
  public final void keyTyped(KeyEvent event)
  {
  }
}
