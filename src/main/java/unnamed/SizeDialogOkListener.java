/*
 * Applies the page size dialog's choices when OK is pressed. pageSizeMode picks the target: 0
 * writes the template orientation and paper size, and 1 writes the printer ones. The size comes
 * from the normal button, the preset combo or the two custom fields. The dialog closes once the
 * values are written; on any other mode nothing is written and the dialog stays open.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class SizeDialogOkListener implements ActionListener {
   private PageSizeDialog dialog;

   SizeDialogOkListener(PageSizeDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      int mode;
      PageSizeDialog dialog;
      // The mode is read once and the dialog is cached locally for the rest of the method.
      if ((mode = (dialog = this.dialog).pageSizeMode.intValue()) == 0) {
         // Orientation is written before the size, so it is already applied even when the
         // custom-size branch later returns early.
         if (dialog.landscapeBox.isSelected()) {
            dialog.settings.setTemplateHorizontal(1);
         } else {
            dialog.settings.setTemplateHorizontal(0);
         }

         // The normal size gives the same pair as preset index 1.
         if (dialog.normalSizeButton.isSelected()) {
            dialog.settings.setPaperWidth(2100);
            dialog.settings.setPaperHeight(2970);
         } else if (dialog.presetSizeButton.isSelected()) {
            // A3, A4, A5, B4, B5
            switch(dialog.presetCombo.getSelectedIndex()) {
            case 0:
               dialog.settings.setPaperWidth(2970);
               dialog.settings.setPaperHeight(4200);
               break;
            case 1:
               dialog.settings.setPaperWidth(2100);
               dialog.settings.setPaperHeight(2970);
               break;
            case 2:
               dialog.settings.setPaperWidth(1480);
               dialog.settings.setPaperHeight(2100);
               break;
            case 3:
               dialog.settings.setPaperWidth(2500);
               dialog.settings.setPaperHeight(3540);
               break;
            case 4:
               dialog.settings.setPaperWidth(1820);
               dialog.settings.setPaperHeight(2570);
            }
         } else if (dialog.customSizeButton.isSelected()) {
            int width;
            int height;
            // Both fields are parsed before either setter runs, so input such as "210" and "12a"
            // writes neither width nor height.
            try {
               width = Integer.parseInt(dialog.xCustomField.getText());
               height = Integer.parseInt(dialog.yCustomField.getText());
            } catch (NumberFormatException e) {
               JOptionPane.showMessageDialog(null, App.t("请输入整数"));
               // Returns without disposing, so the user can correct the fields.
               return;
            }

            dialog.settings.setPaperWidth(width);
            dialog.settings.setPaperHeight(height);
         }

         // Also reached when no size button is selected, which keeps the previous size.
         dialog.dispose();
      } else if (mode == 1) {
         if (dialog.landscapeBox.isSelected()) {
            dialog.settings.setHorizontal(1);
         } else {
            dialog.settings.setHorizontal(0);
         }

         if (dialog.normalSizeButton.isSelected()) {
            dialog.settings.setPrinterPaperWidth(2100);
            dialog.settings.setPrinterPaperHeight(2970);
         } else if (dialog.presetSizeButton.isSelected()) {
            // A3, A4, A5, B4, B5
            switch(dialog.presetCombo.getSelectedIndex()) {
            case 0:
               dialog.settings.setPrinterPaperWidth(2970);
               dialog.settings.setPrinterPaperHeight(4200);
               break;
            case 1:
               dialog.settings.setPrinterPaperWidth(2100);
               dialog.settings.setPrinterPaperHeight(2970);
               break;
            case 2:
               dialog.settings.setPrinterPaperWidth(1480);
               dialog.settings.setPrinterPaperHeight(2100);
               break;
            case 3:
               dialog.settings.setPrinterPaperWidth(2500);
               dialog.settings.setPrinterPaperHeight(3540);
               break;
            case 4:
               dialog.settings.setPrinterPaperWidth(1820);
               dialog.settings.setPrinterPaperHeight(2570);
            }
         } else if (dialog.customSizeButton.isSelected()) {
            int width;
            int height;
            try {
               width = Integer.parseInt(dialog.xCustomField.getText());
               height = Integer.parseInt(dialog.yCustomField.getText());
            } catch (NumberFormatException e) {
               JOptionPane.showMessageDialog(null, App.t("请输入整数"));
               return;
            }

            dialog.settings.setPrinterPaperWidth(width);
            dialog.settings.setPrinterPaperHeight(height);
         }

         dialog.dispose();
      }

   }
}
