/*
 * Commits the date in-place editor's value whenever its component loses focus, but only while the
 * owner still holds a date editor; gaining focus does nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusLostHandler2 implements FocusListener {
  private DateInplaceComponent2 owner = null;

  FocusLostHandler2(final DateInplaceComponent2 comp) {
    this.owner = comp;
  }

  @Override
  public final void focusGained(final FocusEvent e) {}

  @Override
  public final void focusLost(final FocusEvent e) {
    if (this.owner.dateEditor != null) {
      this.owner.commitValue();
    }
  }

}
