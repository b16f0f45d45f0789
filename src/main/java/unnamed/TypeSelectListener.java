/*
 * Enables the granularity combo only for the table types at combo indexes 2 and 4, and disables it
 * for every other selection, including none.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TypeSelectListener implements ActionListener
{
   private LinkedTableDialog dialog;

   TypeSelectListener(LinkedTableDialog d)
   {
      this.dialog = d;
   }

   @Override
   public final void actionPerformed(ActionEvent event)
   {
      int selIndex = this.dialog.tableTypeBox.getSelectedIndex();
      if (selIndex != 2 && selIndex != 4)
      {
         this.dialog.granularityBox.setEnabled(false);
      }
      else
      {
         this.dialog.granularityBox.setEnabled(true);
      }

   }
}
