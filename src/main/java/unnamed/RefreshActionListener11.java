package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener11 implements ActionListener {
   private BillDesignPanel2 panel;

   RefreshActionListener11(final BillDesignPanel2 panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(final ActionEvent event) {
      try {
         // Shows the property dialog of the panel last right-clicked, which is held in a static
         // field. Failures are printed and shown in an error box.
         this.panel.showPanelPropertyDialog(BillDesignPanel2.rightClickPanel);
      } catch (final Throwable e) {
         e.printStackTrace();
         App.showErrorBox(e);
      }

   }
}
