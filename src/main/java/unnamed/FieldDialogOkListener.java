package unnamed;

import com.vellelia.myerp.common.EControlType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Checks the entries and, when they pass, hands name, key and type to the caller through the
 * dialog's public fields and closes it confirmed. Name and key must not be blank, and the key
 * must not belong to a control already on the form.
 */
final class FieldDialogOkListener implements ActionListener {
   private ControlEditDialog dialog;

   FieldDialogOkListener(ControlEditDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      String name = this.dialog.nameField.getText().trim();
      String key = this.dialog.idField.getText().trim();
      if (name.length() == 0) {
         JOptionPane.showMessageDialog(this.dialog, "控件名称不能为空");
         return;
      }
      if (key.length() == 0) {
         JOptionPane.showMessageDialog(this.dialog, "控件标识不能为空");
         return;
      }
      if (this.dialog.elementContainer != null && this.dialog.elementContainer.containts(key)) {
         JOptionPane.showMessageDialog(this.dialog, "控件标识[" + key + "]已经存在");
         return;
      }
      ValueLabel type = (ValueLabel) this.dialog.typeCombo.getSelectedItem();
      this.dialog.controlName = name;
      this.dialog.controlKey = key;
      this.dialog.controlType = type == null ? null : (EControlType) type.extra;
      this.dialog.confirmed = true;
      this.dialog.dispose();
   }
}
