package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 关闭所有: closes every design tab, asking first to save modified ones.
 */
public final class CloseAllAction implements ActionListener {
   private BillDesignMainPane pane;

   public CloseAllAction(BillDesignMainPane pane) {
      this.pane = pane;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      BillDesignMainPane.clearTabs(this.pane);
   }
}
