/*
 * Handles the set-column-width action on a bill design panel. It opens a number dialog preset to
 * the current width of the last right-clicked column. If the user confirms, it runs a
 * ColumnWidthCmd3 through the panel's command manager. The target panel and column come from
 * static fields of BillDesignPanel2, not from the event.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ColumnWidthActionListener implements ActionListener {
   private BillDesignPanel2 panel;

   ColumnWidthActionListener(final BillDesignPanel2 panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(final ActionEvent event) {
      final NumberInputDialog dialog = new NumberInputDialog(this.panel, "设置列宽", true);
      dialog.sizeLabelText = "列宽";
      dialog.value = BillDesignPanel2.rightClickPanel.getColumnWidth(BillDesignPanel2.rightClickColumn);
      dialog.initLayout();
      // The code reads confirmed and value right after setVisible, so it relies on this dialog
      // being modal and blocking until the user closes it.
      dialog.setVisible(true);
      if (dialog.confirmed) {
         final BillForm form = this.panel.form;
         final String panelName = BillDesignPanel2.rightClickPanel.getPanelName();
         // The static right-click column is read again after the dialog has closed.
         final int column = BillDesignPanel2.rightClickColumn;
         final double width = dialog.value;
         final ColumnWidthCmd3 cmd = new ColumnWidthCmd3(form, panelName, column, width);

         try {
            // A failing command is printed and shown in an error box, and it is not retried.
            this.panel.commandManager.doCommand(cmd, this.panel);
         } catch (final Throwable e) {
            e.printStackTrace();
            App.showErrorBox(e);
         }

      }
   }
}
