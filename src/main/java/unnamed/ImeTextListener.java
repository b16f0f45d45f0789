/*
 * Tracks input-method composition in the text editor to decide whether its text should be selected
 * on focus.
 */
package unnamed;

import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;

final class ImeTextListener
  implements InputMethodListener
{
  private TextEditorComponent owner;

  ImeTextListener(TextEditorComponent owner)
  {
    this.owner = owner;
  }

  @Override
  public final void inputMethodTextChanged(InputMethodEvent event)
  {
    int committedCount;
    // Once characters are committed the flag is cleared; while text is only being composed, the
    // flag is set when the event carries text and cleared when that text is null.
    if ((committedCount = event
      .getCommittedCharacterCount()) > 0)
      this.owner.selectAllOnFocus = false;
    else
      this.owner.selectAllOnFocus = (event
        .getText() != null);
  }

  @Override
  public final void caretPositionChanged(InputMethodEvent event)
  {
  }
}
