/*
 * Key listener that moves focus to the next component when Enter (key char 10) or Tab is pressed.
 * Typed and released events are ignored, and so is the field passed to the constructor.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class TabFocusKeyListener3 implements KeyListener {
  TabFocusKeyListener3(MaskedTextField field) {
  }

  public final void keyTyped(KeyEvent e) {
  }

  public final void keyPressed(KeyEvent e) {
    Component component = e.getComponent();
    char c = e.getKeyChar();
    switch (c) {
      case 10:
      case '\t':
        component.transferFocus();
        break;
    }
  }

  public final void keyReleased(KeyEvent e) {
  }
}
