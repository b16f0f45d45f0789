/*
 * Cancel handler for the status-migration dialog. It clears selectedKey and sets confirmed to
 * false before disposing, so code that reads the dialog after it closes sees no selection.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener7 implements ActionListener
{
  private BillMetaStatusMigrateDialog dialog;
  
  /**
   * 构造函数.
   */
  DialogCloseListener7(BillMetaStatusMigrateDialog dialog)
  {
    this.dialog = dialog;
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public final void actionPerformed(ActionEvent event)
  {
    this.dialog.selectedKey = null;
    this.dialog.confirmed = false;
    this.dialog.dispose();
  }
}
