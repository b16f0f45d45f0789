/*
 * Selects all of the editor's text on focus gain when it is not used in a grid. On focus loss it
 * commits the value if a text field exists.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class TextFieldFocusListener implements FocusListener

{
  private InplaceTextEditor owner;

  TextFieldFocusListener(InplaceTextEditor owner)
  {
    this.owner = owner;
  }

  public final void focusGained(FocusEvent evt)
  {
    // In a grid the text is left as is, so the caret placed by the grid stays where it is.
    if (!this.owner.forGrid)
      this.owner.textField.selectAll();
  }

  public final void focusLost(FocusEvent evt)
  {
    // Commit happens on every focus loss, so tabbing or clicking away saves the value.
    if (this.owner.textField != null)
      this.owner.commitValue();
  }
}
