/*
 * Decides what Tab and Enter do in the text editor: both commit by firing the editor's action
 * event and moving focus on, except that Enter commits only in mode 0.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterKeyListener12 implements KeyListener
{
  private TextEditorComponent owner;

  EnterKeyListener12(TextEditorComponent owner)
  {
    this.owner = owner;
  }

  @Override
  public final void keyPressed(KeyEvent e) {
    Component source = e.getComponent();
    char c = e.getKeyChar();
    boolean commit = false;
    if (c == '\t') {
      commit = true;
    }
    if (c == '\n') {
      commit = this.owner.mode == 0;
    }if (commit) {
      this.owner.postActionEvent();
      source.transferFocus();
    } else if ((this.owner.editorListener != null) && 
      (c == '\n'))
      this.owner.editorListener
        .forceDataChange(this.owner.mode == 2);
  }

  @Override
  public final void keyReleased(KeyEvent e)
  {
  }

  @Override
  public final void keyTyped(KeyEvent e)
  {
  }
}
