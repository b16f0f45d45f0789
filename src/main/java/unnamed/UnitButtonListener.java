/*
 * Passes a button press to the component's unitListener and does nothing when none is set. Any
 * Throwable from the click handler is shown in an error box instead of propagating.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UnitButtonListener implements ActionListener {
   private InplaceTextComponent2 button;

   UnitButtonListener(InplaceTextComponent2 button) {
      this.button = button;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      if (this.button.unitListener != null) {
         try {
            this.button.unitListener.unitButtonClick();
         } catch (Throwable e) {
            App.showErrorBox(e);
         }

      }
   }
}
