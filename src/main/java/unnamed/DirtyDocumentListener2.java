/*
 * Sets the smart text field's dirty flag on any insertion, removal or attribute change in its
 * document; the focus-loss and Tab/Enter listeners read and clear that flag when they commit the
 * text.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DirtyDocumentListener2 implements DocumentListener
{
  private SmartTextField owner;

  DirtyDocumentListener2(SmartTextField owner)
  {
    this.owner = owner;
  }

  @Override
  public final void changedUpdate(DocumentEvent event)
  {
    this.owner.textChanged = true;
  }

  @Override
  public final void insertUpdate(DocumentEvent event)
  {
    this.owner.textChanged = true;
  }

  @Override
  public final void removeUpdate(DocumentEvent event)
  {
    this.owner.textChanged = true;
  }
}
