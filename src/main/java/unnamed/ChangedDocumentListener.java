/*
 * Marks the owning text editor as edited whenever its document changes, so later code can tell
 * edited text from untouched text; insertions, removals and attribute changes all set the same
 * flag, and nothing here clears it.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class ChangedDocumentListener implements DocumentListener
{
  private TextEditorComponent owner;

  ChangedDocumentListener(TextEditorComponent owner)
  {
    this.owner = owner;
  }

  @Override
  public final void changedUpdate(DocumentEvent e)
  {
    this.owner.textChanged = true;
  }

  @Override
  public final void insertUpdate(DocumentEvent e)
  {
    this.owner.textChanged = true;
  }

  @Override
  public final void removeUpdate(DocumentEvent e)
  {
    this.owner.textChanged = true;
  }
}
