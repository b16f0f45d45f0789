/*
 * Button listener that calls moveRowBlock on its BillOptPanel, using the panel's activeGridIndex
 * and activeRow as they stand when the event fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdateActionListener implements ActionListener
{
  private BillOptPanel owner;

  UpdateActionListener(BillOptPanel panel)
  {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    this.owner.moveRowBlock(this.owner.activeGridIndex, this.owner.activeRow);
  }
}
