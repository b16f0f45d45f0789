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
      if ((mode = (dialog = this.dialog).pageSizeMode.intValue()) == 0) {
         if (dialog.landscapeBox.isSelected()) {
            dialog.settings.setDefaultOrientation(1);
         } else {
            dialog.settings.setDefaultOrientation(0);
         }

         if (dialog.defaultSizeButton.isSelected()) {
            dialog.settings.setDefaultWidth(2100);
            dialog.settings.setDefaultHeight(2970);
         } else if (dialog.presetSizeButton.isSelected()) {
            // A3, A4, A5, B4, B5
            switch(dialog.presetCombo.getSelectedIndex()) {
            case 0:
               dialog.settings.setDefaultWidth(2970);
               dialog.settings.setDefaultHeight(4200);
               break;
            case 1:
               dialog.settings.setDefaultWidth(2100);
               dialog.settings.setDefaultHeight(2970);
               break;
            case 2:
               dialog.settings.setDefaultWidth(1480);
               dialog.settings.setDefaultHeight(2100);
               break;
            case 3:
               dialog.settings.setDefaultWidth(2500);
               dialog.settings.setDefaultHeight(3540);
               break;
            case 4:
               dialog.settings.setDefaultWidth(1820);
               dialog.settings.setDefaultHeight(2570);
            }
         } else if (dialog.customSizeButton.isSelected()) {
            int width;
            int height;
            try {
               width = Integer.parseInt(dialog.widthField.getText());
               height = Integer.parseInt(dialog.heightField.getText());
            } catch (NumberFormatException e) {
               JOptionPane.showMessageDialog(null, App.t("请输入整数"));
               return;
            }

            dialog.settings.setDefaultWidth(width);
            dialog.settings.setDefaultHeight(height);
         }

         dialog.dispose();
      } else if (mode == 1) {
         if (dialog.landscapeBox.isSelected()) {
            dialog.settings.setPresetOrientation(1);
         } else {
            dialog.settings.setPresetOrientation(0);
         }

         if (dialog.defaultSizeButton.isSelected()) {
            dialog.settings.setPresetWidth(2100);
            dialog.settings.setPresetHeight(2970);
         } else if (dialog.presetSizeButton.isSelected()) {
            // A3, A4, A5, B4, B5
            switch(dialog.presetCombo.getSelectedIndex()) {
            case 0:
               dialog.settings.setPresetWidth(2970);
               dialog.settings.setPresetHeight(4200);
               break;
            case 1:
               dialog.settings.setPresetWidth(2100);
               dialog.settings.setPresetHeight(2970);
               break;
            case 2:
               dialog.settings.setPresetWidth(1480);
               dialog.settings.setPresetHeight(2100);
               break;
            case 3:
               dialog.settings.setPresetWidth(2500);
               dialog.settings.setPresetHeight(3540);
               break;
            case 4:
               dialog.settings.setPresetWidth(1820);
               dialog.settings.setPresetHeight(2570);
            }
         } else if (dialog.customSizeButton.isSelected()) {
            int width;
            int height;
            try {
               width = Integer.parseInt(dialog.widthField.getText());
               height = Integer.parseInt(dialog.heightField.getText());
            } catch (NumberFormatException e) {
               JOptionPane.showMessageDialog(null, App.t("请输入整数"));
               return;
            }

            dialog.settings.setPresetWidth(width);
            dialog.settings.setPresetHeight(height);
         }

         dialog.dispose();
      }

   }
}
