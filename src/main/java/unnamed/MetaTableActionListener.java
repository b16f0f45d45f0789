/*
 * Opens the bill pane for the meta table named by the action command, but only when that key
 * exists in the bill metadata; any failure is printed, not propagated.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIHelp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MetaTableActionListener
  implements ActionListener
{
  MetaTableActionListener(MainMenuPanel panel) {}
  
  @Override
  public final void actionPerformed(ActionEvent événementActionPerformed)
  {
    String metaTableKey = événementActionPerformed.getActionCommand();
    try
    {
      if (BillUIHelp.getBillMetaData().MetaTables.exists(metaTableKey)) {
        PerspectiveManager.instance.openBillPane(metaTableKey, true, null, null);
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
}
