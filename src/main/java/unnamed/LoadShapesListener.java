package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * 粘贴: pastes the copied shapes exactly as Ctrl+V on the select button does, by handing the panel
 * that key press.
 */
final class LoadShapesListener implements ActionListener {
  private PlanModelPanel panel;

  LoadShapesListener(PlanModelPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    KeyEvent paste = new KeyEvent(this.panel.selectButton, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
        KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_V, 'V');
    this.panel.keyPressed(paste);
    this.panel.selectButton.requestFocusInWindow();
  }
}
