/*
 * When the combo box itself gains focus, focus is passed on to the focus component of its UI.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusRequestListener5 implements FocusListener {

  FocusRequestListener5(DicComboBox owner) {
    this.owner = owner;
  }

  @Override
  public final void focusGained(FocusEvent e) {
    // Focus events from any other source are ignored.
    if (e.getSource() == this.owner) {
      this.owner.comboUI.getFocusComponent().requestFocus();
    }
  }

  @Override
  public final void focusLost(FocusEvent e) {
  }

  private DicComboBox owner;

}
