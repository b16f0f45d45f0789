/*
 * Empties the owning debug console's text area by setting it to the empty string whenever an
 * action event arrives.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearTextListener2 implements ActionListener {
  private DebugConsolePanel owner;

  ClearTextListener2(DebugConsolePanel debugConsolePanel) {
    this.owner = debugConsolePanel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    owner.textArea.setText("");
  }
}
