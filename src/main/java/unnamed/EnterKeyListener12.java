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
  public final void keyPressed(KeyEvent paramKeyEvent) {
    Component localComponent = paramKeyEvent.getComponent();
    char c = paramKeyEvent.getKeyChar();
    boolean bool = false;
    // Tab always commits and moves focus. Enter does so only in mode 0.
    if (c == '\t') {
      bool = true;
    }
    if (c == '\n') {
      bool = this.owner.mode == 0;
    }if (bool) {
      this.owner.postActionEvent();
      localComponent.transferFocus();
    } else if ((this.owner.editorListener != null) && 
      (c == '\n'))
      this.owner.editorListener
        .forceDataChange(this.owner.mode == 2);
  }

  @Override
  public final void keyReleased(KeyEvent paramKeyEvent)
  {
  }

  @Override
  public final void keyTyped(KeyEvent paramKeyEvent)
  {
  }
}
