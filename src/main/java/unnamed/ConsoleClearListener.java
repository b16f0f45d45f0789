package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConsoleClearListener implements ActionListener {
  private ConsolePanel owner;

  ConsoleClearListener(ConsolePanel consolePanel) {
    this.owner = consolePanel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    // Only the text is cleared; no other panel state changes.
    owner.textArea.setText("");
  }
}
