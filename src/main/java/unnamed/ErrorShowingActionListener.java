/*
 * Action listener that asks its form designer panel to switch to tool pane 0, and prints and shows
 * in an error box any Throwable that the switch raises.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ErrorShowingActionListener implements ActionListener {
   private FormDesignerPanel target;

   ErrorShowingActionListener(FormDesignerPanel target) {
      this.target = target;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      try {
         this.target.switchToolPane(0);
      } catch (Throwable e) {
         e.printStackTrace();
         App.showErrorBox(e);
      }

   }
}
