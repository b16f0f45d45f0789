package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class TabFocusKeyListener3 implements KeyListener {
  TabFocusKeyListener3(MaskedTextField maskedtextfield) {
  }

  public final void keyTyped(KeyEvent keyevent) {
  }

  public final void keyPressed(KeyEvent keyevent) {
    Component component = keyevent.getComponent();
    char c = keyevent.getKeyChar();
    switch (c) {
      case 10:
      case '\t':
        component.transferFocus();
        break;
    }
  }

  public final void keyReleased(KeyEvent keyevent) {
  }
}
