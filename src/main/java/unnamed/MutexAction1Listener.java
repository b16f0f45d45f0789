/*
 * Action listener that clears the owner's lock2Box whenever lock1Box is selected at event time;
 * deselecting lock1Box leaves lock2Box as it is. MutexAction2Listener does the reverse.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MutexAction1Listener implements ActionListener
{
  private BillFormPropPane owner;

  MutexAction1Listener(BillFormPropPane propPane)
  {
    this.owner = propPane;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    if (this.owner.lock1Box.isSelected())
      this.owner.lock2Box.setSelected(false);
  }
}
