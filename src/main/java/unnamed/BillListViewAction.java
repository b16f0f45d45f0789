package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 视图/单据列表: folds or unfolds the bill list on the left.
 */
public final class BillListViewAction implements ActionListener {
   private BillDesignMainPane pane;

   public BillListViewAction(BillDesignMainPane pane) {
      this.pane = pane;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.pane.toggleFold();
   }
}
