/*
 * Button handler that passes the dialog grid's selected row to the owner's moveRowDown, then has
 * the owner renumber its rows.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteRowListener2
  implements ActionListener
{
  private RowListDialog owner;
  
  DeleteRowListener2(final RowListDialog own)
  {
    this.owner = own;
  }
  
  @Override
  public final void actionPerformed(final ActionEvent e)
  {
    this.owner.moveRowDown(this.owner.grid.getSelectedRow());
    this.owner.resetRowNumbers();
  }
}
