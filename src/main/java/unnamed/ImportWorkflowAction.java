package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 引入工作流: imports into the selected menu pane (server mode only).
 */
public final class ImportWorkflowAction implements ActionListener {
   private BillDesignMainPane pane;

   public ImportWorkflowAction(BillDesignMainPane pane) {
      this.pane = pane;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.pane.doImport();
   }
}
