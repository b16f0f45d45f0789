/*
 * Copies the index of the list's selected IndexedText into the dialog and then closes it, but only
 * when selectedIndex is not -1, so with nothing ever chosen the dialog stays open.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectConfirmListener implements ActionListener {
   private ChartInsertDialog dialog;

   SelectConfirmListener(ChartInsertDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      ChartInsertDialog target = this.dialog;
      Object selected;
      if ((selected = target.chartList.getSelectedValue()) != null) {
         target.selectedIndex = ((IndexedText) selected).index;
      }

      if (target.selectedIndex != -1) {
         target.dispose();
      }

   }
}
