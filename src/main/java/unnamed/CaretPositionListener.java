/*
 * Forwards each caret move in the expression editor to selectLevel, passing the caret's dot
 * offset.
 */
package unnamed;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

final class CaretPositionListener implements CaretListener
{
  private ExpressionEditor3 owner;

  CaretPositionListener(ExpressionEditor3 owner)
  {
    this.owner = owner;
  }

  @Override
  public final void caretUpdate(CaretEvent event) {
    this.owner.selectLevel(event
      .getDot());
  }
}
