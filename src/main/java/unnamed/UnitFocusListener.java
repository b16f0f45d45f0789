/*
 * Commits the owning in-place editor's text when focus leaves it; gaining focus does nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class UnitFocusListener implements FocusListener {
  private InplaceTextComponent owner = null;

  UnitFocusListener(InplaceTextComponent text) {
     this.owner = text;
  }

  @Override
  public final void focusGained(FocusEvent e) {
  }

  @Override
  public final void focusLost(FocusEvent e) {
     // Nothing is committed while the editor has no text field.
     if(this.owner.textField != null) {
        this.owner.commitText();
     }

  }
}
