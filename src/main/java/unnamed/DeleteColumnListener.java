package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class DeleteColumnListener implements ActionListener {
   private BillMetaContext panel = null;

   DeleteColumnListener(BillMetaContext panel) {
      this.panel = panel;
   }

   public final void actionPerformed(ActionEvent event) {
      if (BillMetaContext.grid.getColumnCount() > 1) {
         BillMetaContext.deleteColumn(this.panel, BillMetaContext.grid, BillMetaContext.selectedRow, BillMetaContext.context);
      } else {
         JOptionPane.showMessageDialog(null, "不能删除最后一列");
      }

   }
}
