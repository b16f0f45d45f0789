/*
 * Button listener that calls moveOptRowUp on its BillOptPanel, passing the panel's activeGridIndex
 * and activeRow as they stand when the event fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener13
  implements ActionListener
{
  private BillOptPanel owner;

  RefreshActionListener13(BillOptPanel panel)
  {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    this.owner.moveOptRowUp(this.owner.activeGridIndex, this.owner.activeRow);
  }
}
