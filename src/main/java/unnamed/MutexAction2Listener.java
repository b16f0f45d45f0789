/*
 * Action listener that clears the owner's lock1Box whenever lock2Box is selected at event time;
 * deselecting lock2Box changes nothing. MutexAction1Listener does the reverse.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MutexAction2Listener implements ActionListener
{
  private BillFormPropPane owner;

  MutexAction2Listener(BillFormPropPane propPane)
  {
    this.owner = propPane;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    if (this.owner.lock2Box.isSelected())
      this.owner.lock1Box.setSelected(false);
  }
}
