package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 关于: shows the about dialog.
 */
public final class AboutAction implements ActionListener {
   private BillDesignMainPane pane;

   public AboutAction(BillDesignMainPane pane) {
      this.pane = pane;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      BillDesignMainPane.showAboutDialog(this.pane);
   }
}
