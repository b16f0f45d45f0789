package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 设置列宽: asks for the width of the right-clicked column, pre-filled with its current width,
 * and on confirm changes it through the command history so it can be undone.
 */
final class ColumnWidthListener implements ActionListener {
   private BillMetaContext panel;

   ColumnWidthListener(BillMetaContext panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      NumberInputDialog dialog = new NumberInputDialog(this.panel, "设置列宽", true);
      dialog.sizeLabelText = "列宽";
      dialog.value = BillMetaContext.rightClickPanel.getColumnWidth(BillMetaContext.rightClickColumn);
      dialog.initLayout();
      dialog.setVisible(true);
      if (dialog.confirmed) {
         ColumnWidthCommand cmd = new ColumnWidthCommand(this.panel.billForm,
               BillMetaContext.rightClickPanel.getPanelName(), BillMetaContext.rightClickColumn, dialog.value);
         try {
            this.panel.commandHistory.execute(cmd, this.panel);
         } catch (Throwable e) {
            e.printStackTrace();
            App.showErrorBox(e);
         }
      }
   }
}
