package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The text unit's button reports unitButtonClick to the unit listener. Does nothing without a
 * unit listener; errors from the click handler are shown in an error box and not propagated.
 */
final class UnitButtonActionListener implements ActionListener {
   private InplaceTextComponent3 owner;

   UnitButtonActionListener(InplaceTextComponent3 owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      if (this.owner.unitListener != null) {
         try {
            this.owner.unitListener.unitButtonClick();
         } catch (Throwable e) {
            App.showErrorBox(e);
         }
      }
   }
}
