/*
 * Disposes the chart insert dialog passed to its constructor whenever an action event arrives,
 * leaving its selection untouched.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener7 implements ActionListener {
   private ChartInsertDialog dialog;

   CancelListener7(ChartInsertDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.dialog.dispose();
   }
}
