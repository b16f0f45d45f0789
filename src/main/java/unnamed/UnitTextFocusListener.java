package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Leaving the text unit commits its text, which tells the unit listener of the change. Nothing
 * happens once editing has stopped.
 */
final class UnitTextFocusListener implements FocusListener {
  private TextUnitEditor2 owner;

  UnitTextFocusListener(TextUnitEditor2 owner) {
    this.owner = owner;
  }

  @Override
  public final void focusGained(FocusEvent e) {
  }

  @Override
  public final void focusLost(FocusEvent e) {
    if (this.owner.textField == null) {
      return;
    }
    this.owner.commitText();
  }
}
