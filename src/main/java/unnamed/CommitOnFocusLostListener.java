/*
 * When the smart text field loses focus with unsaved edits, passes its text to the row-count
 * updater and clears the dirty flag, so unchanged text is not applied again on a later focus loss.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class CommitOnFocusLostListener
  implements FocusListener
{
  private SmartTextField owner;

  CommitOnFocusLostListener(SmartTextField owner)
  {
    this.owner = owner;
  }

  @Override
  public final void focusGained(FocusEvent e) {
  }

  @Override
  public final void focusLost(FocusEvent e) {
    if (this.owner.textChanged) {
      this.owner.rowCountUpdater.setRowCountFromText(this.owner.getText());
      this.owner.textChanged = false;
    }
  }
}
