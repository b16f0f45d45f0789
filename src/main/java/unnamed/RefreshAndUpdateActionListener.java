/*
 * Button listener that raises the level of the panel's active row in the active grid, then
 * refreshes the level buttons for that same row.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshAndUpdateActionListener
  implements ActionListener
{
  private BillOptPanel owner;

  RefreshAndUpdateActionListener(BillOptPanel panel)
  {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    this.owner.increaseRowLevel(this.owner.activeGridIndex, this.owner.activeRow);
    // This runs after increaseRowLevel, so updateLevelButtons sees the row as it is after the
    // level change.
    this.owner.updateLevelButtons(this.owner.activeGridIndex, this.owner.activeRow);
  }
}
