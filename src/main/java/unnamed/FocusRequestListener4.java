/*
 * Moves keyboard focus to the owning panel's browse button whenever the watched component gains
 * focus; focus loss does nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusRequestListener4 implements FocusListener {
  private HostUnitPanel owner;

  FocusRequestListener4(HostUnitPanel panel) {
    this.owner = panel;
  }

  public final void focusGained(FocusEvent event) {
    this.owner.browseButton.requestFocus();
  }

  public final void focusLost(FocusEvent event) {
  }
}
